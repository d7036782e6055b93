// Stand-in for Minecraft 1.20.1's FireBlock (not available here): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** The block type of fire. */
public class FireBlock extends Block {

    public FireBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }

    /** The scheduled tick (the mod's fire mixin targets it): no block ticks run here, so fire neither spreads nor burns out. */
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }
}
