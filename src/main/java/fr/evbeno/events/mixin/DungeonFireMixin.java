/*
 * On each tick of a fire block in the DungeonEvents.DUNGEON dimension, or in a level that
 * Raid.isRaidLevel accepts, calls level.m_7471_ on the fire's own position and cancels the vanilla
 * tick, so none of the vanilla fire tick logic runs there.
 */
package fr.evbeno.events.mixin;

import fr.evbeno.events.dungeon.DungeonEvents;
import fr.evbeno.events.raid.Raid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FireBlock.class)
public abstract class DungeonFireMixin {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void recraftevents$noDungeonSpread(BlockState state, ServerLevel level, BlockPos pos,
                                               RandomSource random, CallbackInfo ci) {
        if (level.m_46472_() == DungeonEvents.DUNGEON
                || Raid.isRaidLevel(level)) {
            // This call comes before the cancel so that it still runs, because cancelling only
            // skips the rest of the vanilla method.
            level.m_7471_(pos, false);
            ci.cancel();
        }
    }
}
