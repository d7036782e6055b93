// Stand-in for Minecraft 1.20.1's Enchantments (not available here): only the members this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** Vanilla enchantments the mod names (vanilla ids where the callers' comments give them). */
public class Enchantments {
    private static final Predicate<String> ARMOUR = path -> path.endsWith("_helmet") || path.endsWith("_chestplate")
            || path.endsWith("_leggings") || path.endsWith("_boots");
    private static final Predicate<String> MELEE = path -> path.endsWith("_sword") || path.endsWith("_axe");
    private static final Predicate<String> WEARS = path -> ARMOUR.test(path) || MELEE.test(path)
            || path.endsWith("_pickaxe") || path.endsWith("_shovel") || path.endsWith("_hoe") || path.endsWith("bow")
            || path.endsWith("trident") || path.endsWith("shield") || path.endsWith("mace");

    /** Protection (TestKits). */
    public static final Enchantment f_44965_ = of("protection", ARMOUR);
    /** Sharpness (TestKits). */
    public static final Enchantment f_44977_ = of("sharpness", MELEE);
    /** Unbreaking (TestKits). */
    public static final Enchantment f_44986_ = of("unbreaking", WEARS);
    public static final Enchantment f_44988_ = of("f_44988_", WEARS);

    private static Enchantment of(String path, Predicate<String> fits) {
        return new Enchantment(new ResourceLocation("minecraft", path), fits) {
        };
    }
}
