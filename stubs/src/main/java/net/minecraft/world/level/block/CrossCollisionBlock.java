// Stand-in for Minecraft 1.20.1's CrossCollisionBlock (not available here): only the members this mod calls.
package net.minecraft.world.level.block;


/** The block type of fences, panes and bars. */
public class CrossCollisionBlock extends Block {

    public CrossCollisionBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }
}
