package fr.evbeno.events.dungeon;

import fr.evbeno.events.dungeon.config.ThemeDef;
import fr.evbeno.events.item.BrokenModels;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Weighted loot roll, plain roulette. Only the entries whose `min-tier`
 * is at or below the given tier take part, then each item is rolled
 * based on its `weight`.
 *
 * The item may be either a registry id or a **fallback chain**
 * `a|b|c`: the first registered id wins, and the entry is skipped if
 * none of them are. An optional NBT tag is applied to the stack.
 */
public final class LootRoller {

    private LootRoller() {
    }

    /**
     * Random rolls between the enabled entries of the given tier.
     * Identical rolls may coincide: nothing is deduplicated.
     */
    public static List<ItemStack> roll(List<ThemeDef.LootEntry> pool, int tier, int rolls, RandomSource rand) {
        // valid and items are parallel lists, so index j refers to the same entry in both.
        List<ThemeDef.LootEntry> valid = new ArrayList<>();
        List<Item> items = new ArrayList<>();
        int total = 0;
        for (ThemeDef.LootEntry e : pool) {
            // Entries with weight ≤ 0, or a min-tier above the given tier, never take part.
            if (e.minTier <= tier && e.weight > 0) {
                Item item = resolve(e.item);
                if (item == null) {
                    continue;
                }
                valid.add(e);
                items.add(item);
                total += e.weight;
            }
        }
        List<ItemStack> out = new ArrayList<>();
        if (total <= 0) {
            return out;
        }
        for (int i = 0; i < rolls; i++) {
            // With weights 3 and 1 (total 4), a pick of 0–2 gives the first entry and 3 gives the
            // second.
            int pick = rand.m_188503_(total);
            for (int j = 0; j < valid.size(); j++) {
                pick -= valid.get(j).weight;
                if (pick < 0) {
                    ThemeDef.LootEntry e = valid.get(j);
                    // Count is uniform in [min, max]. When max ≤ min, it is exactly min.
                    int count = e.min + (e.max > e.min ? rand.m_188503_(e.max - e.min + 1) : 0);
                    // Capped at the item's max stack size.
                    ItemStack stack = new ItemStack(items.get(j), Math.min(count, items.get(j).m_41459_()));
                    if (e.nbt != null && !e.nbt.isBlank()) {
                        try {
                            stack.m_41751_(TagParser.m_129359_(e.nbt));
                        } catch (Exception ignored) {
                            // Unparseable NBT: the item is given without it.
                        }
                    }
                    out.add(stack);
                    break;
                }
            }
        }
        return out;
    }

    /** Resolves a fallback chain: first registered item wins, else null. */
    private static Item resolve(String chain) {
        // Entries are split on a literal '|' and each part is trimmed and passed through
        // BrokenModels.swap. Ids that do not parse are skipped.
        for (String id : chain.split("\\|")) {
            ResourceLocation rl = ResourceLocation.m_135820_(BrokenModels.swap(id.trim()));
            if (rl != null) {
                // An unknown id resolves to the air item, which counts as unregistered.
                Item item = BuiltInRegistries.f_257033_.m_6612_(rl).orElse(Items.f_41852_);
                if (item != Items.f_41852_) {
                    return item;
                }
            }
        }
        return null;
    }
}
