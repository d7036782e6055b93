/*
 * Hands out a fixed gear set for a tier from 1 to 5. It equips armour, adds weapons and fills
 * consumable stacks, enchanting armour and weapons from tier 3 up. Every item passes through make,
 * which swaps the id through BrokenModels.swap and looks it up in the item registry; ids that fail
 * to resolve give an empty stack that every caller skips. Whatever does not fit in the inventory
 * is dropped at the player's feet, so a kit is never partly lost.
 */
package fr.evbeno.events.arena.command;

import fr.evbeno.events.item.BrokenModels;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Test kits for /arena admin kit (level 2): one gear set per tier, from iron (1) up to Terrasteel (5).
 * Tiers 3 and up come enchanted. Item ids go through BrokenModels.swap before the registry lookup.
 */
final class TestKits {
    /**
     * Kept equal to the highest case in give, because the kit command uses it as the upper bound
     * of its tier argument.
     */
    static final int TIERS = 5;

    /**
     * The order HEAD, CHEST, LEGS, FEET must match the order of the ids passed to armor.
     */
    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private TestKits() {
    }

    static void give(ServerPlayer p, int tier) {
        // Any tier outside 1..5 matches no case and gives nothing.
        switch (tier) {
            case 1 -> {
                armor(p, tier, "minecraft:iron_helmet", "minecraft:iron_chestplate",
                        "minecraft:iron_leggings", "minecraft:iron_boots");
                items(p, tier, "minecraft:iron_sword", "minecraft:shield", "minecraft:bow");
                stack(p, "minecraft:arrow", 64);
                stack(p, "minecraft:cooked_beef", 32);
            }
            case 2 -> {
                armor(p, tier, "oreganized:electrum_helmet", "oreganized:electrum_chestplate",
                        "oreganized:electrum_leggings", "oreganized:electrum_boots");
                items(p, tier, "oreganized:electrum_sword", "minecraft:shield", "minecraft:bow");
                stack(p, "minecraft:arrow", 64);
                stack(p, "minecraft:golden_apple", 8);
                stack(p, "minecraft:cooked_beef", 32);
            }
            case 3 -> {
                armor(p, tier, "botania:manasteel_helmet", "botania:manasteel_chestplate",
                        "botania:manasteel_leggings", "botania:manasteel_boots");
                items(p, tier, "botania:manasteel_sword", "minecraft:shield", "species:crankbow");
                stack(p, "minecraft:arrow", 64);
                stack(p, "minecraft:golden_apple", 16);
                stack(p, "minecraft:cooked_beef", 32);
            }
            case 4 -> {
                armor(p, tier, "botania:elementium_helmet", "botania:elementium_chestplate",
                        "botania:elementium_leggings", "botania:elementium_boots");
                // From tier 4 the item list grows: tier 4 passes four ids and tier 5 passes five,
                // each given as a single item.
                items(p, tier, "botania:elementium_sword", "trials:mace", "species:ricoshield", "species:crankbow");
                stack(p, "minecraft:arrow", 64);
                stack(p, "minecraft:enchanted_golden_apple", 4);
                stack(p, "minecraft:golden_apple", 16);
                stack(p, "minecraft:cooked_beef", 32);
            }
            case 5 -> {
                armor(p, tier, "botania:terrasteel_helmet", "botania:terrasteel_chestplate",
                        "botania:terrasteel_leggings", "botania:terrasteel_boots");
                items(p, tier, "minecraft:netherite_sword", "trials:mace", "species:ricoshield", "species:crankbow",
                        "species:spectralibur");
                stack(p, "minecraft:arrow", 64);
                stack(p, "minecraft:enchanted_golden_apple", 8);
                stack(p, "minecraft:totem_of_undying", 2);
                stack(p, "minecraft:cooked_beef", 32);
            }
        }
    }

    /** Equip a set in its slots; the previously worn piece goes back to the inventory. */
    private static void armor(ServerPlayer p, int tier, String... ids) {
        // Ids are paired with slots by position. Ids beyond the four slots are ignored, and
        // missing ones leave their slot untouched.
        for (int i = 0; i < ARMOR.length && i < ids.length; i++) {
            ItemStack s = make(ids[i], 1);
            // An unresolved id leaves the currently worn piece in place instead of emptying the
            // slot.
            if (s.m_41619_()) continue;
            if (tier >= 3) {
                s.m_41663_(Enchantments.f_44965_, 4); // Protection
                s.m_41663_(Enchantments.f_44986_, 3); // Unbreaking
            }
            ItemStack old = p.m_6844_(ARMOR[i]);
            // The worn piece is moved into the inventory (or dropped) before the slot is
            // overwritten, so it is not lost.
            if (!old.m_41619_()) stack(p, old);
            p.m_8061_(ARMOR[i], s);
        }
    }

    private static void items(ServerPlayer p, int tier, String... ids) {
        for (String id : ids) {
            ItemStack s = make(id, 1);
            if (s.m_41619_()) continue;
            if (tier >= 3) {
                // Only items that accept these enchantments get them.
                enchantIfFits(s, Enchantments.f_44977_, 5); // Sharpness
                // Unbreaking on the next line is applied unconditionally, while these two go
                // through enchantIfFits. A shield therefore still gets Unbreaking 3.
                enchantIfFits(s, Enchantments.f_44988_, 5);
                s.m_41663_(Enchantments.f_44986_, 3);
            }
            stack(p, s);
        }
    }

    private static void enchantIfFits(ItemStack s, Enchantment e, int lvl) {
        // m_6081_ decides per stack whether the enchantment applies. A refusal silently leaves the
        // stack as it is.
        if (e.m_6081_(s)) s.m_41663_(e, lvl);
    }

    private static void stack(ServerPlayer p, String id, int count) {
        ItemStack s = make(id, count);
        // Unknown ids add nothing, so a kit with a missing item type still hands out the rest.
        if (!s.m_41619_()) stack(p, s);
    }

    private static void stack(ServerPlayer p, ItemStack s) {
        // The dropped stack is whatever m_36054_ left in s after filling the free space.
        if (!p.m_150109_().m_36054_(s)) {
            p.m_36176_(s, false); // inventory full: drop it at the player's feet
        }
    }

    /** Registry lookup after BrokenModels.swap; malformed or unknown ids give an empty stack. */
    private static ItemStack make(String id, int count) {
        ResourceLocation rl = ResourceLocation.m_135820_(BrokenModels.swap(id));
        Item item = rl == null ? Items.f_41852_ : BuiltInRegistries.f_257033_.m_7745_(rl);
        // A null location and a lookup that returns Items.f_41852_ both end in ItemStack.f_41583_,
        // which is the empty stack every caller tests for with m_41619_.
        return item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item, count);
    }
}
