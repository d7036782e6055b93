// Stand-in for Minecraft 1.20.1's Enchantment (not available here): only the members this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** An enchantment: its id and which items it fits. */
public abstract class Enchantment {
    private final ResourceLocation id;
    private final Predicate<ItemStack> fits;

    /** @param fits tells whether the enchantment fits a (non-empty) stack */
    protected Enchantment(ResourceLocation id, Predicate<ItemStack> fits) {
        this.id = id;
        this.fits = fits;
    }

    /** Stand-in internal: the id written into a stack's Enchantments list. */
    public ResourceLocation id() {
        return id;
    }

    /** Whether the enchantment can go on that stack. */
    public boolean m_6081_(ItemStack stack) {
        return !stack.m_41619_() && fits.test(stack);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
