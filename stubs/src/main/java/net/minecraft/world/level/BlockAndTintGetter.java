// Stand-in for Minecraft 1.20.1's BlockAndTintGetter (not available here): only the members this mod calls.
package net.minecraft.world.level;

/** A block reader that also answers colors and light (renderers); nothing more is needed here. */
public interface BlockAndTintGetter extends BlockGetter {
}
