package fr.evbeno.events.raid;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.StringReader;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.item.BrokenModels;
import fr.evbeno.events.platform.FabricLoader;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The content of a raid: bosses, classes and their tuning, read from
 * <tt>raid.json</tt>.
 * <p>
 * Equipment is declared in standard SNBT, stored in the item's NBT.
 */
public final class RaidConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping()
            .create();

    /** Revision of the file's content. Older file: rewritten. */
    private static final int REVISION = 8;
    /**
     * A file without this key reads as 0, so it counts as older than REVISION and gets upgraded. A
     * value above REVISION is treated like the current one.
     */
    public int configRevision;

    /** Radius of the arena, in blocks. */
    public int arenaRadius = 38;
    /** Maximum duration of a fight, in minutes. */
    public int fightMinutes = 12;
    public int minFightMinutes = 3;
    public double aheadOfPace = 0.2;
    /** Maximum duration of Méga-Boss mode. */
    public int megaFightMinutes = 15;
    /** Length of a Méga stage. */
    public int megaStageMinutes = 2;
    /** Two bosses at once. */
    public boolean megaDuo = false;
    /** Health scale of a Méga boss. */
    public double megaHealthScale = 0.8;
    /** The same, for each boss of a duo. */
    public double megaDuoHealthScale = 0.7;
    /** Damage scale of the Méga bosses. */
    public double megaDamageScale = 1.25;
    /** Lives shared by the whole team, per stage. */
    public int megaLivesPerStage = 2;
    /** Pause between two Méga bosses, in seconds. */
    public int megaBreatherSeconds = 20;
    /** Ids of the kept bosses; empty means all of them. */
    public List<String> megaBosses = new ArrayList<>();
    /** Seconds of channelling for a revive. */
    public int reviveSeconds = 3;

    /** Team lives per round. */
    public int teamLives = 3;

    /** Players allowed per class. 0 or less: unlimited. */
    public int maxPerClass = 0;

    /** Seconds between two retargets of a boss. */
    public int retargetSeconds = 8;

    /** Seconds on the floor while waiting for a revive. */
    public int downedSeconds = 30;

    /** Seconds on the floor after which a player alone gets up. */
    public int aloneGetUpSeconds = 5;
    /** Points a revive earns the giver. */
    public int revivePoints = 50;
    /** Countdown before the fight starts, in seconds. */
    public int countdownSeconds = 10;
    public double healPoints = 1.0;

    /** Seconds before the boss enrages. */
    public int enrageSeconds = 120;
    /** Largest share of health a single hit can take. */
    public double maxHitShare = 0.35;
    /** Seconds without a hit before a boss starts regenerating. */
    public int regenDelaySeconds = 6;
    /** Health regenerated per second. */
    public double regenPerSecond = 1.0;

    /** Chance to drop a life orb. */
    public double orbEvery = 0.1;
    /** Number of life orbs. */
    public int orbCount = 2;
    /** Health an orb heals. */
    public double orbHeal = 8.0;
    /** Seconds before an unclaimed orb vanishes. */
    public int orbSeconds = 25;

    public List<String> healerKits = new ArrayList<>();
    public double healerFactor = 0.5;

    public double selfHealFactor = 0.35;
    /** Command roots a player in a raid may still use, without the slash. */
    public List<String> allowedCommands = new ArrayList<>(List.of(
            "raid", "defense", "msg", "tell", "w", "r", "me", "teammsg", "tm"));

    /**
     * Boss and kit lookups ignore case and return the first match, so a later entry with the same
     * id is never found.
     */
    public List<Boss> bosses = new ArrayList<>();
    public List<Kit> classes = new ArrayList<>();

    /** Equipment every player receives on top of their class. */
    public List<ItemSpec> common = new ArrayList<>();

    public List<String> skills = new ArrayList<>();

    /** Bonuses granted by the skills. */
    public List<Bonus> skillBonuses = new ArrayList<>();
    public Rewards rewards = new Rewards();

    /** The music settings of the raid. */
    public RaidMusic.Settings music = RaidMusic.Settings.raid();

    // region Data structures

    public static final class Boss {
        /** Stable identifier. */
        public String id;
        /** Registry id of the entity type. */
        public String entity;
        /** Displayed name. */
        public String name;
        /** Base health of the boss. */
        public double baseHealth;
        public double healthPerPlayer = 0.85;
        public double spawnHeight = 2.0;
        public String arena = "";
        /** Multiplier of the boss's outgoing damage. */
        public double damageScale = 1.0;
        public int summonCap = 4;
        /** Health added to each summoned creature, per player. */
        public double summonHealthPerPlayer = 0.15;
        /** Damage added to the summoned creatures, per player. */
        public double summonDamagePerPlayer = 0.03;
        /** Flat armour of the boss. -1 keeps its own. */
        public double armor = -1.0;
        /** Number of health bars of the boss. */
        public int phases = 1;
        /** Maximum height; 0 keeps the default. */
        public double maxHeight = 0;

        /**
         * Used when Gson reads the file, so keys absent from the JSON keep the defaults set on the
         * fields.
         */
        Boss() {}

        /**
         * Fields not passed here keep their declared defaults. The chained setters below adjust
         * them.
         */
        Boss(String id, String entity, String name, String arena, double baseHealth,
                double damageScale) {
            this.id = id;
            this.entity = entity;
            this.name = name;
            this.arena = arena;
            this.baseHealth = baseHealth;
            this.damageScale = damageScale;
        }

        /**
         * Returns this so defaults() can chain it after the constructor.
         */
        Boss armor(double armor) {
            this.armor = armor;
            return this;
        }

        Boss phases(int phases) {
            this.phases = phases;
            return this;
        }

        Boss maxHeight(double maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        Boss summons(int cap) {
            this.summonCap = cap;
            return this;
        }
    }

    /**
     * Looked up by id, ignoring case, through kit(). Accessories and the offhand are left empty by
     * the kit() helper and are set afterwards.
     */
    public static final class Kit {
        public String id;
        public String name;

        /** Short line describing the class's role. */
        public String role = "";

        public List<ItemSpec> items = new ArrayList<>();
        public ItemSpec head;
        public ItemSpec chest;
        public ItemSpec legs;
        public ItemSpec feet;
        public ItemSpec offhand;

        /** Accessories given with the kit. */
        public List<ItemSpec> accessories = new ArrayList<>();

        /** Permanent attribute bonuses of the class. */
        public List<Bonus> attributes = new ArrayList<>();
    }

    /** An attribute bonus bestowed by a class or a skill. */
    public static final class Bonus {
        /** Registry id of the attribute: {@code minecraft:generic.max_health}. */
        public String attribute;
        public double amount;
        /** {@code addition}, {@code multiply_base} or {@code multiply_total}. */
        public String operation = "addition";

        /**
         * Used by Gson. A missing operation stays "addition".
         */
        Bonus() {}

        Bonus(String attribute, double amount, String operation) {
            this.attribute = attribute;
            this.amount = amount;
            this.operation = operation;
        }
    }

    public static final class ItemSpec {
        public String id;
        public int count = 1;
        /** Raw SNBT content of the item tag. */
        public String nbt;

        /**
         * Used by Gson. A missing count stays 1.
         */
        ItemSpec() {}

        ItemSpec(String id, int count, String nbt) {
            this.id = id;
            this.count = count;
            this.nbt = nbt;
        }

        /** Builds the stack, or an empty one if the id is missing or unknown. */
        public ItemStack create() {
            // A missing id gives the same result as an unknown one, so a kit with gaps still hands
            // out its other items.
            if (id == null) {
                return ItemStack.f_41583_;
            }
            // The key can come back null. That case is handled as an item that is not installed.
            ResourceLocation key = ResourceLocation.m_135820_(BrokenModels.swap(id));
            Item item = key == null ? Items.f_41852_ : BuiltInRegistries.f_257033_.m_7745_(key);
            if (item == Items.f_41852_) {
                EvbenoEvents.LOGGER.warn("[EvbenoEvents] Raid kit item {} is not installed.", id);
                return ItemStack.f_41583_;
            }
            // Counts of 0 or less still give one item. For example, count -3 yields a stack of 1.
            ItemStack stack = new ItemStack(item, Math.max(1, count));
            // Blank SNBT is ignored. If parsing fails, the warning is logged and the plain item is
            // still returned without its tag.
            if (nbt != null && !nbt.isBlank()) {
                try {
                    CompoundTag tag = new TagParser(new StringReader(nbt)).m_129373_();
                    stack.m_41751_(tag);
                } catch (Exception e) {
                    EvbenoEvents.LOGGER.warn("[EvbenoEvents] Raid kit item {} has broken nbt: {}", id,
                            e.getMessage());
                }
            }
            return stack;
        }
    }

    public static final class Rewards {
        public List<String> win = new ArrayList<>();
        public List<String> top = new ArrayList<>();
        public List<String> participation = new ArrayList<>();
    }

    /** The boss by id, or null. */
    public Boss boss(String id) {
        for (Boss boss : bosses) {
            // Null entries and entries without an id are skipped. A null argument matches nothing,
            // so the result is null.
            if (boss != null && boss.id != null && boss.id.equalsIgnoreCase(id)) {
                return boss;
            }
        }
        return null;
    }

    /** The kit by id, or null. */
    public Kit kit(String id) {
        for (Kit kit : classes) {
            if (kit != null && kit.id != null && kit.id.equalsIgnoreCase(id)) {
                return kit;
            }
        }
        return null;
    }

    // endregion

    // region Persistance

    private static Path file() {
        // The file lives at <config dir>/recraftevents/raid.json.
        return FabricLoader.getInstance().getConfigDir().resolve("recraftevents")
                .resolve("raid.json");
    }

    /** Loads the file, creating it from the defaults if absent. */
    public static RaidConfig load() {
        Path path = file();
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                RaidConfig config = GSON.fromJson(reader, RaidConfig.class);
                // An empty file parses to null and falls through to the code below, which
                // overwrites it with the defaults.
                if (config != null) {
                    // Only an older revision triggers the full reset. A current file gets the
                    // missing default bosses added and nothing else.
                    if (config.configRevision < REVISION) {
                        upgrade(config, path);
                    } else {
                        // Les boss ajoutés par mise à jour du mod manquent dans
                        // un fichier édité: ils sont rajoutés sans rien toucher.
                        addMissingBosses(config, path);
                    }
                    // Returned even if the following save failed, so the values in memory can
                    // differ from the disk.
                    return config;
                }
            } catch (Exception e) {
                // A file that cannot be parsed is left on disk untouched, so it can be repaired.
                // The defaults are only used for this run.
                EvbenoEvents.LOGGER.error("[EvbenoEvents] raid.json could not be read, defaults used.", e);
                return defaults();
            }
        }
        RaidConfig config = defaults();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            // The defaults are still returned, so the raid can run without a writable config
            // directory.
            EvbenoEvents.LOGGER.error("[EvbenoEvents] raid.json could not be written.", e);
        }
        return config;
    }

    /**
     * Replaces the tuned values of an older file by the current defaults and
     * saves it.
     */
    private static void upgrade(RaidConfig old, Path path) {
        // Only the fields listed here are reset. Settings such as arenaRadius, rewards,
        // allowedCommands, music and the orb and revive values keep the file's values. Edits to
        // bosses and classes are lost.
        RaidConfig defaults = defaults();
        old.bosses = defaults.bosses;
        old.classes = defaults.classes;
        old.common = defaults.common;
        old.healerKits = defaults.healerKits;
        old.fightMinutes = defaults.fightMinutes;
        old.minFightMinutes = defaults.minFightMinutes;
        old.enrageSeconds = defaults.enrageSeconds;
        old.megaFightMinutes = defaults.megaFightMinutes;
        old.megaStageMinutes = defaults.megaStageMinutes;
        old.megaDuo = defaults.megaDuo;
        old.megaHealthScale = defaults.megaHealthScale;
        old.megaDuoHealthScale = defaults.megaDuoHealthScale;
        old.megaBreatherSeconds = defaults.megaBreatherSeconds;
        old.teamLives = defaults.teamLives;
        old.maxPerClass = defaults.maxPerClass;
        old.selfHealFactor = defaults.selfHealFactor;
        old.retargetSeconds = defaults.retargetSeconds;
        old.skills = defaults.skills;
        old.skillBonuses = defaults.skillBonuses;
        // Must be set before saving, otherwise every load would treat the file as old and reset it
        // again.
        old.configRevision = REVISION;
        save(path, old);
        EvbenoEvents.LOGGER.info(
                "[EvbenoEvents] raid.json bosses and classes replaced by the revision {} defaults.",
                REVISION);
    }

    /**
     * Does not create directories. It is only called on a path that was just read, so the folder
     * already exists.
     */
    private static void save(Path path, RaidConfig config) {
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(config, writer);
        } catch (IOException e) {
            EvbenoEvents.LOGGER.error("[EvbenoEvents] raid.json could not be written.", e);
        }
    }

    /**
     * Adds the default bosses that the file lacks. The ones that exist stay
     * untouched.
     */
    private static void addMissingBosses(RaidConfig old, Path path) {
        // Covers a file that sets "bosses" to null explicitly.
        if (old.bosses == null) {
            old.bosses = new ArrayList<>();
        }
        boolean added = false;
        // Matching is by id, ignoring case. If a default boss is renamed or removed in the file,
        // it comes back under its default id. Classes are not topped up this way.
        for (Boss boss : defaults().bosses) {
            if (old.boss(boss.id) == null) {
                old.bosses.add(boss);
                added = true;
            }
        }
        // An untouched file is not rewritten, so its layout stays as the user edited it.
        if (added) {
            save(path, old);
        }
    }

    // endregion

    // region Helpers

    private static ItemSpec item(String id) {
        return new ItemSpec(id, 1, null);
    }

    private static ItemSpec item(String id, int count) {
        return new ItemSpec(id, count, null);
    }

    /**
     * The armor array must have at least four entries (head, chest, legs, feet). armor() always
     * returns exactly four.
     */
    private static Kit kit(String id, String name, String role, String[] armor, ItemSpec... items) {
        Kit kit = new Kit();
        kit.id = id;
        kit.name = name;
        kit.role = role;
        kit.items.addAll(List.of(items));
        kit.head = item(armor[0]);
        kit.chest = item(armor[1]);
        kit.legs = item(armor[2]);
        kit.feet = item(armor[3]);
        return kit;
    }

    /** Helmet, chestplate, leggings, boots over one material. */
    private static String[] armor(String prefix) {
        // "minecraft:iron" becomes minecraft:iron_helmet, minecraft:iron_chestplate,
        // minecraft:iron_leggings and minecraft:iron_boots.
        return new String[] { prefix + "_helmet", prefix + "_chestplate", prefix + "_leggings",
                prefix + "_boots" };
    }

    // Attribute registry ids.
    private static final String ARMOR = "minecraft:generic.armor";
    private static final String HEALTH = "minecraft:generic.max_health";
    private static final String KNOCKBACK_RESISTANCE = "minecraft:generic.knockback_resistance";
    private static final String TOUGHNESS = "minecraft:generic.armor_toughness";
    private static final String SPEED = "minecraft:generic.movement_speed";

    private static Bonus add(String attribute, double amount) {
        return new Bonus(attribute, amount, "addition");
    }

    /**
     * The share is applied to the base value. For example, SPEED 0.10 adds 10% of the base
     * movement speed.
     */
    private static Bonus percent(String attribute, double share) {
        return new Bonus(attribute, share, "multiply_base");
    }

    /** Attaches attributes to a kit. */
    private static Kit stats(Kit kit, Bonus... bonus) {
        kit.attributes.addAll(List.of(bonus));
        return kit;
    }

    /**
     * The built-in bosses, classes and common equipment.
     */
    static RaidConfig defaults() {
        RaidConfig config = new RaidConfig();
        // Written with the current revision, so a freshly created file is not upgraded on the next
        // load.
        config.configRevision = REVISION;

        // Boss ids must stay stable: addMissingBosses compares them with the ids in existing
        // files, so a renamed id would be added again as a new boss.
        config.bosses.add(new Boss("immortal", "rottencreatures:immortal", "L'Immortel",
                "necropole", 1050, 0.40));
        config.bosses.add(new Boss("bewereager", "species:bewereager", "Le Garou",
                "necropole", 1000, 0.35));
        config.bosses.add(new Boss("dead_beard", "rottencreatures:dead_beard", "Barbe-Morte",
                "forge", 1000, 0.40));
        config.bosses.add(new Boss("evoker", "minecraft:evoker", "Grand Évocateur",
                "forge", 900, 0.50));
        config.bosses.add(new Boss("cruncher", "species:cruncher", "Le Croqueur",
                "jardin", 1050, 0.30));
        config.bosses.add(new Boss("mammutilation", "species:mammutilation", "Mammutilation",
                "abime", 1000, 0.30).maxHeight(3));
        config.bosses.add(new Boss("warden", "minecraft:warden", "Le Gardien", "abime", 1000,
                0.20).maxHeight(3));
        config.bosses.add(new Boss("ravager", "minecraft:ravager", "Ravageur", "colisee", 1000,
                0.35));

        final String DAMAGE_ATTRIBUTE = "minecraft:generic.attack_damage";

        Kit warrior = kit("guerrier", "Guerrier", "tank, encaisse et garde l'attention",
                armor("oreganized:electrum"), item("botania:manasteel_sword"));
        warrior.offhand = new ItemSpec("minecraft:shield", 1,
                "{Enchantments:[{id:\"minecraft:unbreaking\",lvl:3s}]}");
        config.classes.add(stats(warrior,
                add(HEALTH, 8), add(ARMOR, 4), add(TOUGHNESS, 2),
                add(DAMAGE_ATTRIBUTE, 3), add(KNOCKBACK_RESISTANCE, 0.30)));
        Kit paladin = kit("paladin", "Paladin",
                "corps à corps lourd, frappes en chute, aura sacrée qui soigne et brûle les morts-vivants",
                armor("botania:manasteel"),
                new ItemSpec("trials:mace", 1, "{Enchantments:[{id:\"trials:wind_burst\",lvl:1s}]}"),
                item("farmersdelight:iron_knife"), item("trials:wind_charge", 16));
        paladin.offhand = item("minecraft:shield");
        paladin.accessories.add(item("relics:holy_locket"));
        config.classes.add(stats(paladin,
                add(HEALTH, 6), add(ARMOR, 2), add(DAMAGE_ATTRIBUTE, 3)));
        Kit rogue = kit("voleur", "Voleur", "corps à corps rapide, esquive",
                armor("minecraft:chainmail"),
                item("botania:elementium_sword"), item("species:smoke_bomb", 4));
        rogue.accessories.add(item("botania:dodge_ring"));
        config.classes.add(stats(rogue, add(DAMAGE_ATTRIBUTE, 4), percent(SPEED, 0.10)));
        config.classes.add(stats(kit("archer", "Archer", "dégâts à distance soutenus",
                armor("minecraft:leather"),
                new ItemSpec("minecraft:bow", 1,
                        "{Enchantments:[{id:\"minecraft:infinity\",lvl:1s},"
                                + "{id:\"minecraft:power\",lvl:2s}]}"),
                item("minecraft:arrow", 64)), add(HEALTH, 2)));
        // Refers to the last kit added, the archer. It must stay directly after that add.
        config.classes.get(config.classes.size() - 1).accessories.add(item("relics:arrow_quiver"));

        Kit crossbow = kit("arbaletrier", "Arbalétrier", "gros tirs à distance, recharge lente",
                armor("minecraft:iron"),
                new ItemSpec("species:crankbow", 1,
                        "{Items:[{id:\"minecraft:arrow\",Count:64b}],"
                                + "Enchantments:[{id:\"minecraft:infinity\",lvl:1s}]}"),
                item("minecraft:arrow", 64));
        crossbow.accessories.add(item("relics:hunter_belt"));
        config.classes.add(stats(crossbow, add(HEALTH, 4), add(ARMOR, 1)));

        config.common.add(new ItemSpec("minecraft:cooked_beef", 32, null));
        config.common.add(new ItemSpec("minecraft:golden_apple", 3, null));
        // All three potions are in one stack and share this tag.
        config.common.add(new ItemSpec("minecraft:splash_potion", 3,
                "{Potion:\"minecraft:strong_healing\"}"));

        return config;
    }

    // endregion
}
