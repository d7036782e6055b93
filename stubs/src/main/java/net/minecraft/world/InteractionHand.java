// Stand-in for Minecraft 1.20.1's InteractionHand (not available here): only the members this mod calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
