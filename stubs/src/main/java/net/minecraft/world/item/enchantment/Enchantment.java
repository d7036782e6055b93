// Stand-in for Minecraft 1.20.1's Enchantment (not available here): only the members this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** An enchantment: its id and which items it fits (judged from the item's id). */
public abstract class Enchantment {
    private final ResourceLocation id;
    private final Predicate<String> fitsPath;

    /** @param fitsPath tells from an item id's path whether the enchantment fits that item */
    protected Enchantment(ResourceLocation id, Predicate<String> fitsPath) {
        this.id = id;
        this.fitsPath = fitsPath;
    }

    /** Stand-in internal: the id written into a stack's Enchantments list. */
    public ResourceLocation id() {
        return id;
    }

    /** Whether the enchantment can go on that stack. */
    public boolean m_6081_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        ResourceLocation item = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return item != null && fitsPath.test(item.m_135815_());
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
