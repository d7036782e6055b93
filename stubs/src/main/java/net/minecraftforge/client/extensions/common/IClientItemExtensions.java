// Stand-in for Forge 47 (Minecraft 1.20.1)'s IClientItemExtensions (not available here): only the members this mod calls.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

/** Client-side hooks an item hands out through Item.initializeClient. */
public interface IClientItemExtensions {
    /** The item's own renderer; null means the item has none and is drawn the plain way. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}
