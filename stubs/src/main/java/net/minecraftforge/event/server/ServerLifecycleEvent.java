// Stand-in for Forge 47 (Minecraft 1.20.1)'s ServerLifecycleEvent (not available here): base of the server lifecycle events this mod listens to.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/** An event about the server's start or stop. */
public class ServerLifecycleEvent extends Event {
    private final MinecraftServer server;

    public ServerLifecycleEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
