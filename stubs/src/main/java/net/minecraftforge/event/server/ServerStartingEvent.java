// Stand-in for Forge 47 (Minecraft 1.20.1)'s ServerStartingEvent (not available here): only the members this mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted while the server starts, once its levels exist. */
public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
