// Stand-in for Forge 47 (Minecraft 1.20.1)'s ServerStoppedEvent (not available here): only the members this mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted once the server has stopped. */
public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
