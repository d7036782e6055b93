// Stand-in for Minecraft 1.20.1's DyeColor (not available here): only the members this mod calls.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE
}
