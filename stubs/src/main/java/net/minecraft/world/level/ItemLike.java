// Stand-in for Minecraft 1.20.1's ItemLike (not available here): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something that has an item form (items themselves, blocks). */
public interface ItemLike {
    Item m_5456_();
}
