// Stand-in for Minecraft 1.20.1's CandleBlock (not available here): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

/** The block type of candles. */
public class CandleBlock extends Block {
    public static final IntegerProperty f_152790_ = BlockStateProperties.f_155994_;
    public static final BooleanProperty f_152791_ = BlockStateProperties.f_61443_;

    public CandleBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }
}
