/*
 * The interface is both the listener type and the holder of its shared EVENT; listeners get the
 * player, level, hand and block hit result and return an InteractionResult.
 */
package fr.evbeno.events.platform;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** Event fired when a player right-clicks a block. */
@FunctionalInterface
public interface UseBlockCallback {
    Event<UseBlockCallback> EVENT = new Event<>();

    InteractionResult interact(Player player, Level world, InteractionHand hand, BlockHitResult hitResult);
}
