// Stand-in for Minecraft 1.20.1's ItemInHandRenderer (not available here): only the members this mod calls.
package net.minecraft.client.renderer;

/** Draws held items; a no-op here. */
public class ItemInHandRenderer {
}
