/*
 * Exports and imports arena and dungeon progress through two operator commands, "recraftevents
 * carry export [name]" and "recraftevents carry import <name>". Both commands share a name check
 * and a file path under the world folder. Export turns both saved-data stores into one JSON tree
 * via snapshot and writes it with Gson. Import reads the file, checks the format number, then
 * merges with apply. The merge takes the larger of the stored and imported value for each field,
 * so importing an older file cannot lower anyone's progress.
 */
package fr.evbeno.events.carry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.arena.data.ArenaSavedData;
import fr.evbeno.events.dungeon.data.DungeonSavedData;
import fr.evbeno.events.platform.CommandRegistrationCallback;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Arena and dungeon progress as portable JSON files.
 *
 * <p>Files live under {@code <world>/recraftevents/carry/}.</p>
 */
public final class SeasonCarry {

    /** File shape version. */
    public static final int FORMAT = 1;

    /**
     * One pretty-printing Gson instance shared by every export, so written files are indented for
     * hand editing.
     */
    private static final Gson GSON =
            new GsonBuilder().setPrettyPrinting().create();

    private SeasonCarry() {
    }

    /** Wires the commands into the registration hook. */
    public static void register() {
        // Only the dispatcher is used; the registry and environment arguments of the hook are
        // ignored.
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) -> commands(dispatcher));
    }

    private static void commands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Export works with or without a name, and without one the file is named "export"; import
        // has no bare form, so a name is always needed. StringArgumentType.word() also accepts '.'
        // and '+', so a name like "a.b" parses here but is then refused by validName.
        dispatcher.register(Commands.m_82127_("recraftevents").requires(source -> source.m_6761_(3))
                .then(Commands.m_82127_("carry")
                        .then(Commands.m_82127_("export")
                                .executes(context -> export(context, "export"))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(context -> export(context, StringArgumentType.getString(context, "name")))))
                        .then(Commands.m_82127_("import")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(context -> load(context, StringArgumentType.getString(context, "name")))))));
    }

    /**
     * Builds the file path from the directory the server gives for this LevelResource, plus
     * recraftevents/carry/<name>.json. For example, the name "s1" maps to
     * .../recraftevents/carry/s1.json.
     */
    private static Path file(MinecraftServer server, String name) {
        return server.m_129843_(LevelResource.f_78182_).resolve("recraftevents").resolve("carry")
                .resolve(name + ".json");
    }

    /**
     * The whole name must match, with 1 to 64 characters from letters, digits, '_' and '-'. This
     * rejects "../x" and an empty name, so the file always sits directly in the carry folder.
     */
    private static boolean validName(String name) {
        return name.matches("[A-Za-z0-9_-]{1,64}");
    }

    /**
     * Returns 1 on success and 0 on a bad name or an I/O error. An exception thrown by snapshot
     * itself is not an IOException, so it is not caught here.
     */
    private static int export(CommandContext<CommandSourceStack> context, String name) {
        CommandSourceStack source = context.getSource();
        if (!validName(name)) {
            source.m_81352_(Component.m_237113_("Name must be letters, digits, _ or -."));
            return 0;
        }
        Path path = file(source.m_81377_(), name);
        try {
            // Needed on the first export, when the carry folder does not exist yet; it does
            // nothing if the folder is already there.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(snapshot(source.m_81377_()), writer);
            }
        } catch (IOException error) {
            EvbenoEvents.LOGGER.error("[EvbenoEvents] Carry export to {} failed.", path, error);
            source.m_81352_(Component.m_237113_("Export failed, see the server log."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Progress written to " + path), true);
        return 1;
    }

    /**
     * The checks run in order: name, file existence, JSON parse, then format. Only then is
     * anything merged, so a rejected file leaves the saved data untouched.
     */
    private static int load(CommandContext<CommandSourceStack> context, String name) {
        CommandSourceStack source = context.getSource();
        if (!validName(name)) {
            source.m_81352_(Component.m_237113_("Name must be letters, digits, _ or -."));
            return 0;
        }
        Path path = file(source.m_81377_(), name);
        if (!Files.exists(path)) {
            source.m_81352_(Component.m_237113_("No file at " + path));
            return 0;
        }
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // getAsJsonObject throws when the top level is not a JSON object. The broad catch
            // below handles that case as well as syntax errors.
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception error) {
            EvbenoEvents.LOGGER.error("[EvbenoEvents] Carry file {} could not be read.", path, error);
            source.m_81352_(Component.m_237113_("The file does not read as carry JSON."));
            return 0;
        }
        // A missing format field is rejected, and so is any number other than FORMAT.
        if (!root.has("format") || root.get("format").getAsInt() != FORMAT) {
            source.m_81352_(Component.m_237113_("Unknown carry format, expected " + FORMAT + "."));
            return 0;
        }
        int[] counts = apply(source.m_81377_(), root);
        source.m_288197_(() -> Component.m_237113_(
                "Imported " + counts[0] + " arena and " + counts[1] + " dungeon records"
                        + ", " + counts[2] + " skipped."), true);
        // The command result counts merged records only. With 3 arena, 2 dungeon and 1 skipped
        // entry it is 5, and a file whose entries are all skipped returns 0.
        return counts[0] + counts[1];
    }

    /** The whole progress as a JSON object. */
    static JsonObject snapshot(MinecraftServer server) {
        // Produces
        // {"format":1,"arena":{uuid:{"clears":[...]}},"dungeon":{uuid:{"tier","clears","best"}}},
        // with UUID strings as keys so that uuid() can parse them back on import.
        JsonObject root = new JsonObject();
        root.addProperty("format", FORMAT);

        JsonObject arena = new JsonObject();
        ArenaSavedData.get(server).all().forEach((player, record) -> {
            JsonObject entry = new JsonObject();
            JsonArray clears = new JsonArray();
            for (int clear : record.clears) {
                clears.add(clear);
            }
            entry.add("clears", clears);
            arena.add(player.toString(), entry);
        });
        root.add("arena", arena);

        JsonObject dungeon = new JsonObject();
        DungeonSavedData.get(server).all().forEach((player, record) -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("tier", record.tier);
            entry.addProperty("clears", record.clears);
            // The dungeon bestTier field is written under the key "best", and apply reads it back
            // under that same key.
            entry.addProperty("best", record.bestTier);
            dungeon.add(player.toString(), entry);
        });
        root.add("dungeon", dungeon);

        return root;
    }

    /** Imports never go backwards: {@code { arena, dungeon, skipped }}. */
    static int[] apply(MinecraftServer server, JsonObject root) {
        // Each entry adds to exactly one of the three counters, returned in the order arena,
        // dungeon, skipped.
        int arena = 0;
        int dungeon = 0;
        int skipped = 0;
        if (root.has("arena")) {
            ArenaSavedData data = ArenaSavedData.get(server);
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("arena").entrySet()) {
                UUID player = uuid(entry.getKey());
                // An entry is skipped when its key is not a UUID or its value is not an object;
                // the rest of the file still imports.
                if (player == null || !entry.getValue().isJsonObject()) {
                    skipped++;
                    continue;
                }
                JsonArray clears = entry.getValue().getAsJsonObject().getAsJsonArray("clears");
                // The record is mutated in place, so the merge below writes straight into the
                // saved data.
                ArenaSavedData.PlayerRecord record = data.player(player);
                // The loop stops at the shorter of the two arrays. For a stored [4,1] and a file
                // [3,0,5], the result is [4,1] and the third file value is ignored. A missing
                // "clears" array skips the loop, yet the player is still counted as imported.
                for (int index = 0; clears != null && index < Math.min(clears.size(), record.clears.length); index++) {
                    // Negative file values are clamped to 0 before the max, so they can never
                    // replace a stored value.
                    record.clears[index] = Math.max(record.clears[index], Math.max(0, clears.get(index).getAsInt()));
                }
                arena++;
            }
            // Called once after the whole arena section, whenever that section exists, even if
            // every entry was skipped.
            data.m_77762_();
        }
        if (root.has("dungeon")) {
            DungeonSavedData data = DungeonSavedData.get(server);
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("dungeon").entrySet()) {
                UUID player = uuid(entry.getKey());
                if (player == null || !entry.getValue().isJsonObject()) {
                    skipped++;
                    continue;
                }
                JsonObject value = entry.getValue().getAsJsonObject();
                DungeonSavedData.PlayerRecord record = data.player(player);
                // The imported tier is floored at 1. A missing tier reads as 0 and becomes 1, and
                // a stored 3 against a file 2 stays 3.
                record.tier = Math.max(record.tier, Math.max(1, intOf(value, "tier")));
                record.clears = Math.max(record.clears, intOf(value, "clears"));
                record.bestTier = Math.max(record.bestTier, intOf(value, "best"));
                dungeon++;
            }
            data.m_77762_();
        }
        return new int[] { arena, dungeon, skipped };
    }

    /**
     * A missing key and a negative value both read as 0, which the max merge then ignores. A value
     * that is not a number is not caught here.
     */
    private static int intOf(JsonObject object, String key) {
        return object.has(key) ? Math.max(0, object.get(key).getAsInt()) : 0;
    }

    /**
     * Returns null instead of throwing for text that is not a UUID, which apply counts as skipped.
     */
    private static UUID uuid(String text) {
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException error) {
            return null;
        }
    }
}
