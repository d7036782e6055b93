// Stand-in for Minecraft 1.20.1's WallTorchBlock (not available here): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

/** The block type of torches on walls. */
public class WallTorchBlock extends Block {
    public static final DirectionProperty f_58119_ = BlockStateProperties.f_61374_;

    public WallTorchBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }
}
