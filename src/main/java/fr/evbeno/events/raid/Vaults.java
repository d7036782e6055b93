package fr.evbeno.events.raid;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Facade over {@link PlayerVault} and {@link Raid} for storing and restoring pre-raid
 * inventories.
 */
public final class Vaults {
    private Vaults() {
    }

    /** Restores any leftover vault first, then stores the live inventory; false if it could not be saved. */
    public static boolean take(ServerPlayer p) {
        // Runs before the take, so any leftover vault is back on the player when the live
        // inventory is stored.
        restoreLeftover(p);
        return PlayerVault.take(p) != null;
    }

    /** Suspends the attribute boost recorded in the player's vault, if there is one. */
    public static void suspendAttributes(ServerPlayer p) {
        PlayerVault v = PlayerVault.read(p.f_8924_, p.m_20148_());
        // With no vault there is nothing to suspend.
        if (v != null) v.suspendAttributes(p);
    }

    /** Restores the player's vault; false if the player has none. */
    public static boolean restore(ServerPlayer p) {
        PlayerVault v = PlayerVault.read(p.f_8924_, p.m_20148_());
        if (v == null) return false;
        Raid.restoreVault(p, v);
        return true;
    }

    /** Restores a vault still stored for the player before a new one is taken. */
    private static void restoreLeftover(ServerPlayer p) {
        // The result of restore is ignored here.
        if (PlayerVault.exists(p.f_8924_, p.m_20148_())) restore(p);
    }

    public static boolean exists(ServerPlayer p) {
        return PlayerVault.exists(p.f_8924_, p.m_20148_());
    }

    /** Moves a player to the given level and position through {@link Raid#move}. */
    public static void move(ServerPlayer p, ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        Raid.move(p, level, x, y, z, yRot, xRot);
    }

    public static boolean moving() {
        return Raid.moving();
    }

    public static ItemStack kit(ItemStack stack) {
        // Returns whatever markKit gives back, unchanged.
        return PlayerVault.markKit(stack);
    }
}
