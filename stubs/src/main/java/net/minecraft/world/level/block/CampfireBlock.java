// Stand-in for Minecraft 1.20.1's CampfireBlock (not available here): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

/** The block type of campfires. */
public class CampfireBlock extends Block {
    public static final BooleanProperty f_51227_ = BlockStateProperties.f_61443_;

    public CampfireBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }
}
