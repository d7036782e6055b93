// Stand-in for Minecraft 1.20.1's FallingBlockEntity (not available here): only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A block that left its place. No gravity is simulated: it stays where it was made until removed. */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_50016_.m_49966_();
    public int f_31942_;
    public boolean f_31943_ = true;
    private boolean cancelDrop;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.f_20450_, level);
        this.blockState = state;
        m_6027_(x, y, z);
    }

    /** Turns the block at pos into a falling block: the position becomes air and the entity is added. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, state);
        level.m_7471_(pos, false);
        level.m_7967_(entity);
        return entity;
    }

    public BlockState m_31980_() {
        return blockState;
    }

    public boolean standInCancelDrop() {
        return cancelDrop;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_31942_++;
        if (m_9236_() != null && !m_9236_().f_46443_ && f_31942_ > 600) {
            m_146870_();
        }
    }
}
