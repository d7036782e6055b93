// Stand-in for Forge 47 (Minecraft 1.20.1)'s ServerLifecycleHooks (not available here): only the members this mod calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Set by the launcher (or the server) when it starts, and cleared with null once stopped. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
