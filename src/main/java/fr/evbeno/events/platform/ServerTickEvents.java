/*
 * Holds two separate events of one listener type, one at the start and one at the end of a server
 * tick, each given the server.
 */
package fr.evbeno.events.platform;

import net.minecraft.server.MinecraftServer;

/** Events fired once per server tick. */
public final class ServerTickEvents {
    public static final Event<ServerTick> START_SERVER_TICK = new Event<>();
    public static final Event<ServerTick> END_SERVER_TICK = new Event<>();

    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface ServerTick {
        void on(MinecraftServer server);
    }
}
