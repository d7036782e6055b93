// Stand-in for Minecraft 1.20.1's Slot (not available here): only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu: a view of one index of a container. */
public class Slot {
    public final Container container;
    public final int index;

    public Slot(Container container, int index) {
        this.container = container;
        this.index = index;
    }

    public ItemStack getItem() {
        return container.m_8020_(index);
    }

    public void set(ItemStack stack) {
        container.m_6836_(index, stack);
        container.m_6596_();
    }
}
