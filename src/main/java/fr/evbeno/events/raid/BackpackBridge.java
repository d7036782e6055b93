package fr.evbeno.events.raid;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Bridge to an optional backpack feature. The feature is disabled: no
 * backpack is ever reported as worn and wearing one always fails.
 */
public final class BackpackBridge {

    private BackpackBridge() {
    }

    /** @return always an empty stack. */
    public static ItemStack worn(Player player) {
        return ItemStack.f_41583_;
    }

    /** @return always false, so the caller keeps its own handling. */
    public static boolean wear(Player player, ItemStack stack) {
        return false;
    }

    /**
     * Nothing to take off: with the feature disabled, this bridge never puts a backpack on a
     * player.
     */
    static void remove(Player player) {
    }
}
