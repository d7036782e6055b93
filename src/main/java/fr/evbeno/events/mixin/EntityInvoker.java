/*
 * Exposes Entity's playStepSound through a Mixin invoker, so callers cast an Entity to
 * EntityInvoker and call callPlayStepSound with a position and a block state.
 */
package fr.evbeno.events.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Entity.class)
public interface EntityInvoker {

    @Invoker("playStepSound")
    void callPlayStepSound(BlockPos pos, BlockState state);
}
