// Stand-in for Minecraft 1.20.1's DripstoneThickness (not available here): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public enum DripstoneThickness {
    TIP_MERGE, TIP, FRUSTUM, MIDDLE, BASE;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
