// Stand-in for Minecraft 1.20.1's Heightmap (not available here): only the members this mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    /** Which blocks count as the top of a column. */
    public enum Types {
        WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Whether {@code state} counts as ground for this heightmap. */
        public boolean counts(BlockState state) {
            if (state.m_60795_()) return false;
            boolean blocksMotion = !state.m_60812_(net.minecraft.world.level.EmptyBlockGetter.INSTANCE,
                    net.minecraft.core.BlockPos.f_121853_).m_83281_();
            boolean leaves = state.m_61138_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61447_);
            return switch (this) {
                case WORLD_SURFACE, WORLD_SURFACE_WG -> true;
                case OCEAN_FLOOR, OCEAN_FLOOR_WG -> blocksMotion;
                case MOTION_BLOCKING -> blocksMotion || !state.m_60819_().m_76178_();
                case MOTION_BLOCKING_NO_LEAVES -> (blocksMotion || !state.m_60819_().m_76178_()) && !leaves;
            };
        }
    }
}
