/*
 * Keeps the client's view of each player's disguise in a static map keyed by player UUID. The map
 * is updated one player at a time by apply, replaced as a whole by applyAll and emptied by clear.
 * apply also calls refresh on the affected player in the current level. Removing a disguise also
 * drops that player's dummy through DisguiseDummies.
 */
package fr.evbeno.events.client;

import fr.evbeno.events.disguise.Disguise;
import fr.evbeno.events.disguise.DisguiseEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * What is known about each player's disguise, on the client.
 */
public final class ClientDisguises {

    private static final Map<UUID, Disguise> DISGUISES = new HashMap<>();

    private ClientDisguises() {
    }

    public static @Nullable Disguise get(UUID player) {
        return DISGUISES.get(player);
    }

    public static boolean isEmpty() {
        return DISGUISES.isEmpty();
    }

    /**
     * A null disguise means the player is no longer disguised, so both the map entry and the
     * cached dummy are removed.
     */
    public static void apply(UUID player, @Nullable Disguise disguise) {
        if (disguise == null) {
            DISGUISES.remove(player);
            DisguiseDummies.forget(player);
        } else {
            DISGUISES.put(player, disguise);
        }
        refresh(player);
    }

    public static void applyAll(Map<UUID, Disguise> disguises) {
        DISGUISES.clear();
        DISGUISES.putAll(disguises);
        // This drops every dummy and also the sets of unresolved and untickable keys, so each new
        // disguise gets a fresh attempt.
        DisguiseDummies.clear();
        for (UUID player : disguises.keySet()) {
            refresh(player);
        }
    }

    public static void clear() {
        DISGUISES.clear();
        DisguiseDummies.clear();
        DisguiseEntities.clear();
    }

    /**
     * Does nothing when no level is loaded or the player is not present in it.
     */
    private static void refresh(UUID id) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        Player player = level.m_46003_(id);
        if (player != null) {
            player.m_6210_();
        }
    }
}
