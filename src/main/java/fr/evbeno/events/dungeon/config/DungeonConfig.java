/*
 * Holds the dungeon settings and the theme list as static state, loaded from JSON in the config
 * directory's recraftevents/dungeons folder. load first copies config.json and themes.json from
 * the older recraftdungeons folder when only the old copy exists. It then reads each file with
 * Gson, writes defaults back where needed, and sorts the themes by minTier. general() and themes()
 * return the live objects held here, and themeFor searches that list, so load must run before
 * tiers are resolved.
 */
package fr.evbeno.events.dungeon.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.evbeno.events.dungeon.DungeonEvents;
import fr.evbeno.events.platform.FabricLoader;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class DungeonConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * The field initialisers are the defaults. Gson builds General through its no-arg constructor,
     * so keys missing from config.json keep these values, and the rewrite in load then adds them
     * to the file.
     */
    public static class General {
        public int attemptsPerDay = 3;
        public int maxTierGainsPerDay = 1;
        public String timeZone = "Europe/Paris";
        public int timeLimitMinutes = 40;
        public int inviteTimeoutSeconds = 120;
        public int buildBlocksPerTick = 8000;
        public double mobHealthPerTier = 0.12;
        public double mobDamagePerTier = 0.06;
        public double bossHealthPerTier = 0.08;
        public double partyHealthFactor = 0.45;
        public double partyCrowdHealthFactor = 0.40;
        public double partyDamageFactor = 0.08;
        public double eliteBaseChance = 0.08;
        public int exitDelaySeconds = 20;
        public int baseY = 80;
        public boolean cinematics = true;
        public String accentColor = "#E03C3C";
        public String textColor = "#B266FF";
        public String keyColor = "#FFFF55";
    }

    private static General general = new General();
    private static List<fr.evbeno.events.dungeon.config.ThemeDef> themes = new ArrayList<>();

    private DungeonConfig() {}

    public static General general() {
        return general;
    }

    public static List<fr.evbeno.events.dungeon.config.ThemeDef> themes() {
        return themes;
    }

    /**
     * Scans in list order, which load has sorted by minTier, and returns the first theme that
     * contains the tier. If none does, it returns the last theme, which has the highest minTier.
     * If the list is empty, get(-1) throws IndexOutOfBoundsException.
     */
    public static fr.evbeno.events.dungeon.config.ThemeDef themeFor(int tier) {
        for (fr.evbeno.events.dungeon.config.ThemeDef t : themes) {
            if (t.contains(tier)) {
                return t;
            }
        }
        return themes.get(themes.size() - 1);
    }

    public static void load() {
        var config = FabricLoader.getInstance().getConfigDir();
        Path dir = config.resolve("recraftevents").resolve("dungeons");
        try {
            Files.createDirectories(dir);
            // Copie les fichiers manquants depuis l'ancien dossier config/recraftdungeons/.
            for (String name : java.util.List.of("config.json", "themes.json")) {
                Path former = config.resolve("recraftdungeons").resolve(name);
                // Copies only when the new file is absent, so an existing file in the new folder
                // is never replaced.
                if (!Files.exists(dir.resolve(name)) && Files.exists(former)) {
                    Files.copy(former, dir.resolve(name));
                }
            }

            Path g = dir.resolve("config.json");
            if (Files.exists(g)) {
                try (Reader r = Files.newBufferedReader(g, StandardCharsets.UTF_8)) {
                    General loaded = GSON.fromJson(r, General.class);
                    // Gson returns null for an empty file, and in that case the previously held
                    // settings stay in place.
                    if (loaded != null) {
                        general = loaded;
                    }
                }
            }
            // The file is always rewritten, which normalises its formatting and adds any missing
            // keys.
            write(g, general);

            Path t = dir.resolve("themes.json");
            List<fr.evbeno.events.dungeon.config.ThemeDef> loaded = null;
            if (Files.exists(t)) {
                try (Reader r = Files.newBufferedReader(t, StandardCharsets.UTF_8)) {
                    loaded = GSON.fromJson(r, new TypeToken<List<fr.evbeno.events.dungeon.config.ThemeDef>>() {}.getType());
                }
            }
            // Defaults are written back only in this case; a non-empty themes.json is never
            // rewritten.
            if (loaded == null || loaded.isEmpty()) {
                loaded = DefaultThemes.create();
                write(t, loaded);
            }
            // Sorting in place needs a mutable list; Gson's ArrayList and DefaultThemes both
            // provide one.
            loaded.sort(Comparator.comparingInt(d -> d.minTier));
            themes = loaded;
        } catch (Exception e) {
            // If the failure happens after config.json was read, the new general stays in place.
            // Themes from an earlier load also survive a failed reload, and defaults are used only
            // when none are held.
            DungeonEvents.LOG.error("Cannot load config, using defaults", e);
            if (themes.isEmpty()) {
                themes = DefaultThemes.create();
            }
        }
    }

    private static void write(Path p, Object o) throws Exception {
        // newBufferedWriter truncates an existing file, so each call replaces the whole file in
        // UTF-8.
        try (Writer w = Files.newBufferedWriter(p, StandardCharsets.UTF_8)) {
            GSON.toJson(o, w);
        }
    }
}
