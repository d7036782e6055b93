/*
 * Holds one shared event whose listeners get the moved server player, then the level it left, then
 * the level it arrived in.
 */
package fr.evbeno.events.platform;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Events fired when an entity is moved between dimensions/levels. */
public final class ServerEntityWorldChangeEvents {
    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_WORLD = new Event<>();

    private ServerEntityWorldChangeEvents() {
    }

    @FunctionalInterface
    public interface AfterPlayerChange {
        void afterChangeWorld(ServerPlayer player, ServerLevel origin, ServerLevel destination);
    }
}
