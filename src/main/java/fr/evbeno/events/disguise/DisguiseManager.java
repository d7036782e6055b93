package fr.evbeno.events.disguise;

import fr.evbeno.events.network.DisguiseSyncS2C;
import fr.evbeno.events.network.Net;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Server side: who is wearing which disguise, by player UUID.
 */
public final class DisguiseManager {

    /**
     * A plain HashMap keyed by player UUID. Nothing may change it while all() is being iterated.
     */
    private static final Map<UUID, Disguise> DISGUISES = new HashMap<>();

    private DisguiseManager() {}

    @Nullable
    public static Disguise get(UUID player) {
        return DISGUISES.get(player);
    }

    /** A read-only view of every active disguise. */
    public static Map<UUID, Disguise> all() {
        // A view, not a copy: it follows later set, clear and drop calls.
        return Collections.unmodifiableMap(DISGUISES);
    }

    public static int count() {
        return DISGUISES.size();
    }

    /**
     * Disguises the player and sends it to the player and everyone tracking them.
     */
    public static void set(ServerPlayer player, Disguise disguise) {
        // Replaces any earlier disguise; no clear is needed first.
        DISGUISES.put(player.m_20148_(), disguise);
        // Sound state is reset whenever the disguise changes.
        DisguiseSounds.forget(player.m_20148_());
        // The hitbox follows the disguise.
        player.m_6210_();
        Net.toTrackingAndSelf(player, new DisguiseSyncS2C(player.m_20148_(), disguise));
    }

    /** Undisguises, says so to the player and their trackers, and hands the hitbox back. */
    public static boolean clear(ServerPlayer player) {
        // Returns false and sends nothing when the player was not disguised.
        if (DISGUISES.remove(player.m_20148_()) == null) {
            return false;
        }

        DisguiseSounds.forget(player.m_20148_());
        // Resized after removal, so the dimensions are computed without the disguise.
        player.m_6210_();
        Net.toTrackingAndSelf(player, new DisguiseSyncS2C(player.m_20148_(), null));
        return true;
    }

    /**
     * Forgets a disguise without sending anything; returns whether there was one.
     */
    public static boolean drop(UUID player) {
        // Sound state is forgotten even when the player had no disguise.
        DisguiseSounds.forget(player);
        return DISGUISES.remove(player) != null;
    }

    /** Sends the player's disguise again to them and everyone tracking them. */
    public static void resend(ServerPlayer player) {
        Disguise disguise = DISGUISES.get(player.m_20148_());
        if (disguise != null) {
            Net.toTrackingAndSelf(player, new DisguiseSyncS2C(player.m_20148_(), disguise));
        }
    }

    public static void clearAll() {
        DISGUISES.clear();
        // Sound state goes with the disguises.
        DisguiseSounds.clear();
    }
}
