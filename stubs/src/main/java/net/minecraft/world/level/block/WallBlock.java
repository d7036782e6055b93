// Stand-in for Minecraft 1.20.1's WallBlock (not available here): only the members this mod calls.
package net.minecraft.world.level.block;


/** The block type of walls. */
public class WallBlock extends Block {

    public WallBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }
}
