package fr.evbeno.events.minigame;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * One event running inside the event dimension.
 *
 * <p>The lifecycle is fixed: {@link #build} the arena as soon as the lobby opens,
 * {@link #start} when it closes, {@link #tick} every server tick, {@link #over} to
 * know when to end, {@link #ranking} to know who is rewarded.</p>
 */
public abstract class MiniGame {

    /** Tag of the mini-game, taken off a player when their belongings are given back. */
    public static final String TAG = "recraftevents.minigame";

    /** Seconds to keep going once {@link #over} turns true. */
    public int endSeconds() {
        // The ending phase lasts this many seconds times 20 ticks, so the default keeps the game
        // ticking for 160 more ticks. Zero or less closes on the first ending tick.
        return 8;
    }

    /**
     * Removes from this player's screen what the game showed them, run for every
     * player leaving, the ones who disconnect included. The default does nothing.
     */
    public void hideFrom(ServerPlayer player) {
    }

    /** Builds the arena, called on every lobby tick; true once it is ready. */
    public abstract boolean build(ServerLevel level);

    /** Where joining players are placed. */
    public abstract Vec3 stand();

    /** The direction joining players face. */
    public float standYaw() {
        // The default faces every joining player the same way. Override it to turn them toward the
        // arena.
        return 0f;
    }

    /** How many people are required to start. */
    public abstract int minPlayers();

    /** The countdown is over, the game begins with these players. */
    public abstract void start(ServerLevel level, List<ServerPlayer> players);

    /** Called every server tick, only while running or ending. */
    public abstract void tick(ServerLevel level);

    /**
     * This is checked after each running tick. The first true ends the game and is the only thing
     * that makes it pay out. It is never checked in the lobby or while ending.
     */
    public abstract boolean over();

    /** Participants, best first, the winners coming first. */
    public abstract List<UUID> ranking();

    /** How many of {@link #ranking} won. Zero means nobody wins. */
    public abstract int winners();

    /** A player left or disconnected while the game was running. */
    public abstract void left(UUID player);

    /** Cleans up what is left when the mini-game closes. */
    public void close(ServerLevel level) {
    }

    /** Short status, for {@code /event status}. */
    public abstract String status();

}
