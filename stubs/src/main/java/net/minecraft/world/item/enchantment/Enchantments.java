// Stand-in for Minecraft 1.20.1's Enchantments (not available here): only the members this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Vanilla enchantments the mod names (vanilla ids where the callers make them clear), each fitting
 * the items it fits in the game.
 */
public class Enchantments {
    /** Protection (TestKits): armour. */
    public static final Enchantment f_44965_ = of("protection", id -> id.endsWith("_helmet")
            || id.endsWith("_chestplate") || id.endsWith("_leggings") || id.endsWith("_boots"));
    /** Sharpness (TestKits): swords and axes. */
    public static final Enchantment f_44977_ = of("sharpness", id -> id.endsWith("_sword") || id.endsWith("_axe"));
    /** Unbreaking (TestKits): whatever wears out. */
    public static final Enchantment f_44986_ = new Enchantment(new ResourceLocation("minecraft", "unbreaking"),
            ItemStack::m_41763_) {
    };
    /** Power (TestKits, level 5 like Sharpness, for the bows of the kits): bows. */
    public static final Enchantment f_44988_ = of("power", id -> id.endsWith(":bow") || id.endsWith("_bow"));

    /** Fits the stacks whose item id passes {@code fitsId}. */
    private static Enchantment of(String path, Predicate<String> fitsId) {
        return new Enchantment(new ResourceLocation("minecraft", path), stack -> fitsId.test(
                String.valueOf(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_())))) {
        };
    }
}
