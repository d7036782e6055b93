/*
 * Exercises the carry export and import commands on arena progress. Export writes JSON under the
 * server's level resource path, at recraftevents/carry/<name>.json. Import raises the stored
 * values but never lowers them. Refusals cover bad names, a missing file, a wrong format number
 * and a player below the required op level. Each test deletes the files it wrote in a finally
 * block.
 */
package fr.evbeno.events.carry;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

class SeasonCarryTest {

    private static String run(String... lines) {
        return Session.run(lines);
    }

    private static Path carry(String name) {
        // Export and import read and write files at this path, and the tests build the same path
        // to check them.
        return Session.host().server().m_129843_(LevelResource.f_78182_)
                .resolve("recraftevents/carry/" + name + ".json");
    }

    @Test
    void exportWritesJsonAndImportOnlyRaises() throws Exception {
        String uuid = Session.host().server().m_6846_().m_11255_("Dev").m_20148_().toString();
        String out = run("/arena admin setlevel Dev 1 7", "/recraftevents carry export arenaCarry");
        assertTrue(out.contains("[Dev] chat: Progress written to " + carry("arenaCarry")), out);
        String json = Files.readString(carry("arenaCarry"));
        // The JSON keeps format 1 and keys players by UUID, with the 7 clears set above first in
        // the list.
        assertTrue(json.contains("\"format\": 1") && json.contains("\"" + uuid + "\": {\n      \"clears\": [\n        7,"), json);
        try {
            out = run("/arena admin setlevel Dev 1 2", "/recraftevents carry import arenaCarry", "/arena");
            assertTrue(out.contains("[Dev] chat: Imported "), out);
            // The 7 imported clears replace the lower 2, and the arena shows niveau 8, one above
            // the clear count.
            assertTrue(out.contains("[Dev] chat: Arène 1, Crypte des Damnes : niveau 8 "), out);
            // Values only go up: a higher clear count stays.
            out = run("/arena admin setlevel Dev 1 9", "/recraftevents carry import arenaCarry", "/arena");
            // Clears of 9 are higher than the file's 7, so import keeps 9, which shows as niveau
            // 10.
            assertTrue(out.contains("[Dev] chat: Arène 1, Crypte des Damnes : niveau 10 "), out);
        } finally {
            // Resets Dev's arena 1 clears even when an assertion failed.
            run("/arena admin setlevel Dev 1 0");
            Files.deleteIfExists(carry("arenaCarry"));
        }
    }

    @Test
    void badNamesMissingFileWrongFormatAndLowLevelAreRefused() throws Exception {
        // Creates the carry folder, so the wrong-format file can be written before any export has
        // made it.
        Files.createDirectories(carry("x").getParent());
        Files.writeString(carry("arenaFormat2"), "{\"format\": 2, \"arena\": {}}");
        try {
            // "a.b" reaches the name rule and is refused there. "my/file" fails earlier in command
            // parsing, because the argument stops at the slash. The export at op level 2 must not
            // write its file, and op 4 is restored within the same run.
            String out = run("/recraftevents carry export a.b", "/recraftevents carry export my/file",
                    "/recraftevents carry import arenaNone", "/recraftevents carry import arenaFormat2",
                    "!op 2", "/recraftevents carry export arenaLow", "!op 4");
            assertTrue(out.contains("[Dev] chat: Name must be letters, digits, _ or -."), out);
            assertTrue(out.contains("Expected whitespace to end one argument, but found trailing data"), out);
            assertTrue(out.contains("[Dev] chat: No file at " + carry("arenaNone")), out);
            assertTrue(out.contains("[Dev] chat: Unknown carry format, expected 1."), out);
            assertFalse(Files.exists(carry("arenaLow")));
            assertFalse(Files.exists(carry("a.b")));
        } finally {
            Files.deleteIfExists(carry("arenaFormat2"));
        }
    }
}
