// Stand-in for Minecraft 1.20.1's SkullBlock (not available here): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

/** The block type of skulls and heads. */
public class SkullBlock extends Block {
    public static final IntegerProperty f_56314_ = BlockStateProperties.f_61390_;

    public SkullBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }
}
