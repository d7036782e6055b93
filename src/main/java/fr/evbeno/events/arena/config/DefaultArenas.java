/*
 * Builds the fallback configuration: a fresh ArenaConfig with three themes in fixed order, each
 * holding three bands sorted by rising minLevel. Small factory helpers fill the Theme, Band,
 * Palette and Loot objects field by field. palette() also picks the brazier, rubble and glow
 * blocks by matching substrings of the floor and accent ids. create() is the only entry point, and
 * it builds a new object graph on each call.
 */
package fr.evbeno.events.arena.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The three arenas used when no usable configuration exists.
 */
final class DefaultArenas {
    private DefaultArenas() { }

    /**
     * All scalar settings keep their field initializers; the add order sets the indexes that
     * arena(index) uses, 0, 1 and 2.
     */
    static ArenaConfig create() {
        ArenaConfig cfg = new ArenaConfig();
        cfg.arenas.add(crypt());
        cfg.arenas.add(abyss());
        cfg.arenas.add(sanctum());
        return cfg;
    }

    private static ArenaConfig.Theme crypt() {
        // Level offset 0, money base 40, 4 per level, capped at 400.
        ArenaConfig.Theme t = theme("Crypte des Damnes", 0, 40, 4, 400);
        // The starting band at minLevel 0 makes band() match any level of 0 or more, and lower
        // levels fall back to it anyway. This floor id matches neither palette branch, so brazier,
        // rubble and glow keep the Palette defaults.
        t.bands.add(band(0, "Prison",
                palette("minecraft:cobbled_deepslate", "minecraft:cracked_deepslate_bricks", "minecraft:deepslate_bricks",
                        "minecraft:deepslate_brick_wall", "minecraft:polished_deepslate", "minecraft:lantern"),
                List.of("minecraft:zombie", "minecraft:skeleton", "rottencreatures:swampy", "species:ghoul",
                        "legendarycreatures:corpse_eater", "quark:forgotten", "rottencreatures:undead_miner"),
                List.of("species:trooper", "rottencreatures:dead_beard"),
                List.of("rottencreatures:immortal", "minecraft:ravager"), 2,
                loot("minecraft:iron_ingot", 30, 2, 6), loot("minecraft:gold_ingot", 20, 2, 5),
                loot("minecraft:experience_bottle", 20, 2, 6), loot("minecraft:golden_apple", 8, 1, 1),
                loot("minecraft:diamond", 5, 1, 2), loot("botania:manasteel_ingot", 6, 1, 3),
                loot("oreganized:electrum_ingot", 6, 1, 3), loot("botania:manasteel_sword", 3, 1, 1),
                loot("oreganized:electrum_sword", 3, 1, 1), loot("rottencreatures:spear", 3, 1, 1)));
        // Chosen by band() from level 4 until level 8 is reached.
        t.bands.add(band(4, "Ossuaire",
                palette("minecraft:deepslate_tiles", "minecraft:cracked_deepslate_tiles", "minecraft:polished_blackstone_bricks",
                        "minecraft:polished_blackstone_brick_wall", "minecraft:cracked_deepslate_bricks", "minecraft:soul_lantern"),
                List.of("rottencreatures:mummy", "trials:bogged", "quark:wraith", "rottencreatures:burned",
                        "legendarycreatures:scorpion", "quark:forgotten", "minecraft:wither_skeleton"),
                List.of("rottencreatures:dead_beard", "species:trooper", "species:wicked"),
                List.of("species:bewereager", "rottencreatures:immortal", "minecraft:ravager"), 3,
                loot("minecraft:iron_ingot", 20, 3, 8), loot("minecraft:experience_bottle", 20, 3, 8),
                loot("minecraft:diamond", 10, 1, 2), loot("minecraft:emerald", 12, 2, 5),
                loot("minecraft:golden_apple", 8, 1, 2), loot("botania:manasteel_ingot", 6, 2, 4),
                loot("botania:elementium_ingot", 3, 1, 1), loot("minecraft:shield", 2, 1, 1),
                loot("species:werefang", 2, 1, 1), loot("relics:hunter_belt", 1, 1, 1),
                loot("relics:rage_glove", 1, 1, 1)));
        // Last band of this theme, so every level of 8 or more ends here.
        t.bands.add(band(8, "Catacombes maudites",
                palette("minecraft:polished_blackstone", "minecraft:chiseled_polished_blackstone", "minecraft:cracked_polished_blackstone_bricks",
                        "minecraft:polished_blackstone_brick_wall", "minecraft:gilded_blackstone", "minecraft:soul_lantern"),
                List.of("minecraft:wither_skeleton", "rottencreatures:burned", "species:wicked",
                        "legendarycreatures:hound", "rottencreatures:mummy", "trials:bogged"),
                List.of("species:quake", "rottencreatures:dead_beard", "minecraft:piglin_brute"),
                List.of("rottencreatures:immortal", "species:bewereager"), 3,
                loot("minecraft:experience_bottle", 20, 4, 10), loot("minecraft:diamond", 12, 1, 3),
                loot("minecraft:emerald", 12, 3, 6), loot("minecraft:golden_apple", 8, 1, 2),
                loot("botania:elementium_ingot", 4, 1, 2), loot("botania:elementium_sword", 3, 1, 1),
                loot("species:ricoshield", 2, 1, 1), loot("relics:reflection_necklace", 1, 1, 1),
                loot("relics:holy_locket", 1, 1, 1), loot("botania:dodge_ring", 1, 1, 1)));
        return t;
    }

    private static ArenaConfig.Theme abyss() {
        // Level offset 12, money base 80, 7 per level, capped at 800; its bands start at 0, 5 and
        // 10.
        ArenaConfig.Theme t = theme("Abime Sculk", 12, 80, 7, 800);
        // Neither the floor nor the accent id contains a matched substring, so this band keeps the
        // default brazier, rubble and glow.
        t.bands.add(band(0, "Ardoise sombre",
                palette("minecraft:deepslate_tiles", "minecraft:chiseled_deepslate", "minecraft:deepslate_bricks",
                        "minecraft:deepslate_tile_wall", "minecraft:polished_deepslate", "minecraft:soul_lantern"),
                List.of("minecraft:cave_spider", "legendarycreatures:scorpion", "legendarycreatures:mantis",
                        "rottencreatures:undead_miner", "species:ghoul", "quark:forgotten"),
                List.of("species:quake", "species:trooper"),
                List.of("species:cruncher", "species:mammutilation"), 2,
                loot("minecraft:echo_shard", 15, 1, 3), loot("minecraft:sculk_catalyst", 6, 1, 1),
                loot("minecraft:diamond", 15, 1, 3), loot("minecraft:experience_bottle", 20, 4, 10),
                loot("botania:manasteel_ingot", 8, 2, 4), loot("botania:elementium_ingot", 4, 1, 2),
                loot("botania:elementium_sword", 3, 1, 1), loot("oreganized:electrum_axe", 3, 1, 1),
                loot("relics:magma_walker", 1, 1, 1)));
        // The floor id contains "sculk", so palette() switches to the soul campfire, sculk vein
        // and ochre froglight.
        t.bands.add(band(5, "Sculk vivant",
                palette("minecraft:sculk", "minecraft:sculk_catalyst", "minecraft:deepslate_tiles",
                        "minecraft:deepslate_tile_wall", "minecraft:reinforced_deepslate", "minecraft:verdant_froglight"),
                List.of("legendarycreatures:mantis", "legendarycreatures:hound", "species:spectre",
                        "rottencreatures:frostbitten", "legendarycreatures:scorpion"),
                List.of("species:quake", "species:wicked", "minecraft:evoker"),
                List.of("species:mammutilation", "minecraft:warden"), 3,
                loot("minecraft:echo_shard", 12, 2, 4), loot("minecraft:diamond", 12, 2, 3),
                loot("minecraft:netherite_scrap", 3, 1, 1), loot("botania:elementium_ingot", 6, 1, 3),
                loot("species:spectralibur", 1, 1, 1), loot("species:crankbow", 2, 1, 1),
                loot("relics:arrow_quiver", 1, 1, 1), loot("relics:bastion_ring", 1, 1, 1),
                loot("botania:aura_ring", 1, 1, 1)));
        // No "sculk" in the floor id, but "reinforced" sends it down the same sculk branch.
        t.bands.add(band(10, "Coeur des Profondeurs",
                palette("minecraft:reinforced_deepslate", "minecraft:sculk_catalyst", "minecraft:polished_deepslate",
                        "minecraft:polished_deepslate_wall", "minecraft:deepslate_tiles", "minecraft:shroomlight"),
                List.of("species:spectre", "legendarycreatures:hound", "legendarycreatures:mantis",
                        "rottencreatures:glacial_hunter", "species:wicked"),
                List.of("species:cruncher", "species:quake", "minecraft:evoker"),
                List.of("minecraft:warden", "species:mammutilation", "species:bewereager"), 3,
                loot("minecraft:netherite_scrap", 4, 1, 2), loot("minecraft:diamond", 10, 2, 4),
                loot("botania:elementium_ingot", 8, 2, 4), loot("species:spectralibur", 1, 1, 1),
                loot("relics:shadow_glaive", 1, 1, 1), loot("relics:space_dissector", 1, 1, 1),
                loot("botania:odin_ring", 1, 1, 1)));
        return t;
    }

    private static ArenaConfig.Theme sanctum() {
        // Level offset 25, money base 150, 12 per level, capped at 1500; its bands start at 0, 6
        // and 12.
        ArenaConfig.Theme t = theme("Sanctuaire du Vide", 25, 150, 12, 1500);
        // The floor id contains "end_stone", so the End branch sets the soul campfire, amethyst
        // cluster and pearlescent froglight.
        t.bands.add(band(0, "Fleche de pierre",
                palette("minecraft:end_stone_bricks", "minecraft:purpur_block", "minecraft:end_stone_bricks",
                        "minecraft:end_stone_brick_wall", "minecraft:purpur_pillar", "minecraft:end_rod"),
                List.of("minecraft:enderman", "minecraft:endermite", "legendarycreatures:ender_wisp",
                        "species:spectre", "quark:wraith", "trials:breeze", "minecraft:phantom"),
                List.of("minecraft:evoker", "species:wicked", "minecraft:piglin_brute"),
                List.of("species:bewereager", "rottencreatures:immortal"), 2,
                loot("minecraft:diamond", 12, 2, 4), loot("minecraft:ender_pearl", 12, 2, 4),
                loot("minecraft:netherite_scrap", 4, 1, 1), loot("minecraft:shulker_shell", 4, 1, 2),
                loot("botania:elementium_ingot", 8, 2, 4), loot("botania:pixie_dust", 4, 1, 2),
                loot("relics:enders_hand", 1, 1, 1), loot("relics:magic_mirror", 1, 1, 1),
                loot("botania:thor_ring", 1, 1, 1)));
        // Matched to the End branch through "purpur" in the floor id.
        t.bands.add(band(6, "Purpur corrompu",
                palette("minecraft:purpur_block", "minecraft:crying_obsidian", "minecraft:obsidian",
                        "minecraft:end_stone_brick_wall", "minecraft:purpur_pillar", "minecraft:end_rod"),
                List.of("minecraft:enderman", "legendarycreatures:ender_wisp", "trials:breeze",
                        "species:spectre", "minecraft:wither_skeleton", "minecraft:blaze"),
                List.of("species:cruncher", "minecraft:evoker", "species:quake"),
                List.of("minecraft:warden", "species:mammutilation", "minecraft:ravager"), 3,
                loot("minecraft:diamond", 10, 2, 4), loot("minecraft:netherite_scrap", 5, 1, 2),
                loot("minecraft:shulker_shell", 5, 1, 2), loot("botania:pixie_dust", 5, 1, 3),
                loot("botania:dragonstone", 4, 1, 2), loot("species:spectralibur", 1, 1, 1),
                loot("relics:shadow_glaive", 1, 1, 1), loot("relics:midnight_robe", 1, 1, 1)));
        // Matched to the End branch through "obsidian" in the floor id; only the floor is tested
        // for this branch, so the accent plays no part.
        t.bands.add(band(12, "Trone du Vide",
                palette("minecraft:obsidian", "minecraft:crying_obsidian", "minecraft:purpur_block",
                        "minecraft:blackstone_wall", "minecraft:purpur_pillar", "minecraft:sea_lantern"),
                List.of("minecraft:enderman", "trials:breeze", "species:spectre", "minecraft:wither_skeleton",
                        "legendarycreatures:ender_wisp", "species:wicked"),
                List.of("species:cruncher", "minecraft:evoker"),
                List.of("minecraft:warden", "species:bewereager", "rottencreatures:immortal"), 3,
                loot("minecraft:netherite_scrap", 6, 1, 2), loot("minecraft:diamond", 10, 2, 4),
                loot("botania:dragonstone", 5, 1, 3), loot("botania:pixie_dust", 5, 2, 3),
                loot("minecraft:enchanted_golden_apple", 1, 1, 1), loot("relics:space_dissector", 1, 1, 1),
                loot("botania:loki_ring", 1, 1, 1), loot("relics:elytra_booster", 1, 1, 1)));
        return t;
    }

    /**
     * The returned theme has no bands yet; band() on it would throw until at least one is added.
     */
    private static ArenaConfig.Theme theme(String name, int offset, double base, double perLevel, double cap) {
        ArenaConfig.Theme t = new ArenaConfig.Theme();
        t.name = name;
        t.levelOffset = offset;
        t.moneyBase = base;
        t.moneyPerLevel = perLevel;
        t.moneyCap = cap;
        return t;
    }

    /**
     * The lists come in as List.of values, which cannot be modified, so each is copied into an
     * ArrayList that later code can change. The palette is stored as passed, not copied.
     */
    private static ArenaConfig.Band band(int minLevel, String style, ArenaConfig.Palette palette, List<String> mobs,
                                         List<String> miniBosses, List<String> bosses, int lootRolls,
                                         ArenaConfig.Loot... loot) {
        ArenaConfig.Band b = new ArenaConfig.Band();
        b.minLevel = minLevel;
        b.style = style;
        b.palette = palette;
        b.mobs = new ArrayList<>(mobs);
        b.miniBosses = new ArrayList<>(miniBosses);
        b.bosses = new ArrayList<>(bosses);
        b.lootRolls = lootRolls;
        // List.of throws on a null element, so every loot entry passed in must be non-null.
        b.loot = new ArrayList<>(List.of(loot));
        return b;
    }

    /**
     * Sets six of the ten block fields; hanging always keeps its default, and brazier, rubble and
     * glow change only in the branches below.
     */
    private static ArenaConfig.Palette palette(String floor, String accent, String wall, String wallTop,
                                               String pillar, String light) {
        ArenaConfig.Palette p = new ArenaConfig.Palette();
        p.floor = floor;
        p.floorAccent = accent;
        p.wall = wall;
        p.wallTop = wallTop;
        p.pillar = pillar;
        p.light = light;
        // Sculk and End-style floors get their own brazier, rubble and glow blocks.
        if (floor.contains("sculk") || floor.contains("reinforced") || accent.contains("sculk")) {
            p.brazier = "minecraft:soul_campfire";
            p.rubble = "minecraft:sculk_vein";
            p.glow = "minecraft:ochre_froglight";
        } else if (floor.contains("end_stone") || floor.contains("purpur") || floor.contains("obsidian")) {
            p.brazier = "minecraft:soul_campfire";
            p.rubble = "minecraft:amethyst_cluster";
            p.glow = "minecraft:pearlescent_froglight";
        }
        return p;
    }

    /**
     * Weights and the min and max counts are stored unchecked.
     */
    private static ArenaConfig.Loot loot(String item, int weight, int min, int max) {
        return new ArenaConfig.Loot(item, weight, min, max);
    }
}
