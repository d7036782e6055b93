// Stand-in for Minecraft 1.20.1's FireBlock (not available here): only the members this mod calls.
package net.minecraft.world.level.block;


/** The block type of fire. */
public class FireBlock extends Block {

    public FireBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }
}
