// Stand-in for Minecraft 1.20.1's Half (not available here): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP, BOTTOM;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
