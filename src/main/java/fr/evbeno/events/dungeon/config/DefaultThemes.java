/*
 * Builds the seven built-in dungeon themes as new ThemeDef objects. DungeonConfig.load writes them
 * to themes.json when that file is missing or parses to null or an empty list, and also uses them
 * when loading fails while no themes are held yet. create fills each theme through three helpers:
 * theme sets the scalar fields, l makes the mutable string lists for palette slots and mob pools,
 * and e builds one loot line. The themes are appended in ascending minTier order, with consecutive
 * three-tier spans starting at tier 1; the last theme starts at 19.
 */
package fr.evbeno.events.dungeon.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shipped dungeon themes, used when no theme list could be loaded. */
final class DefaultThemes {
    /**
     * The class has only static members and is never instantiated.
     */
    private DefaultThemes() {}

    /**
     * Each call returns a new list of new ThemeDef objects, so a caller can sort or edit the
     * result without affecting another call's data. Every theme follows the same order: the same
     * ten palette keys from floor to decor, then the mob, miniboss and boss pools, then chest loot
     * and boss loot. This assumes ThemeDef starts these collections non-null, since put and addAll
     * are called on them directly.
     */
    static List<ThemeDef> create() {
        // This is an ArrayList rather than a fixed List.of, because DungeonConfig.load sorts the
        // returned list in place.
        List<ThemeDef> list = new ArrayList<>();

        // The arguments follow theme's order: id, display name, section-sign colour code, packed
        // 0xRRGGBB value stored as titleColor, min and max tier, advancement id and lock hint.
        // This theme covers tiers 1 to 3. It passes empty strings for both advancement and hint,
        // where every later theme names a vanilla advancement and a French hint.
        ThemeDef crypt = theme("crypt", "Crypte Oubliée", "§7", 0xB8C4CC, 1, 3, "", "");
        // Each palette value is a list of block ids stored under a slot name. A slot such as floor
        // holds two candidate blocks here, while wall holds one.
        crypt.palette.put("floor", l("minecraft:deepslate_tiles", "minecraft:cobbled_deepslate"));
        crypt.palette.put("floorAlt", l("minecraft:cracked_deepslate_tiles", "minecraft:moss_block"));
        crypt.palette.put("wall", l("minecraft:deepslate_bricks"));
        crypt.palette.put("wallAlt", l("minecraft:cracked_deepslate_bricks", "minecraft:mossy_cobblestone"));
        crypt.palette.put("accent", l("minecraft:polished_deepslate"));
        crypt.palette.put("ceiling", l("minecraft:deepslate_tiles"));
        crypt.palette.put("pillar", l("minecraft:chiseled_deepslate"));
        // Block-state properties travel inside the id string in bracket syntax, as in hanging=true
        // here and lit and candles on the decor candle, so the code that reads these ids must
        // parse the brackets.
        crypt.palette.put("light", l("minecraft:soul_lantern[hanging=true]"));
        crypt.palette.put("door", l("minecraft:iron_bars"));
        crypt.palette.put("decor", l("minecraft:cobweb", "minecraft:decorated_pot", "minecraft:skeleton_skull", "minecraft:bone_block", "minecraft:candle[lit=true,candles=3]"));
        // The mob pools mix the vanilla namespace with ids from other namespaces. They are stored
        // as plain strings, and nothing in this file resolves them.
        crypt.mobs.addAll(l("species:ghoul", "rottencreatures:swampy", "quark:forgotten", "legendarycreatures:corpse_eater", "minecraft:zombie", "minecraft:skeleton"));
        crypt.minibosses.addAll(l("species:trooper"));
        crypt.bosses.addAll(l("rottencreatures:dead_beard", "minecraft:vindicator"));
        // Each loot line follows e's parameter order: item id, min count, max count, weight,
        // minimum tier. List.of builds a fixed list that addAll copies into chestLoot. Here the
        // golden apple carries 2 and the diamond carries 3 as their last argument, both inside
        // this theme's 1 to 3 span; every other line carries 1.
        crypt.chestLoot.addAll(List.of(
                e("minecraft:iron_ingot", 2, 6, 30, 1),
                e("minecraft:gold_ingot", 1, 4, 20, 1),
                e("minecraft:bread", 2, 5, 20, 1),
                e("minecraft:arrow", 8, 16, 15, 1),
                e("minecraft:experience_bottle", 1, 4, 15, 1),
                e("minecraft:golden_apple", 1, 1, 5, 2),
                e("botania:manasteel_ingot", 1, 2, 6, 1),
                e("oreganized:electrum_nugget", 2, 6, 6, 1),
                e("minecraft:diamond", 1, 1, 4, 3),
                e("minecraft:book", 1, 3, 10, 1)));
        // Boss loot uses the same five-field format, and every line in this table has 1 as its
        // last argument.
        crypt.bossLoot.addAll(List.of(
                e("minecraft:diamond", 1, 2, 20, 1),
                e("botania:manasteel_sword", 1, 1, 8, 1),
                e("oreganized:electrum_sword", 1, 1, 8, 1),
                e("rottencreatures:spear", 1, 1, 8, 1),
                e("oreganized:electrum_ingot", 1, 2, 10, 1),
                e("relics:leather_belt", 1, 1, 6, 1),
                e("minecraft:experience_bottle", 3, 8, 20, 1),
                e("minecraft:golden_apple", 1, 2, 10, 1)));
        list.add(crypt);

        // Tiers 4 to 6, gated by the vanilla story/smelt_iron advancement and paired with a French
        // lock hint.
        ThemeDef prison = theme("prison", "Prisons du Roi Déchu", "§2", 0x7FB069, 4, 6,
                "minecraft:story/smelt_iron", "Fonds du fer pour accéder aux Prisons.");
        prison.palette.put("floor", l("minecraft:spruce_planks", "minecraft:stone_bricks"));
        prison.palette.put("floorAlt", l("minecraft:mossy_stone_bricks", "minecraft:cracked_stone_bricks"));
        prison.palette.put("wall", l("minecraft:stone_bricks"));
        prison.palette.put("wallAlt", l("minecraft:mossy_stone_bricks", "minecraft:cracked_stone_bricks"));
        prison.palette.put("accent", l("minecraft:polished_andesite"));
        prison.palette.put("ceiling", l("minecraft:stone_bricks"));
        prison.palette.put("pillar", l("minecraft:dark_oak_log[axis=y]"));
        prison.palette.put("light", l("minecraft:lantern[hanging=true]"));
        prison.palette.put("door", l("minecraft:iron_bars"));
        prison.palette.put("decor", l("minecraft:chain", "minecraft:cobweb", "minecraft:barrel", "minecraft:chain"));
        prison.mobs.addAll(l("rottencreatures:undead_miner", "rottencreatures:zombie_lackey",
                "rottencreatures:skeleton_lackey", "species:ghoul", "minecraft:pillager", "minecraft:husk"));
        prison.minibosses.addAll(l("species:trooper", "minecraft:vindicator", "rottencreatures:dead_beard"));
        prison.bosses.addAll(l("rottencreatures:immortal", "minecraft:ravager"));
        // Every chest line here ends in 1; in the boss table below, only the enchanted golden
        // apple ends in 6, the top of this theme's span.
        prison.chestLoot.addAll(List.of(e("minecraft:iron_ingot", 3, 8, 25, 1),
                e("minecraft:gold_ingot", 2, 6, 20, 1),
                e("minecraft:diamond", 1, 2, 8, 1),
                e("minecraft:experience_bottle", 2, 5, 15, 1),
                e("minecraft:golden_apple", 1, 1, 8, 1),
                e("botania:manasteel_ingot", 1, 3, 6, 1),
                e("oreganized:electrum_ingot", 1, 2, 6, 1),
                e("minecraft:cooked_beef", 3, 8, 15, 1)));
        prison.bossLoot.addAll(List.of(e("minecraft:diamond", 2, 4, 20, 1),
                e("minecraft:shield", 1, 1, 6, 1),
                e("oreganized:electrum_machete", 1, 1, 6, 1),
                e("species:crankbow", 1, 1, 6, 1),
                e("relics:hunter_belt", 1, 1, 4, 1),
                e("relics:rage_glove", 1, 1, 4, 1),
                e("minecraft:experience_bottle", 4, 10, 20, 1),
                e("minecraft:enchanted_golden_apple", 1, 1, 1, 6)));
        list.add(prison);

        // Tiers 7 to 9, gated by the vanilla nether/root advancement.
        ThemeDef nether = theme("nether", "Forteresse Calcinée", "§c", 0xE0533A, 7, 9,
                "minecraft:nether/root", "Entre dans le Nether pour accéder à la Forteresse.");
        nether.palette.put("floor", l("minecraft:polished_blackstone_bricks"));
        nether.palette.put("floorAlt", l("minecraft:magma_block", "minecraft:cracked_polished_blackstone_bricks"));
        nether.palette.put("wall", l("minecraft:nether_bricks"));
        nether.palette.put("wallAlt", l("minecraft:red_nether_bricks", "minecraft:cracked_nether_bricks"));
        nether.palette.put("accent", l("minecraft:gilded_blackstone"));
        nether.palette.put("ceiling", l("minecraft:blackstone"));
        // Like the pillar slots of the other themes, this one fixes axis=y in the id so the
        // log-like block stands upright.
        nether.palette.put("pillar", l("minecraft:basalt[axis=y]"));
        nether.palette.put("light", l("minecraft:shroomlight"));
        nether.palette.put("door", l("minecraft:nether_brick_fence"));
        nether.palette.put("decor", l("minecraft:soul_campfire", "minecraft:wither_skeleton_skull", "minecraft:nether_wart_block", "minecraft:chain"));
        nether.mobs.addAll(l("minecraft:blaze", "minecraft:wither_skeleton", "rottencreatures:burned",
                "legendarycreatures:nether_wisp", "species:wicked", "minecraft:magma_cube"));
        nether.minibosses.addAll(l("minecraft:piglin_brute", "species:quake"));
        nether.bosses.addAll(l("rottencreatures:immortal", "species:bewereager"));
        // The ancient debris line carries 8 as its last argument, inside the 7 to 9 span; all the
        // other chest lines carry 1.
        nether.chestLoot.addAll(List.of(e("minecraft:gold_ingot", 4, 10, 25, 1),
                e("minecraft:quartz", 6, 16, 20, 1),
                e("minecraft:blaze_rod", 1, 4, 15, 1),
                e("minecraft:diamond", 1, 3, 10, 1),
                e("minecraft:ancient_debris", 1, 1, 3, 8),
                e("minecraft:experience_bottle", 3, 6, 15, 1),
                e("minecraft:magma_cream", 1, 3, 10, 1),
                e("minecraft:golden_apple", 1, 2, 8, 1)));
        // In this boss table, the elementium sword and blazing flask carry 8 and the magma walker
        // carries 9 as their last argument, while netherite scrap, diamonds, bottles and the
        // enchanted apple keep 1.
        nether.bossLoot.addAll(List.of(e("minecraft:netherite_scrap", 1, 1, 6, 1),
                e("minecraft:diamond", 2, 5, 20, 1),
                e("botania:elementium_sword", 1, 1, 4, 8),
                e("relics:blazing_flask", 1, 1, 2, 8),
                e("relics:magma_walker", 1, 1, 2, 9),
                e("minecraft:experience_bottle", 6, 12, 20, 1),
                e("minecraft:enchanted_golden_apple", 1, 1, 2, 1)));
        list.add(nether);

        // Tiers 10 to 12, gated by the vanilla nether/obtain_blaze_rod advancement.
        ThemeDef abyss = theme("abyss", "Abysse Glacée", "§b", 0x6FD3E8, 10, 12,
                "minecraft:nether/obtain_blaze_rod", "Obtiens une baguette de blaze pour accéder à l'Abysse.");
        abyss.palette.put("floor", l("minecraft:dark_prismarine"));
        abyss.palette.put("floorAlt", l("minecraft:packed_ice", "minecraft:blue_ice"));
        abyss.palette.put("wall", l("minecraft:prismarine_bricks"));
        abyss.palette.put("wallAlt", l("minecraft:prismarine", "minecraft:packed_ice"));
        abyss.palette.put("accent", l("minecraft:dark_prismarine"));
        abyss.palette.put("ceiling", l("minecraft:packed_ice"));
        abyss.palette.put("pillar", l("minecraft:blue_ice"));
        abyss.palette.put("light", l("minecraft:sea_lantern"));
        abyss.palette.put("door", l("minecraft:iron_bars"));
        abyss.palette.put("decor", l("minecraft:sea_pickle", "minecraft:snow_block", "minecraft:tube_coral_block", "minecraft:blue_orchid"));
        abyss.mobs.addAll(l("rottencreatures:frostbitten", "windswept:chilled", "minecraft:stray",
                "minecraft:drowned", "species:spectre", "rottencreatures:glacial_hunter"));
        abyss.minibosses.addAll(l("species:quake", "species:cruncher"));
        abyss.bosses.addAll(l("species:mammutilation", "minecraft:elder_guardian"));
        // Netherite scrap carries 11 and heart of the sea carries 10 as their last argument; the
        // other four chest lines carry 1.
        abyss.chestLoot.addAll(List.of(e("minecraft:diamond", 1, 3, 15, 1),
                e("minecraft:prismarine_crystals", 4, 10, 20, 1),
                e("minecraft:emerald", 2, 6, 15, 1),
                e("minecraft:experience_bottle", 4, 8, 15, 1),
                e("minecraft:netherite_scrap", 1, 1, 3, 11),
                e("minecraft:heart_of_the_sea", 1, 1, 4, 10)));
        // Only the aqua walker line carries a last argument above 1, namely 11, inside this
        // theme's 10 to 12 span.
        abyss.bossLoot.addAll(List.of(e("species:ricoshield", 1, 1, 4, 1),
                e("relics:aqua_walker", 1, 1, 3, 11),
                e("minecraft:netherite_scrap", 1, 2, 10, 1),
                e("minecraft:diamond", 3, 6, 20, 1),
                e("minecraft:experience_bottle", 8, 16, 20, 1),
                e("minecraft:enchanted_golden_apple", 1, 1, 3, 1)));
        list.add(abyss);

        // Tiers 13 to 15, gated by the vanilla end/root advancement.
        ThemeDef end = theme("end", "Citadelle du Néant", "§d", 0xC88BE8, 13, 15,
                "minecraft:end/root", "Atteins l'End pour accéder à la Citadelle.");
        end.palette.put("floor", l("minecraft:purpur_block"));
        end.palette.put("floorAlt", l("minecraft:end_stone_bricks", "minecraft:obsidian"));
        end.palette.put("wall", l("minecraft:end_stone_bricks"));
        // The same purpur_pillar id appears with axis=y for wallAlt and pillar but axis=x for
        // accent, so the bracketed state alone tells these slots apart.
        end.palette.put("wallAlt", l("minecraft:purpur_pillar[axis=y]", "minecraft:end_stone"));
        end.palette.put("accent", l("minecraft:purpur_pillar[axis=x]"));
        end.palette.put("ceiling", l("minecraft:obsidian"));
        end.palette.put("pillar", l("minecraft:purpur_pillar[axis=y]"));
        end.palette.put("light", l("minecraft:end_rod"));
        end.palette.put("door", l("minecraft:iron_bars"));
        end.palette.put("decor", l("minecraft:dragon_head", "minecraft:chorus_flower", "minecraft:end_rod", "minecraft:crying_obsidian"));
        end.mobs.addAll(l("minecraft:enderman", "minecraft:shulker", "legendarycreatures:ender_wisp", "trials:breeze", "minecraft:endermite"));
        end.minibosses.addAll(l("minecraft:evoker", "species:wicked"));
        end.bosses.addAll(l("species:bewereager", "species:cruncher"));
        end.chestLoot.addAll(List.of(e("minecraft:diamond", 2, 4, 15, 1),
                e("minecraft:ender_pearl", 2, 6, 20, 1),
                e("minecraft:shulker_shell", 1, 2, 6, 1),
                e("minecraft:experience_bottle", 5, 10, 15, 1),
                e("minecraft:netherite_scrap", 1, 2, 5, 1),
                e("minecraft:chorus_fruit", 3, 8, 15, 1)));
        // The netherite ingot carries 14 and the space dissector carries 15, inside the 13 to 15
        // span; the other boss lines carry 1.
        end.bossLoot.addAll(List.of(e("relics:enders_hand", 1, 1, 6, 1),
                e("minecraft:netherite_ingot", 1, 1, 4, 14),
                e("minecraft:netherite_scrap", 2, 3, 12, 1),
                e("relics:space_dissector", 1, 1, 2, 15),
                e("minecraft:experience_bottle", 10, 20, 20, 1),
                e("minecraft:enchanted_golden_apple", 1, 1, 4, 1)));
        list.add(end);

        // Tiers 16 to 18, gated by the vanilla end/kill_dragon advancement, which the following
        // theme reuses.
        ThemeDef otherside = theme("otherside", "Échos de l'Autre-Rive", "§3", 0x1E8A9A, 16, 18,
                "minecraft:end/kill_dragon", "Vaincs l'Ender Dragon pour accéder à l'Autre-Rive.");
        otherside.palette.put("floor", l("minecraft:deepslate_tiles"));
        otherside.palette.put("floorAlt", l("minecraft:sculk", "minecraft:sculk"));
        otherside.palette.put("wall", l("minecraft:deepslate_bricks"));
        otherside.palette.put("wallAlt", l("minecraft:sculk", "minecraft:cracked_deepslate_bricks"));
        otherside.palette.put("accent", l("minecraft:reinforced_deepslate"));
        otherside.palette.put("ceiling", l("minecraft:deepslate"));
        otherside.palette.put("pillar", l("minecraft:chiseled_deepslate"));
        otherside.palette.put("light", l("minecraft:soul_lantern[hanging=true]"));
        otherside.palette.put("door", l("minecraft:iron_bars"));
        otherside.palette.put("decor", l("minecraft:sculk_sensor", "minecraft:decorated_pot", "minecraft:candle[lit=true,candles=4]"));
        otherside.mobs.addAll(l("legendarycreatures:mantis", "legendarycreatures:hound", "species:spectre", "species:wicked", "minecraft:wither_skeleton"));
        otherside.minibosses.addAll(l("species:cruncher", "species:quake"));
        otherside.bosses.addAll(l("minecraft:warden", "species:mammutilation"));
        otherside.chestLoot.addAll(List.of(e("minecraft:echo_shard", 1, 3, 15, 1),
                e("minecraft:diamond", 2, 5, 15, 1),
                e("minecraft:netherite_scrap", 1, 2, 8, 1),
                e("minecraft:experience_bottle", 6, 12, 15, 1),
                e("botania:elementium_ingot", 1, 3, 10, 1)));
        // The odin ring carries 17 as its last argument; all other boss lines here carry 1.
        otherside.bossLoot.addAll(List.of(e("relics:shadow_glaive", 1, 1, 4, 1),
                e("minecraft:netherite_ingot", 1, 1, 8, 1),
                e("botania:odin_ring", 1, 1, 3, 17),
                e("minecraft:experience_bottle", 12, 24, 20, 1),
                e("minecraft:enchanted_golden_apple", 1, 1, 5, 1)));
        list.add(otherside);

        // This theme is the only one whose max tier argument, 0, is lower than its min of 19; how
        // that pair is read is decided by ThemeDef.contains. It shares end/kill_dragon with the
        // previous theme. DungeonConfig.themeFor returns the last theme of the sorted list for any
        // tier that no theme contains, and this theme sorts last because it has the highest
        // minTier.
        ThemeDef hastur = theme("hasturian", "Sanctuaire du Vide", "§e", 0xE8C547, 19, 0,
                "minecraft:end/kill_dragon", "Le Sanctuaire s'ouvre aux vainqueurs de l'Autre-Rive.");
        hastur.palette.put("floor", l("minecraft:end_stone_bricks"));
        hastur.palette.put("floorAlt", l("minecraft:moss_block", "minecraft:gilded_blackstone"));
        hastur.palette.put("wall", l("minecraft:yellow_terracotta"));
        hastur.palette.put("wallAlt", l("minecraft:gilded_blackstone", "minecraft:blackstone"));
        hastur.palette.put("accent", l("minecraft:gold_block"));
        hastur.palette.put("ceiling", l("minecraft:blackstone"));
        hastur.palette.put("pillar", l("minecraft:quartz_pillar[axis=y]"));
        hastur.palette.put("light", l("minecraft:ochre_froglight"));
        hastur.palette.put("door", l("minecraft:iron_bars"));
        hastur.palette.put("decor", l("minecraft:twisting_vines", "minecraft:lodestone", "minecraft:candle[lit=true,candles=4]"));
        hastur.mobs.addAll(l("species:spectre", "trials:breeze", "legendarycreatures:ender_wisp", "quark:wraith", "minecraft:wither_skeleton"));
        hastur.minibosses.addAll(l("minecraft:evoker", "species:cruncher"));
        hastur.bosses.addAll(l("minecraft:warden", "species:bewereager", "rottencreatures:immortal"));
        // Dragonstone carries 20 as its last argument, above this theme's min tier of 19; the
        // other chest lines carry 1.
        hastur.chestLoot.addAll(List.of(e("minecraft:netherite_scrap", 1, 3, 12, 1),
                e("minecraft:diamond", 3, 6, 15, 1),
                e("minecraft:experience_bottle", 8, 16, 15, 1),
                e("botania:dragonstone", 1, 2, 3, 20),
                e("minecraft:enchanted_golden_apple", 1, 1, 4, 1)));
        // The loki ring carries 22 and the elytra booster carries 25 as their last argument, again
        // above 19; the netherite ingot, bottles and enchanted apple carry 1.
        hastur.bossLoot.addAll(List.of(e("minecraft:netherite_ingot", 1, 2, 12, 1),
                e("botania:loki_ring", 1, 1, 2, 22),
                e("relics:elytra_booster", 1, 1, 2, 25),
                e("minecraft:experience_bottle", 16, 32, 20, 1),
                e("minecraft:enchanted_golden_apple", 1, 2, 6, 1)));
        list.add(hastur);

        // The list is already in ascending minTier order: 1, 4, 7, 10, 13, 16, 19.
        return list;
    }

    /**
     * Writes each argument straight into a ThemeDef field; color receives the section-sign code
     * and titleColor receives the packed rgb int. These direct field writes require the fields to
     * stay accessible from this package.
     */
    private static ThemeDef theme(String id, String name, String color, int rgb, int min, int max, String adv, String hint) {
        ThemeDef t = new ThemeDef();
        t.id = id;
        t.name = name;
        t.color = color;
        t.titleColor = rgb;
        t.minTier = min;
        t.maxTier = max;
        t.requiredAdvancement = adv;
        t.lockHint = hint;
        return t;
    }

    /**
     * Copies the varargs into a new ArrayList, because Arrays.asList alone is fixed-size and
     * backed by the array, so later additions would fail. palette stores this copy directly, while
     * the mob pools copy its elements through addAll. With no arguments, l returns an empty
     * mutable list.
     */
    private static List<String> l(String... s) {
        return new ArrayList<>(Arrays.asList(s));
    }

    /**
     * Passes its five arguments to the LootEntry constructor in the same order; it only keeps the
     * loot tables short.
     */
    private static ThemeDef.LootEntry e(String item, int min, int max, int weight, int minTier) {
        return new ThemeDef.LootEntry(item, min, max, weight, minTier);
    }
}
