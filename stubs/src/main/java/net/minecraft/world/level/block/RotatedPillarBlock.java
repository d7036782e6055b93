// Stand-in for Minecraft 1.20.1's RotatedPillarBlock (not available here): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

/** The block type of pillars (logs, basalt...). */
public class RotatedPillarBlock extends Block {
    public static final EnumProperty<net.minecraft.core.Direction.Axis> f_55923_ = BlockStateProperties.f_61365_;

    public RotatedPillarBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }
}
