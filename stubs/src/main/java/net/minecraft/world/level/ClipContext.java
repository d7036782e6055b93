// Stand-in for Minecraft 1.20.1's ClipContext (not available here): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another, and what stops it. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 m_45702_() {
        return from;
    }

    public Vec3 m_45693_() {
        return to;
    }

    /** Whether this block stops the ray. */
    boolean hitsBlock(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.m_60795_()) return false;
        return block == Block.COLLIDER ? !state.m_60812_(level, pos).m_83281_() : !state.m_60808_(level, pos).m_83281_();
    }

    /** Whether this fluid stops the ray. */
    boolean hitsFluid(FluidState state) {
        return switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> state.m_76170_();
            case ANY, WATER -> !state.m_76178_();
        };
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
