// Stand-in for Minecraft 1.20.1's StairBlock (not available here): only the members this mod calls.
package net.minecraft.world.level.block;


/** The block type of stairs. */
public class StairBlock extends Block {

    public StairBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }
}
