/*
 * Holds one shared event, AFTER_RESPAWN, whose listeners get the old and the new server player
 * objects and a flag named alive.
 */
package fr.evbeno.events.platform;

import net.minecraft.server.level.ServerPlayer;

/** Events fired around a server player. */
public final class ServerPlayerEvents {
    public static final Event<AfterRespawn> AFTER_RESPAWN = new Event<>();

    private ServerPlayerEvents() {
    }

    @FunctionalInterface
    public interface AfterRespawn {
        void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }
}
