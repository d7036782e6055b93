// Stand-in for Minecraft 1.20.1's BlockEntity (not available here): only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Data kept at one block position by the level, for blocks that are an EntityBlock. */
public abstract class BlockEntity {
    private final BlockPos pos;
    private BlockState state;
    private Level level;
    private boolean changed;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos.m_7949_();
        this.state = state;
    }

    public BlockPos m_58899_() {
        return pos;
    }

    public BlockState m_58900_() {
        return state;
    }

    /** Stand-in: the level updates the state it keeps here when the block changes in place. */
    public void m_155250_(BlockState state) {
        this.state = state;
    }

    public Level m_58904_() {
        return level;
    }

    public void m_142339_(Level level) {
        this.level = level;
    }

    /** Marks the data as changed. */
    public void m_6596_() {
        changed = true;
    }

    /** Stand-in: whether {@link #m_6596_} was called. */
    public boolean isChanged() {
        return changed;
    }

    /** A block entity with no data of its own. */
    public static class Plain extends BlockEntity {
        public Plain(BlockPos pos, BlockState state) {
            super(pos, state);
        }
    }
}
