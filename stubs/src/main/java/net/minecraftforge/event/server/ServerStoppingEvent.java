// Stand-in for Forge 47 (Minecraft 1.20.1)'s ServerStoppingEvent (not available here): only the members this mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted when the server begins to stop. */
public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
