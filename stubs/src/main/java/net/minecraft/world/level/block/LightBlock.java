// Stand-in for Minecraft 1.20.1's LightBlock (not available here): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

/** The block type of light blocks. */
public class LightBlock extends Block {
    public static final IntegerProperty f_153657_ = BlockStateProperties.f_61422_;

    public LightBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }
}
