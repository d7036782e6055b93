// Stand-in for Forge 47 (Minecraft 1.20.1)'s RecipeWrapper (not available here): only the members this mod calls.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

/** Shows an item handler as a Container: slot i of the container is slot i of the handler. */
public class RecipeWrapper implements Container {
    protected final IItemHandlerModifiable inv;

    public RecipeWrapper(IItemHandlerModifiable inv) {
        this.inv = inv;
    }

    @Override
    public int m_6643_() {
        return inv.getSlots();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return inv.getStackInSlot(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        inv.setStackInSlot(slot, stack);
    }
}
