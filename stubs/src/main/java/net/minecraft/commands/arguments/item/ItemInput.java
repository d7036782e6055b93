// Stand-in for Minecraft 1.20.1's ItemInput (not available here): the value of an item argument.
package net.minecraft.commands.arguments.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item typed in a command, with the tag given in braces if any. */
public class ItemInput {
    private final Item item;
    private final CompoundTag tag;

    public ItemInput(Item item, CompoundTag tag) {
        this.item = item;
        this.tag = tag;
    }

    public Item getItem() {
        return item;
    }

    /** A new stack of {@code count} of this item, with a copy of its tag. */
    public ItemStack createItemStack(int count) {
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) stack.m_41751_(tag.m_6426_());
        return stack;
    }

    /** The item's id, e.g. {@code minecraft:diamond}. */
    public String getItemName() {
        return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(item));
    }
}
