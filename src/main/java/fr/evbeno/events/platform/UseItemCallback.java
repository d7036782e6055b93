package fr.evbeno.events.platform;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Event fired when a player right-clicks in the air with an item. */
@FunctionalInterface
public interface UseItemCallback {
    Event<UseItemCallback> EVENT = new Event<>();

    /**
     * Listeners get only player, level and hand, no block, and answer with a result holding an
     * ItemStack.
     */
    InteractionResultHolder<ItemStack> interact(Player player, Level world, InteractionHand hand);
}
