/*
 * Checks the files behind the dungeon system: the JSON config and theme list written under the
 * config directory, the one-time copy of a theme file from the older recraftdungeons folder, and
 * the NBT saved data holding each player's tier, used attempts and return point. The legacy test
 * writes an empty theme list in finally, reloads, and asserts that 7 themes are reported again.
 */
package fr.evbeno.events.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.platform.FabricLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

class DungeonConfigTest extends DungeonTestBase {

    @Test
    void configAndSevenDefaultThemesAreWrittenAndLegacyFilesCopiedOnce() throws IOException {
        Path config = FabricLoader.getInstance().getConfigDir();
        Path dir = config.resolve("recraftevents/dungeons");
        // The written config keeps a 40-minute time limit, and every one of the seven default
        // theme ids appears in themes.json.
        assertTrue(Files.readString(dir.resolve("config.json")).contains("\"timeLimitMinutes\": 40"));
        String themes = Files.readString(dir.resolve("themes.json"));
        for (String id : new String[] {"crypt", "prison", "nether", "abyss", "end", "otherside", "hasturian"}) {
            assertTrue(themes.contains("\"id\": \"" + id + "\""), id);
        }

        Path legacy = config.resolve("recraftdungeons/themes.json");
        Files.createDirectories(legacy.getParent());
        try {
            Files.writeString(legacy, "[{\"id\": \"old\", \"name\": \"Salle Ancienne\"}]");
            // With themes.json deleted, the next reload has no current file, so it copies the
            // legacy one and reports 1 theme.
            Files.delete(dir.resolve("themes.json"));
            String out = run("/donjon admin reload", "/donjon info");
            assertTrue(out.contains("Configuration rechargée (1 thèmes).") && out.contains("thème Salle Ancienne."), out);
            // Changing the legacy file afterwards has no effect: the copy already exists, so the
            // name stays Salle Ancienne.
            Files.writeString(legacy, "[{\"id\": \"old\", \"name\": \"Autre\"}]");
            out = run("/donjon admin reload", "/donjon info");
            assertTrue(out.contains("thème Salle Ancienne."), out);
        } finally {
            // Removes the legacy file and its folder so later reloads find nothing to copy.
            Files.delete(legacy);
            Files.delete(legacy.getParent());
            Files.writeString(dir.resolve("themes.json"), "[]");
            String out = run("/donjon admin reload");
            assertTrue(out.contains("Configuration rechargée (7 thèmes)."), out);
        }
    }

    @Test
    void savedDataKeepsTiersAttemptsAndReturnPoints() throws IOException {
        // A started run uses an attempt and records where Dev came from, so all three fields exist
        // when the server saves.
        run("/donjon admin settier Dev 2", "/donjon jouer", "!wait 5");
        server().save();
        // Reads recraftdungeons.dat from the world's data folder, where each player is keyed by
        // his UUID string under data.players.
        CompoundTag data = NbtIo.m_128937_(server().m_129843_(LevelResource.DATA).resolve("recraftdungeons.dat").toFile());
        CompoundTag dev = data.m_128469_("data").m_128469_("players").m_128469_(player("Dev").m_20148_().toString());
        assertEquals(2, dev.m_128451_("tier"));
        assertEquals(record("Dev").attemptsUsed, dev.m_128451_("aUsed"));
        assertTrue(dev.m_128451_("aUsed") > 0);
        assertEquals("minecraft:overworld", dev.m_128469_("return").m_128461_("dim"));
        // The return point keeps Dev's overworld position, at the y of 64 where these tests stand.
        assertEquals(64.0, dev.m_128469_("return").m_128459_("y"));
    }
}
