// Stand-in for Forge 47 (Minecraft 1.20.1)'s Dist (not available here): only the members this mod calls.
package net.minecraftforge.api.distmarker;

/** The physical side the game runs as. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
