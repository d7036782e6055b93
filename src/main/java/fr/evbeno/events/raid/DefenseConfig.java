/*
 * Loads, upgrades and stores the defense raid settings, kept as a pretty-printed JSON file in the
 * loader's config directory. load parses the file with Gson and drops null waves and groups. It
 * then applies upgrades keyed by the stored wavesRevision and shopRevision, and writes the file
 * back after each change. defaults builds fifteen base waves through the group and boss helpers,
 * which scale the listed numbers, and megaWaves then derives thirty harder waves from them through
 * harder. The nested classes are mutable holders that Gson fills by field name, and Shop also
 * carries the factories and patch steps used for its entries.
 */
package fr.evbeno.events.raid;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.platform.FabricLoader;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class DefenseConfig {

    /**
     * Pretty printing keeps the file editable by hand. With HTML escaping off, characters such as
     * the apostrophes in the French stat names are written literally rather than as unicode
     * escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * A stored wavesRevision below this makes load migrate the older settings and replace both
     * wave lists with the current defaults.
     */
    private static final int WAVES_REVISION = 6;
    /**
     * A stored shopRevision below this makes load insert the shop entries added since, keeping the
     * entries already present.
     */
    private static final int SHOP_REVISION = 2;
    /**
     * Used both to build the wind charge ware and to detect, by exact id match, whether a saved
     * shop already has one.
     */
    private static final String WIND_CHARGE = "trials:wind_charge";

    public int arenaRadius = 40;
    public int countdownSeconds = 14;
    public RaidMusic.Settings music = RaidMusic.Settings.defense();
    public int pauseSeconds = 30;
    public int nexusHealth = 100;
    public double maxHitShare = 0.40;
    public double attackerDamageScale = 0.9;
    public int hitGapTicks = 8;
    public int nexusDamage = 2;
    public int bossNexusDamage = 3;
    public double crowdScale = 1.5;
    public double shockwaveAt = 0.1;
    public int shockwaveSafeRadius = 10;
    public int aggroRange = 18;
    public int nexusRegenPerWave = 5;
    public int killPoints = 25;
    public int bossKillPoints = 150;
    public int nexusPoints = 300;
    public int waveSizePlayers = 4;
    public double healthPerExtraPlayer = 0.15;
    public double damagePerExtraPlayer = 0.03;
    public double healthPerWave = 0.12;
    public double megaHealthPerWave = 0.15;
    /**
     * No initializer, so a file without this key reads as 0 and runs every migration step in load;
     * shopRevision behaves the same way.
     */
    public int wavesRevision;
    public int shopRevision;
    public int glowSeconds = 60;
    public double attackerMaxLift = 3.0;
    public int summonCap = 24;
    /**
     * Copying Map.of into a LinkedHashMap makes the map mutable and keeps its insertion order when
     * written.
     */
    public Map<String, Integer> summonLimits = new LinkedHashMap<>(Map.of(
            "rottencreatures:scarab", 4));
    /**
     * Starts empty; defaults fills waves with fifteen entries and megaWaves with thirty.
     */
    public List<Wave> waves = new ArrayList<>();
    public List<Wave> megaWaves = new ArrayList<>();
    public Shop shop = Shop.defaults();
    public RaidConfig.Rewards rewards = new RaidConfig.Rewards();

    /**
     * Each patch method checks for its entries before adding them, so running it again adds
     * nothing twice.
     */
    public static final class Shop {
        public int startCoins = 10;
        public int coinsPerKill = 3;
        public int coinsPerMiniBoss = 40;
        public int coinsPerWave = 15;
        public List<Stat> stats = new ArrayList<>();
        public List<Ware> wares = new ArrayList<>();

        /**
         * Shared by defaults and by the revision 5 step in load, which inserts it into saved shops
         * that lack an attack_speed stat.
         */
        static Stat attackSpeed() {
            return new Stat("attack_speed", "Vitesse d'attaque", "minecraft:golden_sword",
                    "+8 % de vitesse d'attaque", List.of("minecraft:generic.attack_speed"),
                    0.08, "multiply_base", 0, 8, 4, 6);
        }

        static Stat crit() {
            // No attribute is listed; the bonus sits in the separate crit field set below, 0.05
            // here.
            Stat stat = new Stat("crit", "Taux critique", "minecraft:amethyst_shard", "+5 % de chance de coup critique",
                    List.of(), 0, "addition", 0, 8, 4, 10);
            stat.crit = 0.05;
            return stat;
        }

        static Ware fireResistance() {
            return new Ware(new RaidConfig.ItemSpec("minecraft:potion", 1,
                    "{Potion:\"minecraft:long_fire_resistance\"}"), 6);
        }

        /**
         * Crit goes before the last stat, or at index 0 for an empty list, so on the old default
         * list it lands just before speed, as in defaults. Fire resistance goes at index 4, or at
         * the end of a shorter list, matching its slot in defaults. Any ware whose nbt text
         * contains fire_resistance counts as present.
         */
        void addRevisionOne() {
            if (this.stats.stream().noneMatch(stat -> "crit".equals(stat.id))) {
                this.stats.add(Math.max(0, this.stats.size() - 1), crit());
            }
            if (this.wares.stream().noneMatch(ware -> ware.item != null && ware.item.nbt != null
                    && ware.item.nbt.contains("fire_resistance"))) {
                this.wares.add(Math.min(4, this.wares.size()), fireResistance());
            }
        }

        /**
         * List order is the serialized order, and the patch methods insert by index relative to
         * it.
         */
        static Shop defaults() {
            Shop shop = new Shop();
            shop.stats.add(new Stat("melee", "Force", "minecraft:iron_sword",
                    "+1 de dégâts au corps à corps", List.of("minecraft:generic.attack_damage"),
                    1, "addition", 0, 8, 4, 10));
            shop.stats.add(new Stat("ranged", "Tir", "minecraft:bow",
                    "+1 de dégâts à distance", List.of("puffish_attributes:ranged_damage"),
                    1, "addition", 0, 8, 4, 10));
            shop.stats.add(new Stat("regen", "Régénération", "minecraft:glistering_melon_slice",
                    "+0,5 point de vie par seconde", List.of(), 0, "addition", 0.5, 10, 5, 6));
            shop.stats.add(new Stat("health", "Vitalité", "minecraft:red_dye",
                    "+4 points de vie maximum", List.of("minecraft:generic.max_health"),
                    4, "addition", 0, 8, 4, 10));
            shop.stats.add(new Stat("armor", "Armure", "minecraft:iron_chestplate",
                    "+2 points d'armure", List.of("minecraft:generic.armor"), 2, "addition", 0, 8, 4, 8));
            shop.stats.add(attackSpeed());
            shop.stats.add(crit());
            shop.stats.add(new Stat("speed", "Vitesse", "minecraft:feather",
                    "+5 % de vitesse de déplacement", List.of("minecraft:generic.movement_speed"),
                    0.05, "multiply_base", 0, 8, 4, 5));
            shop.wares.add(new Ware(new RaidConfig.ItemSpec("minecraft:splash_potion", 1,
                    "{Potion:\"minecraft:strong_healing\"}"), 6));
            shop.wares.add(new Ware(new RaidConfig.ItemSpec("minecraft:potion", 1,
                    "{Potion:\"minecraft:strong_regeneration\"}"), 10));
            shop.wares.add(new Ware(new RaidConfig.ItemSpec("minecraft:potion", 1,
                    "{Potion:\"minecraft:strong_strength\"}"), 12));
            shop.wares.add(new Ware(new RaidConfig.ItemSpec("minecraft:potion", 1,
                    "{Potion:\"minecraft:long_swiftness\"}"), 6));
            shop.wares.add(fireResistance());
            shop.wares.add(new Ware(new RaidConfig.ItemSpec("minecraft:golden_apple", 1, null), 12));
            shop.wares.add(new Ware(new RaidConfig.ItemSpec("minecraft:cooked_beef", 8, null), 2));
            shop.wares.add(new Ware(new RaidConfig.ItemSpec("minecraft:arrow", 32, null), 3));
            shop.wares.add(windCharges());
            return shop;
        }

        static Ware windCharges() {
            return new Ware(new RaidConfig.ItemSpec(WIND_CHARGE, 8, null), 4);
        }

        /**
         * Appends at the end only when no ware has exactly the WIND_CHARGE id; wares with a null
         * item are skipped by the check.
         */
        void addRevisionTwo() {
            if (this.wares.stream().noneMatch(ware -> ware.item != null && WIND_CHARGE.equals(ware.item.id))) {
                this.wares.add(windCharges());
            }
        }
    }

    /**
     * The no-arg constructor lets Gson build instances, so fields absent from the JSON keep their
     * initializers, such as operation "addition" and an empty attribute list.
     */
    public static final class Stat {
        public String id;
        public String name;
        public String icon;
        public String description;
        public List<String> attributes = new ArrayList<>();
        public double amount;
        public String operation = "addition";
        public double heal;
        public double crit;
        public int cost;
        public int costStep;
        public int max;

        Stat() {
        }

        Stat(String id, String name, String icon, String description, List<String> attributes,
                double amount, String operation, double heal, int cost, int costStep, int max) {
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.description = description;
            // Copying into an ArrayList keeps the list mutable even when callers pass List.of.
            this.attributes = new ArrayList<>(attributes);
            this.amount = amount;
            this.operation = operation;
            this.heal = heal;
            this.cost = cost;
            this.costStep = costStep;
            this.max = max;
        }
    }

    public static final class Ware {
        public RaidConfig.ItemSpec item;
        public int cost;

        Ware() {
        }

        Ware(RaidConfig.ItemSpec item, int cost) {
            this.item = item;
            this.cost = cost;
        }
    }

    /**
     * boss stays null for ordinary waves; megaWaves uses that to choose which base waves it
     * rotates.
     */
    public static final class Wave {
        public List<Group> groups = new ArrayList<>();
        public MiniBoss boss;
    }

    /**
     * Each group pairs an entity id with a fallback id. When absent from the JSON, damageScale
     * stays 1 and fallback stays empty.
     */
    public static final class Group {
        public String entity;
        public String fallback = "";
        public int count;
        public double perPlayer;
        public double health;
        public double damageScale = 1;

        Group() {
        }

        Group(String entity, String fallback, int count, double perPlayer) {
            this.entity = entity;
            this.fallback = fallback;
            this.count = count;
            this.perPlayer = perPlayer;
        }
    }

    /**
     * healthPerPlayer is not a constructor argument, so harder copies it separately.
     */
    public static final class MiniBoss {
        public String entity;
        public String fallback = "";
        public String name;
        public double health;
        public double healthPerPlayer = 0.5;
        public double damageScale = 1;

        MiniBoss() {
        }

        MiniBoss(String entity, String fallback, String name, double health, double damageScale) {
            this.entity = entity;
            this.fallback = fallback;
            this.name = name;
            this.health = health;
            this.damageScale = damageScale;
        }
    }

    private static Path file() {
        // Resolves to recraftevents/defense.json under the loader config directory; save creates
        // any missing folders.
        return FabricLoader.getInstance().getConfigDir().resolve("recraftevents").resolve("defense.json");
    }

    public static DefenseConfig load() {
        Path path = file();
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file. Keys absent from the JSON keep the field
                // initializers because DefenseConfig has a no-arg constructor.
                DefenseConfig config = GSON.fromJson(reader, DefenseConfig.class);
                if (config != null) {
                    // Runs before the emptiness check, so a wave list holding only nulls counts as
                    // empty and the file falls through to the defaults.
                    clean(config.waves);
                    clean(config.megaWaves);
                }
                if (config != null && config.waves != null && !config.waves.isEmpty()) {
                    // The steps below run in ascending order on one old file. For example,
                    // revision 3 with nexusDamage 2 and pauseSeconds 45: the first block caps
                    // nexusDamage to 1 and the pause becomes 40. harderRevisionSix then raises
                    // nexusDamage to max(1, 2) = 2, lowers the pause to min(40, 30) = 30, and
                    // maxHitShare ends at max(0.30, 0.40) = 0.40.
                    if (config.wavesRevision < WAVES_REVISION) {
                        // migrate settings written by older wave revisions, then replace the waves
                        if (config.wavesRevision < 5) {
                            config.maxHitShare = Math.min(config.maxHitShare, 0.30);
                            config.bossNexusDamage = Math.min(config.bossNexusDamage, 1);
                            config.nexusDamage = Math.min(config.nexusDamage, 1);
                        }
                        if (config.wavesRevision < 4 && config.pauseSeconds == 45) {
                            config.pauseSeconds = 40;
                        }
                        if (config.wavesRevision < 5) {
                            config.maxHitShare = 0.30;
                            config.aggroRange = 18;
                            config.attackerDamageScale = Math.max(config.attackerDamageScale, 0.7);
                            // The null check matters because a file may set shop to null. The stat
                            // is inserted before the last entry, as addRevisionOne does for crit.
                            if (config.shop != null
                                    && config.shop.stats.stream().noneMatch(stat -> "attack_speed".equals(stat.id))) {
                                config.shop.stats.add(Math.max(0, config.shop.stats.size() - 1), Shop.attackSpeed());
                            }
                        }
                        if (config.wavesRevision < 6) {
                            harderRevisionSix(config);
                        }
                        // Waves stored in the file are dropped here; only the settings adjusted
                        // above survive, and the file is rewritten at once.
                        DefenseConfig fresh = defaults();
                        config.waves = fresh.waves;
                        config.megaWaves = fresh.megaWaves;
                        config.wavesRevision = WAVES_REVISION;
                        save(path, config);
                        EvbenoEvents.LOGGER.info("[EvbenoEvents] defense.json waves replaced by the revision {} defaults.", WAVES_REVISION);
                    }
                    // After a migration megaWaves already holds the defaults, so this branch only
                    // fills them in for a current-revision file that lacks them.
                    if (config.megaWaves == null || config.megaWaves.isEmpty()) {
                        config.megaWaves = defaults().megaWaves;
                        save(path, config);
                    }
                    if (config.shopRevision < SHOP_REVISION) {
                        if (config.shop != null) {
                            // addRevisionTwo needs no guard, because any shopRevision below
                            // SHOP_REVISION is below 2. The revision is raised even when shop is
                            // null, so the patches are not retried on later loads.
                            if (config.shopRevision < 1) {
                                config.shop.addRevisionOne();
                            }
                            config.shop.addRevisionTwo();
                        }
                        config.shopRevision = SHOP_REVISION;
                        save(path, config);
                    }
                    return config;
                }
            } catch (Exception e) {
                EvbenoEvents.LOGGER.error("[EvbenoEvents] defense.json could not be read, defaults used.", e);
                return defaults();
            }
        }
        // Reached when the file is missing, parses to null or has no waves. Writing then replaces
        // such a file with the full defaults, including every other setting.
        DefenseConfig config = defaults();
        save(path, config);
        return config;
    }

    /** Moves each difficulty setting to the harder of the stored value and the default. */
    private static void harderRevisionSix(DefenseConfig config) {
        // A fresh instance supplies the field initializers as reference values. The harder
        // direction means higher damage, hit share, nexus damage and per-wave health scaling, and
        // lower hitGapTicks, nexus regen and pause. For example, an attackerDamageScale of 0.7
        // becomes max(0.7, 0.9) = 0.9.
        DefenseConfig fresh = new DefenseConfig();
        config.attackerDamageScale = Math.max(config.attackerDamageScale, fresh.attackerDamageScale);
        config.maxHitShare = Math.max(config.maxHitShare, fresh.maxHitShare);
        config.hitGapTicks = Math.min(config.hitGapTicks, fresh.hitGapTicks);
        config.nexusDamage = Math.max(config.nexusDamage, fresh.nexusDamage);
        config.bossNexusDamage = Math.max(config.bossNexusDamage, fresh.bossNexusDamage);
        config.nexusRegenPerWave = Math.min(config.nexusRegenPerWave, fresh.nexusRegenPerWave);
        config.healthPerWave = Math.max(config.healthPerWave, fresh.healthPerWave);
        config.megaHealthPerWave = Math.max(config.megaHealthPerWave, fresh.megaHealthPerWave);
        config.pauseSeconds = Math.min(config.pauseSeconds, fresh.pauseSeconds);
    }

    /**
     * Failures are logged, not thrown, so load still returns its in-memory config when the file
     * cannot be written.
     */
    private static void save(Path path, DefenseConfig config) {
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            EvbenoEvents.LOGGER.error("[EvbenoEvents] defense.json could not be written.", e);
        }
    }

    /**
     * A null groups list is replaced by an empty one so that harder and other loops over
     * wave.groups meet no null. A null boss is left alone, since it means no boss.
     */
    private static void clean(List<Wave> waves) {
        if (waves == null) {
            return;
        }
        waves.removeIf(Objects::isNull);
        for (Wave wave : waves) {
            if (wave.groups == null) {
                wave.groups = new ArrayList<>();
            }
            wave.groups.removeIf(Objects::isNull);
        }
    }

    /**
     * List.of rejects null elements, so every group argument must be non-null.
     */
    private static Wave wave(MiniBoss boss, Group... groups) {
        Wave wave = new Wave();
        wave.groups.addAll(List.of(groups));
        wave.boss = boss;
        return wave;
    }

    /** Thirty waves: the fifteen base waves with bigger crowds, then fifteen harder waves where every
     *  fifth replays a base boss wave with a stronger boss and the rest rotate the later boss-less waves. */
    private static List<Wave> megaWaves(List<Wave> base) {
        // Keeps the base waves from the sixth on that have no boss. For the default fifteen these
        // are waves 6, 7, 8, 9, 11, 12, 13 and 14, eight in all. base must hold at least fifteen
        // waves.
        List<Wave> hard = base.stream().skip(5).filter(wave -> wave.boss == null).toList();
        List<Wave> waves = new ArrayList<>();
        // Waves 1 to 15 copy base wave n with 25% larger crowds and the same damage and boss.
        // Waves 20, 25 and 30 replay base waves 5, 10 and 15 with boss health ×2.5, or ×3 for wave
        // 30. The rest index hard by (n - 16) mod its size, so n = 16 and n = 24 both use base
        // wave 6, and n = 21 uses hard[5], base wave 12.
        for (int n = 1; n <= 30; n++) {
            if (n <= 15) {
                Wave from = base.get(n - 1);
                waves.add(harder(from, 1.25, 1.0, from.boss, 1.0));
            } else if (n % 5 == 0) {
                Wave from = base.get(n - 16);
                waves.add(harder(from, 1.5, 1.15, from.boss, n == 30 ? 3.0 : 2.5));
            } else {
                waves.add(harder(hard.get((n - 16) % hard.size()), 1.5, 1.15, null, 1.0));
            }
        }
        return waves;
    }

    /**
     * Builds new Group and MiniBoss objects, so editing a mega wave never alters its base wave.
     * Counts round up: 5 × 1.25 = 6.25 gives 7. damageScale is rounded to two decimals and group
     * health is copied unchanged. The boss keeps its damageScale and only its health is
     * multiplied, for example 630 × 2.5 = 1575 for mega wave 20.
     */
    private static Wave harder(Wave from, double crowd, double damage, MiniBoss boss, double bossHealth) {
        Wave wave = new Wave();
        for (Group source : from.groups) {
            Group group = new Group(source.entity, source.fallback,
                    (int) Math.ceil(source.count * crowd), source.perPlayer * crowd);
            group.health = source.health;
            group.damageScale = Math.round(source.damageScale * damage * 100) / 100.0;
            wave.groups.add(group);
        }
        if (boss != null) {
            wave.boss = new MiniBoss(boss.entity, boss.fallback, boss.name,
                    boss.health * bossHealth, boss.damageScale);
            wave.boss.healthPerPlayer = boss.healthPerPlayer;
        }
        return wave;
    }

    /**
     * Worked example: count 3 gives ceil(4.5) = 5, perPlayer 0.34 gives 0.51, health 20 gives 60,
     * and damageScale 0.8 gives 1.36.
     */
    private static Group group(String entity, String fallback, int count, double perPlayer, double health,
            double damageScale) {
        // base values are scaled by fixed crowd, health and damage factors
        Group group = new Group(entity, fallback, (int) Math.ceil(count * 1.5), Math.round(perPlayer * 1.5 * 100) / 100.0);
        group.health = health * 3;
        group.damageScale = Math.round(damageScale * 1.7 * 100) / 100.0;
        return group;
    }

    private static MiniBoss boss(String entity, String fallback, String name, double health, double damageScale) {
        // Health 420 gives 630 and 1000 gives 1500; damageScale 0.8 gives 1.0 after rounding to
        // two decimals.
        return new MiniBoss(entity, fallback, name, health * 1.5, Math.round(damageScale * 1.25 * 100) / 100.0);
    }

    static DefenseConfig defaults() {
        DefenseConfig config = new DefenseConfig();
        // Stamping both current revisions keeps load from migrating a freshly written default
        // file.
        config.wavesRevision = WAVES_REVISION;
        config.shopRevision = SHOP_REVISION;
        // Short local names for vanilla ids, used mostly as fallbacks; some groups use one as both
        // entity and fallback, as in group(P, P, ...).
        String Z = "minecraft:zombie", S = "minecraft:skeleton", P = "minecraft:pillager",
                V = "minecraft:vindicator", C = "minecraft:creeper", E = "minecraft:evoker",
                H = "minecraft:husk", K = "minecraft:stray", PH = "minecraft:phantom",
                SP = "minecraft:spider", W = "minecraft:witch", RA = "minecraft:ravager";

        // Fifteen base waves follow. Only the fifth, tenth and fifteenth have mini bosses, and
        // these are the ones megaWaves replays as waves 20, 25 and 30.
        config.waves.add(wave(null,
                group("rottencreatures:swampy", Z, 3, 1, 20, 0.8),
                group("species:ghoul", H, 2, 1, 18, 0.8)));
        config.waves.add(wave(null,
                group("legendarycreatures:corpse_eater", Z, 2, 1, 20, 0.8),
                group("quark:forgotten", S, 2, 1, 18, 0.8),
                group("rottencreatures:undead_miner", Z, 2, 0.5, 16, 0.8)));
        config.waves.add(wave(null,
                group("rottencreatures:mummy", H, 4, 1, 20, 1.0),
                group("trials:bogged", S, 3, 1, 20, 1.0),
                group("legendarycreatures:scorpion", SP, 2, 0.5, 20, 1.0)));
        config.waves.add(wave(null,
                group("rottencreatures:burned", Z, 3, 1, 26, 1.0),
                group("rottencreatures:frostbitten", K, 3, 1, 22, 1.0),
                group(P, P, 2, 0.5, 20, 1.0)));
        config.waves.add(wave(boss("rottencreatures:dead_beard", V, "Barbe-Morte", 420, 1.0),
                group("rottencreatures:swampy", Z, 4, 1, 20, 1.0),
                group("quark:forgotten", S, 3, 1, 18, 1.0)));
        config.waves.add(wave(null,
                group("species:trooper", V, 3, 1, 30, 1.0),
                group("quark:wraith", PH, 3, 0.5, 22, 1.0),
                group(C, C, 2, 0.5, 20, 1.0)));
        config.waves.add(wave(null,
                group(V, V, 4, 1, 26, 1.0),
                group("legendarycreatures:mantis", SP, 3, 1, 22, 1.0),
                group("species:wicked", W, 1, 0.34, 30, 0.8)));
        config.waves.add(wave(null,
                group("rottencreatures:glacial_hunter", K, 4, 1, 30, 0.8),
                group("legendarycreatures:hound", SP, 2, 0.5, 26, 1.0),
                group("rottencreatures:mummy", H, 4, 1, 20, 1.0),
                group("windswept:chilled", K, 2, 0.5, 22, 1.0)));
        config.waves.add(wave(null,
                group(E, E, 1, 0.5, 26, 0.8),
                group("trials:bogged", S, 4, 1, 22, 1.0),
                group("species:quake", V, 2, 0.5, 34, 0.8),
                group("rottencreatures:zap", C, 2, 0.5, 20, 1.0)));
        config.waves.add(wave(boss("species:bewereager", RA, "Garou", 680, 0.9),
                group("species:trooper", V, 3, 1, 30, 1.0),
                group(P, P, 4, 1, 24, 1.0)));
        config.waves.add(wave(null,
                group("species:cruncher", RA, 1, 0.34, 70, 0.55),
                group("quark:wraith", PH, 4, 1, 22, 1.0),
                group("rottencreatures:burned", Z, 3, 1, 30, 0.8),
                group("trials:breeze", "minecraft:blaze", 2, 0.5, 20, 1.0)));
        config.waves.add(wave(null,
                group("rottencreatures:immortal", V, 1, 0.34, 60, 0.55),
                group("rottencreatures:glacial_hunter", K, 4, 1, 30, 0.8),
                group(V, V, 5, 1, 26, 1.0),
                group("minecraft:illusioner", E, 1, 0.5, 26, 1.0)));
        config.waves.add(wave(null,
                group("species:mammutilation", RA, 1, 0.34, 60, 0.55),
                group("species:wicked", W, 2, 0.5, 26, 0.8),
                group("species:quake", V, 4, 1, 34, 0.8),
                group("species:ghoul", H, 4, 1, 20, 1.0)));
        config.waves.add(wave(null,
                group("species:cruncher", RA, 1, 0.34, 80, 0.55),
                group("rottencreatures:dead_beard", V, 1, 0.34, 70, 0.55),
                group("legendarycreatures:corpse_eater", Z, 5, 1, 22, 1.0),
                group("legendarycreatures:scorpion", SP, 3, 1, 22, 1.0),
                group("rottencreatures:zap", C, 3, 0.5, 20, 1.0)));
        config.waves.add(wave(boss("rottencreatures:immortal", RA, "L'Immortel", 1000, 0.8),
                group("species:trooper", V, 4, 1, 30, 1.0),
                group("rottencreatures:glacial_hunter", S, 3, 1, 30, 0.8),
                group("species:wicked", W, 1, 0.5, 30, 0.8)));

        // Must run after every base wave is added, since megaWaves reads fifteen of them by index.
        config.megaWaves = megaWaves(config.waves);
        return config;
    }
}
