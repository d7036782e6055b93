// Stand-in for Forge 47 (Minecraft 1.20.1)'s IItemHandlerModifiable (not available here): only the members this mod calls.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Numbered item slots that can be read and set (another mod's accessory slots, found by reflection). */
public interface IItemHandlerModifiable {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);
}
