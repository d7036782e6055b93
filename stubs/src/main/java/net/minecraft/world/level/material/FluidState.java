// Stand-in for Minecraft 1.20.1's FluidState (not available here): only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** The fluid in a block (empty for most blocks). */
public class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY, 0);

    private final Fluid fluid;
    private final int level;

    public FluidState(Fluid fluid, int level) {
        this.fluid = fluid;
        this.level = level;
    }

    /** The fluid a block state holds: {@code fluidId} null means none. */
    public static FluidState of(String fluidId, BlockState state) {
        if (fluidId == null) return EMPTY;
        int level = state.m_61138_(BlockStateProperties.f_61422_) ? state.m_61143_(BlockStateProperties.f_61422_) : 0;
        boolean flowing = level != 0;
        return new FluidState(Fluid.of(new ResourceLocation(flowing ? "flowing_" + fluidId : fluidId)), level);
    }

    public boolean m_76178_() {
        return fluid == Fluid.EMPTY;
    }

    public Fluid m_76152_() {
        return fluid;
    }

    public boolean m_205070_(TagKey<Fluid> tag) {
        return tag.has(fluid.id());
    }

    /** Whether this is a source block. */
    public boolean m_76170_() {
        return !m_76178_() && level == 0;
    }
}
