// Stand-in for Minecraft 1.20.1's LiquidBlock (not available here): only the members this mod calls.
package net.minecraft.world.level.block;

/** The block type of water and lava. */
public class LiquidBlock extends Block {
    public LiquidBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }
}
