// Stand-in for Minecraft 1.20.1's BlockGetter (not available here): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Reads blocks by position. */
public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    BlockEntity m_7702_(BlockPos pos);

    default FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /**
     * Walks the segment of {@code ctx} in small steps and answers the first block whose shape
     * (outline or collision, per the context) or fluid (if asked) it enters; a miss otherwise.
     */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        int steps = Math.max(1, (int) Math.ceil(len / 0.05));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.m_82549_(d.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(at);
            if (pos.equals(last)) continue;
            BlockPos previous = last;
            last = pos;
            BlockState state = m_8055_(pos);
            boolean hit = ctx.hitsBlock(state, this, pos) || ctx.hitsFluid(state.m_60819_());
            if (hit) {
                Direction face = Direction.UP;
                if (previous != null) {
                    int dx = previous.m_123341_() - pos.m_123341_(), dy = previous.m_123342_() - pos.m_123342_(),
                            dz = previous.m_123343_() - pos.m_123343_();
                    for (Direction dir : Direction.values()) {
                        if (dir.m_122429_() == Integer.signum(dx) && dir.m_122430_() == Integer.signum(dy)
                                && dir.m_122431_() == Integer.signum(dz)) face = dir;
                    }
                }
                return new BlockHitResult(at, face, pos, i == 0);
            }
        }
        Vec3 dir = d.m_82541_();
        Direction face = Direction.UP;
        double best = -2;
        for (Direction f : Direction.values()) {
            double dot = -(f.m_122429_() * dir.f_82479_ + f.m_122430_() * dir.f_82480_ + f.m_122431_() * dir.f_82481_);
            if (dot > best) { best = dot; face = f; }
        }
        return BlockHitResult.m_82426_(to, face, BlockPos.m_274446_(to));
    }
}
