/*
 * Plain data holder for one dungeon theme: the tier range it covers, what unlocks it, keyed string
 * lists, mob and boss lists, chest and boss loot lines, particles and sounds, all as public
 * mutable fields with defaults.
 */
package fr.evbeno.events.dungeon.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ThemeDef {

    public String id = "";
    public String name = "";
    public String color = "§f";
    public int titleColor = 0xFFFFFF;
    public int minTier = 1;
    /** 0 = sans limite : le thème reste disponible pour les paliers élevés. */
    public int maxTier = 0;
    /** Progrès requis pour débloquer ce thème. */
    public String requiredAdvancement = "";
    public String lockHint = "";

    /**
     * LinkedHashMap keeps keys in insertion order; each key maps to a list of strings.
     */
    public Map<String, List<String>> palette = new LinkedHashMap<>();
    public List<String> mobs = new ArrayList<>();
    public List<String> minibosses = new ArrayList<>();
    public List<String> bosses = new ArrayList<>();
    public List<LootEntry> chestLoot = new ArrayList<>();
    public List<LootEntry> bossLoot = new ArrayList<>();
    public List<String> particles = new ArrayList<>();
    public List<String> ambientSounds = new ArrayList<>();
    public String music = "";
    public String minibossMusic = "";
    public String bossMusic = "";

    /**
     * True when tier is at least minTier and, unless maxTier is zero or negative, at most maxTier;
     * with minTier 3 and maxTier 0, tiers 3 and 50 both match and tier 2 does not.
     */
    public boolean contains(int tier) {
        return tier >= minTier && (maxTier <= 0 || tier <= maxTier);
    }

    public static class LootEntry {
        /** Id d'item. */
        public String item = "minecraft:air";
        public int min = 1;
        public int max = 1;
        public int weight = 10;
        /** Palier minimal pour ce loot. */
        public int minTier = 1;
        /** NBT optionnel de l'item. */
        public String nbt = "";

        public LootEntry() {
        }

        public LootEntry(String item, int min, int max, int weight, int minTier) {
            this.item = item;
            this.min = min;
            this.max = max;
            this.weight = weight;
            this.minTier = minTier;
        }
    }
}
