/*
 * Drives the recraftevent operator command through Session.run and checks its chat output and its
 * effects. The checks cover listing, the scheduler switch and its saved file, config reload,
 * starting and stopping an event, refusals, and the removal of tagged mobs. Tests that build
 * ground call AutoLand.lay first, and every test ends with AutoLand.clear.
 */
package fr.evbeno.events.auto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AutoCommandsTest {

    /**
     * Runs after each test so entities, blocks and Auto players added by one test do not leak into
     * the next.
     */
    @AfterEach
    void back() {
        AutoLand.clear();
    }

    @Test
    void listAutoNextAndReload() throws Exception {
        String out = Session.run("/recraftevent list", "/recraftevent auto off", "/recraftevent next");
        // Each listed event shows its id, two spaces, then its status; starfall reports its idle
        // state as "No star shower." instead of "idle".
        for (String id : new String[] {"meteor  idle", "rift  idle", "bounty  idle", "pinata  idle", "bloodmoon  idle",
                "starfall  No star shower."}) assertTrue(out.contains(id), out);
        assertTrue(out.contains("Automatic events off.") && out.contains("The scheduler is off."), out);
        // The switch is saved, so turning the scheduler off must also rewrite scheduler.json with
        // enabled false.
        assertTrue(Files.readString(AutoLand.config("scheduler.json")).contains("\"enabled\": false"));
        out = Session.run("/recraftevent auto on", "/recraftevent reload");
        assertTrue(out.contains("Automatic events on. Next draw in ") && out.contains("with at least 2 players."), out);
        assertTrue(out.contains("Event configs read again."), out);
        assertTrue(Files.readString(AutoLand.config("scheduler.json")).contains("\"enabled\": true"));
        // Switches the scheduler off again, so scheduler.json is left with enabled false after
        // this test.
        Session.run("/recraftevent auto off");
    }

    @Test
    void startStopStatusWithAndWithoutAPlayer() {
        String out = Session.run("/recraftevent starfall start Dev", "/recraftevent starfall status",
                "/recraftevent starfall start", "/recraftevent starfall stop", "/recraftevent starfall stop");
        // 600 s is the shower length, which matches the default durationSeconds written to
        // starfall.json.
        assertTrue(out.contains("starfall: Star shower, 600 s left, 0 landed"), out);
        assertTrue(out.contains("starfall is already running."), out);
        // A second stop on an idle shower does not fail; it only reports the idle status.
        assertTrue(out.contains("starfall: No star shower."), out);
        assertFalse(AutoEvents.byId("starfall").running());
        AutoLand.join("Auto1");
        // Auto1 is moved into the arena dimension, so each start aimed at him is refused with a
        // reason tied to where he stands. The meteor start names a player who does not exist, and
        // the list run at op level 1 is refused.
        out = Session.run("!as Auto1 !tp 0 64 0 recraftevents:arena", "/recraftevent rift start Auto1",
                "/recraftevent pinata start Auto1", "/recraftevent meteor start Nobody", "!op 1", "/recraftevent list");
        assertTrue(out.contains("rift: no player in the overworld"), out);
        assertTrue(out.contains("pinata: not inside an event dimension"), out);
        assertTrue(out.contains("No player was found"), out);
        assertTrue(out.contains("You do not have permission to use 'recraftevent'"), out);
    }

    @Test
    void missingConfigsAreWrittenWithDefaultsAndABrokenOneIsKept() throws Exception {
        // Each config file is mapped to a fragment that its freshly written default must contain.
        Map<String, String> defaults = Map.of("scheduler.json", "\"firstMinutes\": 25", "meteor.json", "\"warnSeconds\": 15",
                "rift.json", "\"waves\": 8", "bounty.json", "\"minutes\": 15", "pinata.json", "\"hits\": 30",
                "bloodmoon.json", "\"topMinKills\": 5", "starfall.json", "\"durationSeconds\": 600",
                "starmerchant.json", "\"name\": \"Rebox Tier 1\"");
        // Deletes every file, so the reloads that follow have to write all of them again from
        // defaults.
        defaults.keySet().forEach(file -> AutoLand.config(file, null));
        Session.run("/recraftevent reload", "/starfall reload");
        for (var d : defaults.entrySet())
            assertTrue(Files.readString(AutoLand.config(d.getKey())).contains(d.getValue()), d.getKey());
        // Writes a JSON file that stops mid-object; the reload must leave that text as it is
        // instead of overwriting it.
        AutoLand.config("meteor.json", "{ \"warnSeconds\": ");
        Session.run("/recraftevent reload");
        assertEquals("{ \"warnSeconds\": ", Files.readString(AutoLand.config("meteor.json")));
        // Deletes the broken file and reloads, so later tests read meteor defaults.
        AutoLand.config("meteor.json", null);
        Session.run("/recraftevent reload");
    }

    @Test
    void strayTaggedMobsAreDiscardedUnlessTheirEventRuns() {
        AutoLand.lay();
        String out = Session.run(
                "/summon minecraft:zombie 3 64 3 {Tags:[\"recraftevents.auto\",\"recraftevents.auto.rift\"]}",
                "/summon minecraft:husk 3 64 3 {Tags:[\"recraftevents.auto\",\"recraftevents.auto.nothing\"]}",
                "/summon minecraft:spider 3 64 3 {Tags:[\"recraftevents.auto.rift\"]}",
                "/recraftevent starfall start",
                "/summon minecraft:witch 3 64 3 {Tags:[\"recraftevents.auto\",\"recraftevents.auto.starfall\"]}",
                "!entities 8", "/recraftevent starfall stop");
        // The zombie carries the base tag plus the rift tag while rift is idle, and the husk names
        // an event that does not exist, so both are removed. The spider lacks the base tag, and
        // the witch belongs to the running starfall, so each of those stays.
        assertTrue(AutoLand.ids(out, "zombie").isEmpty() && AutoLand.ids(out, "husk").isEmpty(), out);
        assertEquals(1, AutoLand.ids(out, "spider").size(), out);
        assertEquals(1, AutoLand.ids(out, "witch").size(), out);
    }
}
