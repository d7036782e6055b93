/*
 * Checks the automatic draw. untilDraw reads the countdown from "/recraftevent next" and waits out
 * that many ticks. With minPlayers set above the online count nothing starts. With minPlayers 1
 * the weighted pick runs and its outcome depends on the time of day. Each step rewrites
 * scheduler.json and reloads before waiting.
 */
package fr.evbeno.events.auto;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SchedulerTest {

    @AfterEach
    void back() {
        Session.run("/recraftevent meteor stop", "/recraftevent bloodmoon stop");
        AutoLand.config("scheduler.json", null);
        Session.run("/recraftevent reload");
        AutoLand.clear();
    }

    /** Waits until the draw the scheduler announces, and returns what that printed. */
    private static String untilDraw() {
        // The countdown reads as minutes and seconds, and the line must be present.
        Matcher m = Pattern.compile("Next draw in (\\d+) min (\\d+) s").matcher(Session.run("/recraftevent next"));
        assertTrue(m.find());
        // "2 min 5 s" gives (2 * 60 + 5) * 20 + 20 = 2520 ticks, one second past the draw.
        return Session.run("!wait " + ((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 20 + 20));
    }

    @Test
    void drawWaitsForPlayersThenPicksByWeightKeepingNightEventsForTheNight() {
        AutoLand.lay();
        // No test session has 100 players, so the draw is held back while the weights are left
        // unused.
        AutoLand.config("scheduler.json", "{\"minPlayers\": 100, \"weights\": {\"meteor\": 1, \"bloodmoon\": 1000}}");
        Session.run("/recraftevent reload");
        untilDraw();
        assertFalse(AutoEvents.byId("meteor").running() || AutoEvents.byId("bloodmoon").running());
        // The countdown stays at 0 min while the draw waits for enough players.
        assertTrue(Session.run("/recraftevent next").contains("Next draw in 0 min "));

        AutoLand.config("scheduler.json", "{\"minPlayers\": 1, \"weights\": {\"meteor\": 1, \"bloodmoon\": 1000}}");
        Session.run("/recraftevent reload");
        String out = untilDraw();
        // By night bloodmoon outweighs meteor 1000 to 1. By day night events are left out, which
        // leaves meteor as the only candidate.
        boolean night = AutoEvents.night(Session.host().server());
        assertTrue(night ? out.contains("La lune de sang se lève.") : out.contains("Un météore fonce vers"), out);
        assertTrue(AutoEvents.byId(night ? "bloodmoon" : "meteor").running());
        // The next draw is set between 35 and 59 minutes ahead.
        assertTrue(Session.run("/recraftevent next").matches("(?s).*Next draw in (3[5-9]|[45]\\d) min .*"));
    }
}
