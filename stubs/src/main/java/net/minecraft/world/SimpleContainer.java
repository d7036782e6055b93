// Stand-in for Minecraft 1.20.1's SimpleContainer (not available here): only the members this mod calls.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** A container holding its stacks in memory. */
public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public SimpleContainer(ItemStack... stacks) {
        this.items = new ItemStack[stacks.length];
        for (int i = 0; i < stacks.length; i++) {
            items[i] = stacks[i] == null ? ItemStack.f_41583_ : stacks[i];
        }
    }

    @Override
    public int m_6643_() {
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Out-of-range slots are silently ignored in this stub, unlike vanilla, which throws.
        if (slot >= 0 && slot < items.length) {
            items[slot] = stack == null ? ItemStack.f_41583_ : stack;
            m_6596_();
        }
    }
}
