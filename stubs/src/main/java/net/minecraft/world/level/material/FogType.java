// Stand-in for Minecraft 1.20.1's FogType (not available here): only the members this mod calls.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE
}
