// Stand-in for Forge 47 (Minecraft 1.20.1)'s ServerStartedEvent (not available here): only the members this mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted once the server has started. */
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
