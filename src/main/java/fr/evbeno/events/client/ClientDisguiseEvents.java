package fr.evbeno.events.client;

import fr.evbeno.events.disguise.Disguise;
import fr.evbeno.events.disguise.DisguiseKind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Animates the disguise dummies once a client tick. */
public final class ClientDisguiseEvents {

    private ClientDisguiseEvents() {
    }

    /**
     * Syncs and animates the dummy of each player disguised as an
     * animated entity, unless the game is paused.
     */
    static void onClientTick(Minecraft minecraft) {
        // Costs nothing per tick while nobody is disguised.
        if (ClientDisguises.isEmpty()) {
            return;
        }
        ClientLevel level = minecraft.f_91073_;
        if (level == null || minecraft.m_91104_()) {
            return;
        }
        for (Player player : level.m_6907_()) {
            Disguise disguise = ClientDisguises.get(player.m_20148_());
            // Block disguises and unanimated entity disguises are not ticked here. The renderer
            // still syncs them when drawn.
            if (disguise == null || disguise.kind() != DisguiseKind.ENTITY || !disguise.animate()) {
                continue;
            }
            Entity dummy = DisguiseDummies.get(player, disguise, level);
            if (dummy == null) {
                continue;
            }
            // Sync before animate so the dummy's tick starts from the player's current position
            // and pose.
            DisguiseDummies.sync(player, dummy);
            DisguiseDummies.animate(player, dummy, disguise);
        }
    }
}
