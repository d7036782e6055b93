/*
 * Holds the arena settings as public fields that Gson fills from JSON, behind one static instance
 * that get() returns and load() replaces. load() builds the path config/recraftevents/arenas.json,
 * copies an older recraftarenas.json there if the new file is absent, then parses the file. If
 * parsing fails, the file and the current settings are kept. If the file is missing, empty or
 * lists fewer than three arenas, the defaults are used and written back. Themes hold level bands,
 * and each band holds a palette, mob lists and weighted loot entries.
 */
package fr.evbeno.events.arena.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.events.arena.ArenaEvents;
import fr.evbeno.events.platform.FabricLoader;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Arena settings read from a JSON file. A missing file, or one with fewer than three arenas,
 * is replaced by the three default arenas.
 */
public final class ArenaConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Starts as a bare config with an empty arena list, so arena(index) throws until load() has
     * installed at least three arenas.
     */
    private static ArenaConfig instance = new ArenaConfig();

    public int attemptsPerDay = 3;
    public String resetZone = "Europe/Paris";
    public int maxPartySize = 4;
    public int unlockLevel = 10;

    public int wavesPerRun = 5;
    public int miniBossWave = 3;
    public int runTimeLimitSeconds = 900;
    public int intermissionTicks = 100;
    public boolean cinematics = true;

    public double healthPerLevel = 0.12;
    public double damagePerLevel = 0.06;
    public double partyBossHealthBonus = 0.35;
    public double healthPerExtraPlayer = 0.15;
    public int baseMobsPerWave = 4;
    public double mobsPerLevel = 0.35;
    public double waveHealthPerExtraPlayer = 0.30;
    public double damagePerExtraPlayer = 0.06;
    public int maxMobsPerWave = 22;
    public int maxBonusLootRolls = 3;

    /** Command run for the money reward; {@code %player%} and {@code %amount%} are filled in. */
    public String moneyCommand = "numismatics pay %player% %amount%";
    public String moneyMod = "numismatics";

    public List<Theme> arenas = new ArrayList<>();

    public static ArenaConfig get() {
        return instance;
    }

    /**
     * The index is not range-checked; ArrayList.get throws for anything outside 0 to size minus 1.
     */
    public Theme arena(int index) {
        return arenas.get(index);
    }

    public static void load() {
        Path config = FabricLoader.getInstance().getConfigDir();
        Path file = config.resolve("recraftevents").resolve("arenas.json");
        ArenaConfig loaded = null;
        try {
            Files.createDirectories(file.getParent());
            Path former = config.resolve("recraftarenas.json");
            // The older file is copied only when the new one is absent and is left in place; any
            // I/O failure here is logged and loading still goes on.
            if (!Files.exists(file) && Files.exists(former)) Files.copy(former, file);
        } catch (Exception e) { ArenaEvents.LOGGER.error("Could not prepare {}", file, e); }
        boolean broken = false;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // Gson creates the object through the no-arg constructor, so keys missing from the
                // JSON keep their initializer values; an empty file yields null.
                loaded = GSON.fromJson(reader, ArenaConfig.class);
            } catch (Exception e) {
                ArenaEvents.LOGGER.error("Invalid {}, keeping the file and the settings in use", file, e);
                broken = true;
            }
        }
        // An unreadable file is left untouched; the settings in use stay unless they are incomplete.
        if (broken) {
            // Before the first load, instance holds an empty list, so a broken file on the first
            // call installs the defaults in memory without writing them.
            if (instance == null || instance.arenas == null || instance.arenas.size() < 3) instance = DefaultArenas.create();
            return;
        }
        // A short arena list discards the whole file, e.g. two arenas with attemptsPerDay 5 are
        // rewritten as the three defaults with attemptsPerDay 3.
        if (loaded == null || loaded.arenas == null || loaded.arenas.size() < 3) {
            loaded = DefaultArenas.create();
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) { GSON.toJson(loaded, writer); }
            catch (Exception e) { ArenaEvents.LOGGER.error("Could not write {}", file, e); }
        }
        // A failed write still installs the defaults in memory.
        instance = loaded;
    }

    public static final class Theme {
        public String name = "";
        public int levelOffset;
        public double moneyBase;
        public double moneyPerLevel;
        public double moneyCap;
        public List<Band> bands = new ArrayList<>();

        /** The last band whose {@code minLevel} the level reaches, or the first band if none. */
        public Band band(int level) {
            // Throws if bands is empty. The scan keeps the last match in list order, so bands must
            // be sorted by ascending minLevel; with minLevels 0, 4 and 8, level 6 picks the band
            // at 4 and level 20 picks the band at 8.
            Band pick = bands.get(0);
            for (Band b : bands) if (level >= b.minLevel) pick = b;
            return pick;
        }
    }

    public static final class Band {
        public int minLevel;
        public String style = "";
        public Palette palette = new Palette();
        public List<String> mobs = new ArrayList<>();
        public List<String> miniBosses = new ArrayList<>();
        public List<String> bosses = new ArrayList<>();
        public int lootRolls = 2;
        public List<Loot> loot = new ArrayList<>();
    }

    /** Block ids used to dress the arena. */
    public static final class Palette {
        public String floor = "minecraft:stone_bricks";
        public String floorAccent = "minecraft:chiseled_stone_bricks";
        public String wall = "minecraft:stone_bricks";
        public String wallTop = "minecraft:stone_brick_wall";
        public String pillar = "minecraft:polished_andesite";
        public String light = "minecraft:lantern";
        public String hanging = "minecraft:chain";
        public String brazier = "minecraft:campfire";
        public String rubble = "minecraft:cobweb";
        public String glow = "minecraft:shroomlight";
    }

    public static final class Loot {
        public String item;
        public int weight;
        public int min;
        public int max;

        /**
         * Needed by Gson and by code that fills fields one at a time.
         */
        public Loot() { }
        public Loot(String item, int weight, int min, int max) {
            this.item = item;
            this.weight = weight;
            this.min = min;
            this.max = max;
        }
    }
}
