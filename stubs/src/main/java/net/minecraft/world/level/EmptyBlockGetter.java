// Stand-in for Minecraft 1.20.1's EmptyBlockGetter (not available here): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A world of air. */
public enum EmptyBlockGetter implements BlockGetter {
    INSTANCE;

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return null;
    }
}
