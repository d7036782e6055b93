/*
 * Starts each automatic event with its operator command on the grass floor laid by AutoLand.lay.
 * The tests advance time with !wait, which counts ticks at 20 per second, so "!wait 1200" is one
 * minute. Each test shapes an event by writing its JSON config and reloading, then reads the
 * French chat lines and the status line. Afterwards every event is stopped, its config is deleted
 * and reloaded back to defaults, and the land is cleared.
 */
package fr.evbeno.events.auto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each automatic event run by its operator command, on a grass floor laid with /fill. */
class AutoEventsRunTest {

    /**
     * Config files that the tests overwrite; back() deletes each of them after every test.
     */
    private static final String[] FILES = {"meteor.json", "rift.json", "bounty.json", "pinata.json", "bloodmoon.json"};

    @BeforeEach
    void land() {
        AutoLand.lay();
    }

    @AfterEach
    void back() {
        // Stops every event first, so the reload and the clearing below do not run while an event
        // still spawns mobs or keeps timers.
        for (String id : new String[] {"meteor", "rift", "bounty", "pinata", "bloodmoon"})
            Session.run("/recraftevent " + id + " stop");
        for (String file : FILES) AutoLand.config(file, null);
        Session.run("/recraftevent reload");
        AutoLand.clear();
    }

    /**
     * Fails the test with the whole output when the pattern is absent, and otherwise returns the
     * matcher already placed on its first match, ready for group().
     */
    private static Matcher find(String regex, String out) {
        Matcher m = Pattern.compile(regex).matcher(out);
        assertTrue(m.find(), out);
        return m;
    }

    /**
     * Lists the entities and attacks the first one whose line carries the tag. The attack output
     * is returned, since reward messages are printed when the kill happens.
     */
    private static String kill(String tag) {
        List<Integer> ids = AutoLand.ids(Session.run("!entities 100"), tag);
        assertFalse(ids.isEmpty(), tag);
        return Session.run("!attack " + ids.get(0));
    }

    @Test
    void meteorWarnsThenCrashesIntoACraterWithAnOreCore() {
        // 300 ticks is 15 s, which covers the default warnSeconds of 15, so the warning and the
        // impact both appear in this output.
        String out = Session.run("/recraftevent meteor start Dev", "!wait 300");
        assertTrue(out.contains("Un météore fonce vers") && out.contains("Impact dans 15 secondes"), out);
        assertTrue(out.contains("[Dev] payload recraftevents:event_fx"), out);
        Matcher m = find("s'est écrasé en (-?\\d+) (-?\\d+) (-?\\d+)\\. Son cœur renferme (\\d+) minerais", out);
        int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2)), z = Integer.parseInt(m.group(3));
        // The box spans 8 blocks each way horizontally, 12 below the impact and 6 above it, so it
        // covers the crater and its core.
        int ores = 0;   // the core's ore blocks, in and under the crater
        for (int dx = -8; dx <= 8; dx++)
            for (int dy = -12; dy <= 6; dy++)
                for (int dz = -8; dz <= 8; dz++) {
                    var block = AutoLand.overworld().m_8055_(new BlockPos(x + dx, y + dy, z + dz)).m_60734_();
                    // Counts block ids such as iron_ore or deepslate_iron_ore: "(.*_)?" takes the
                    // "deepslate_iron_" prefix and "ore" ends the id. An id like "score" has no
                    // underscore before "ore", so it is not counted.
                    if (BuiltInRegistries.f_256975_.m_7981_(block).m_135815_().matches("(.*_)?ore(_.*)?")) ores++;
                }
        assertTrue(ores > 0 && ores == Integer.parseInt(m.group(4)), ores + " " + out);
        assertTrue(Session.run("/recraftevent meteor status").contains("meteor: crater smoking, " + m.group(4) + " ore blocks"));
        // After one more minute the crater is idle again. At 1000 64 1000 Dev stands far outside
        // the floor laid from -64 to 64, so the meteor finds no spot to land.
        out = Session.run("!wait 1200", "/recraftevent meteor status", "!tp 1000 64 1000", "/recraftevent meteor start Dev");
        assertTrue(out.contains("meteor: idle") && out.contains("meteor: no free natural spot near Dev"), out);
    }

    @Test
    void meteorWarningTellsTheFiveSecondsFloorWhenSetShorter() {
        // A warnSeconds of 2 is below the floor, so the chat announces 5 seconds.
        AutoLand.config("meteor.json", "{\"warnSeconds\": 2}");
        String out = Session.run("/recraftevent reload", "/recraftevent meteor start Dev");
        assertTrue(out.contains("Impact dans 5 secondes"), out);
    }

    @Test
    void riftWavesAndItsTopKillerIsRewarded() {
        // With health 0.01, a single attack from kill() is enough to slay a wave mob.
        AutoLand.config("rift.json", "{\"health\": 0.01}");
        String out = Session.run("/recraftevent reload", "/recraftevent rift start Dev", "!wait 60", "/recraftevent rift status");
        assertTrue(out.contains("Une faille d'invasion s'ouvre en"), out);
        assertTrue(out.contains("rift: wave 1/8, 12 alive, 0 kills"), out);
        kill("recraftevents.auto.rift");
        out = Session.run("/recraftevent rift status", "/recraftevent rift stop", "/recraftevent rift stop");
        // Killing one mob of wave 1 takes the count from 12 alive to 11 and from 0 kills to 1. The
        // double stop then reports idle.
        assertTrue(out.contains("rift: wave 1/8, 11 alive, 1 kills"), out);
        assertTrue(out.contains("La faille se referme. Dev a abattu 1 monstre et gagne une Rebox."), out);
        assertTrue(out.contains("Votre part de la faille, pour 1 monstre."), out);
        // The Rebox the top killer wins must reach Dev's inventory.
        assertFalse(AutoLand.player("Dev").m_150109_().m_7983_());
        assertTrue(out.contains("rift: idle"), out);
    }

    @Test
    void bountyRewardsItsKillerAndHelpersOrFleesInTime() {
        // With health 1, one hit kills the target, and with minutes 2 the target stays 2400 ticks.
        AutoLand.config("bounty.json", "{\"health\": 1, \"minutes\": 2}");
        AutoLand.join("Auto1");
        String out = Session.run("/recraftevent reload", "/recraftevent bounty start Dev", "!wait 10");
        assertTrue(out.contains("Une prime est lancée.") && out.contains("[Dev] bossbar: Cible de prime"), out);
        Matcher at = find("1/1 hp, .* at (-?\\d+), (-?\\d+), (-?\\d+), leaves in \\d+ s", Session.run("/recraftevent bounty status"));
        // Auto1 is moved onto the target so he counts as a helper. Dev then kills it, so only
        // Auto1 gets the share message.
        Session.run("!as Auto1 !tp " + at.group(1) + " " + at.group(2) + " " + at.group(3) + " minecraft:overworld");
        out = kill("recraftevents.auto.bounty");
        assertTrue(out.contains("Dev a abattu la cible de prime et remporte une Rebox."), out);
        assertTrue(out.contains("[Auto1] chat: ! Votre part de la prime.") && !out.contains("[Dev] chat: ! Votre part"), out);
        assertTrue(out.contains("[Dev] bossbar removed: Cible de prime"), out);

        // 1200 ticks into the two-minute window, one minute is left and the warning is sent.
        // Another 1200 ticks ends the window, and the target flees.
        out = Session.run("/recraftevent bounty start Dev", "!wait 1200");
        assertTrue(out.contains("La cible de prime part dans une minute."), out);
        out = Session.run("!wait 1200", "/recraftevent bounty status");
        assertTrue(out.contains("La cible de prime s'est enfuie.") && out.contains("bounty: idle"), out);
    }

    @Test
    void pinataFleesCountsSpacedHitsDropsTreatsAndBursts() {
        // With hitsPerPlayer 0 the burst needs just the 5 hits, and with treatChance 1.0 every
        // counted hit drops a treat item.
        AutoLand.config("pinata.json", "{\"hits\": 5, \"hitsPerPlayer\": 0, \"treatChance\": 1.0}");
        String out = Session.run("/recraftevent reload", "/recraftevent pinata start Dev", "!entities 40");
        assertTrue(out.contains("Une piñata gambade vers"), out);
        Matcher m = find("entity (\\d+) recraftevents:pinata \"Piñata\" at (-?[\\d.]+) [\\d.]+ (-?[\\d.]+)", out);
        String id = m.group(1);
        double x = Double.parseDouble(m.group(2)), z = Double.parseDouble(m.group(3));
        Session.run("!tp " + (x + 2) + " 64 " + z, "!wait 20");
        var pinata = AutoLand.overworld().m_6815_(Integer.parseInt(id));
        // Dev was moved 2 blocks beside the piñata's first spot; 20 ticks later its measure from
        // Dev, compared with 2 * 2 + 1, must show it has moved away.
        assertTrue(pinata.m_20275_(x + 2, 64, z) > 2 * 2 + 1, "fled to " + pinata.m_20182_());

        // Two attacks in the same tick count as 1 hit, since hits must be spaced.
        out = Session.run("!attack " + id, "!attack " + id, "/recraftevent pinata status", "!entities 60");
        assertTrue(out.contains("pinata: 1/5 hits"), out);
        assertFalse(AutoLand.ids(out, "minecraft:item").isEmpty(), out);
        // Each of the four loops waits 8 ticks before attacking, so every one counts, and the
        // total reaches 5 of 5 for the burst.
        for (int i = 0; i < 4; i++) out = Session.run("!wait 8", "!attack " + id);
        assertTrue(out.contains("La piñata a éclaté. Dev l'a frappée 5 fois et gagne le gros lot."), out);
        assertFalse(AutoEvents.byId("pinata").running());

        // A one-minute piñata that nobody hits flies away after 1200 ticks.
        AutoLand.config("pinata.json", "{\"minutes\": 1}");
        out = Session.run("/recraftevent reload", "/recraftevent pinata start Dev", "!wait 1200");
        assertTrue(out.contains("La piñata s'est envolée."), out);
    }

    @Test
    void bloodMoonSpawnsAroundPlayersAndRewardsTheTopHunterAboveTheThreshold() {
        AutoLand.config("bloodmoon.json", "{\"health\": 0.01}");
        // By day, so the moon lasts its daySeconds: by night it ends at dawn, however near earlier tests brought it.
        AutoLand.overworld().m_8615_(1000);
        String out = Session.run("/recraftevent reload", "/recraftevent bloodmoon start", "!wait 125",
                "/recraftevent bloodmoon status");
        assertTrue(out.contains("La lune de sang se lève.") && out.contains("[Dev] payload recraftevents:event_fx"), out);
        // After 125 ticks at least one mob must be alive, while no kills have been made yet.
        assertTrue(out.matches("(?s).*s left, [1-9]\\d* alive, 0 kills.*"), out);
        // A player who joins during the moon also receives the effect payload.
        assertTrue(AutoLand.join("Auto2").contains("[Auto2] payload recraftevents:event_fx"));
        kill("recraftevents.auto.bloodmoon");
        out = Session.run("/recraftevent bloodmoon stop");
        // One kill is below the default topMinKills of 5, so no Rebox is given.
        assertTrue(out.contains("L'aube chasse la lune de sang.") && !out.contains("Rebox"), out);

        // Lowering topMinKills to 1 lets the single kill win the reward.
        AutoLand.config("bloodmoon.json", "{\"health\": 0.01, \"topMinKills\": 1}");
        Session.run("/recraftevent reload", "/recraftevent bloodmoon start", "!wait 125");
        kill("recraftevents.auto.bloodmoon");
        out = Session.run("/recraftevent bloodmoon stop");
        assertTrue(out.contains("L'aube chasse la lune de sang. Dev a abattu 1 morts et gagne une Rebox."), out);
        assertEquals("idle", AutoEvents.byId("bloodmoon").status());
    }
}
