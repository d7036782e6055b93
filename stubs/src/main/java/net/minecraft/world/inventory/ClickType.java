// Stand-in for Minecraft 1.20.1's ClickType (not available here): only the members this mod calls.
package net.minecraft.world.inventory;

/** How a slot was clicked: PICKUP is a plain click, QUICK_MOVE a shift click. */
public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
