/*
 * Exercises the cross-server side of the schedule: two servers share one temporary folder, and
 * this single session plays each of them in turn by reloading schedule.json with a different
 * thisServer. Each test writes what the other server would publish, through EventNetwork.publish
 * for an announce and EventNetwork.write for an online count. It then checks, from the other side,
 * the calendar, the chat broadcast, the travel payloads and reward delivery. Output is gathered
 * first and asserted at the end, so every step runs before any check can fail. Tests over the
 * shared folder undo their changes in finally, because later tests reuse the same session.
 */
package fr.evbeno.events.schedule;

import static fr.evbeno.events.schedule.Sched.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;

import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Two servers over one shared folder: this one under serveur1's configuration (the host) and
 * under serveur2's stands for both, in turn; files the other server would write are written the
 * way EventNetwork writes them.
 */
class EventNetworkTest {

    /**
     * Makes this session play the given server over the shared folder: schedule.json is rebuilt
     * from the defaults with only sharedDir and thisServer changed, then reloaded, and the reload
     * command's output is returned.
     */
    private static String as(String server, Path shared) {
        return Sched.reload(c -> {
            c.sharedDir = shared.toString();
            c.thisServer = server;
        });
    }

    /**
     * Undoes a shared-folder test: the default schedule.json goes back (disabled), any menu is
     * closed and Dev returns to 0.5 64 0.5 in the overworld. Then the temporary folder is walked
     * and deleted deepest path first, so each directory is already empty when it is removed.
     */
    private static void cleanUp(Path shared) {
        Sched.restore();
        run("!close", "!tp 0.5 64 0.5 minecraft:overworld");
        Sched.delete(shared);
    }

    @Test
    void eventsPlanningAndPlayersAreSeenAcrossTheSharedFolderAndPlayersTravel() {
        Path shared = Sched.tempDir();
        try {
            // As the host, plan a defense for tomorrow at 20:00 and publish a raid lobby; both
            // land in the shared folder for serveur2 to read.
            as("serveur1", shared);
            String planned = run("/event planning add defense demain \"20:00\"");
            EventNetwork.Announce raid = new EventNetwork.Announce();
            raid.id = "raid_random-1";
            raid.type = "RAID_RANDOM";
            raid.state = "LOBBY";
            // 120_000 ms ahead, which the calendar renders as "départ dans 2 minutes".
            raid.startsAt = System.currentTimeMillis() + 120_000;
            raid.host = "serveur1";
            EventNetwork.publish(raid);

            // Now serveur2 writes serveur1's online file holding a count of 3, the way serveur1
            // would, and waits so the network state is read before the status is asked for.
            as("serveur2", shared);
            EventNetwork.write(shared.resolve("online/serveur1.json"), Map.of("count", 3));
            run("!wait 100");
            // Players on this server before Sched2 joins, since the status command runs before
            // !join; the status must report this number plus serveur1's 3.
            int here = Session.host().server().m_6846_().m_11314_().size();
            String seen = run("/recraftevent schedule status", "/event", "!join Sched2");
            // The raid is hosted on serveur1, so joining it sends Dev there with a 19-byte
            // bungeecord:main payload. No defense is open yet, and running one here is refused
            // because events run on serveur1.
            String travel = run("/raid join", "/defense join", "/recraftevent schedule run defense");
            Session.host().server().m_6846_().m_11286_(Sched.player("Sched2"));

            // Dev reaches serveur1, plays there and is handed back: he goes home.
            as("serveur1", shared);
            // Back as serveur1, open jacques for 60, join it, leave it and stop it. Dev arrived
            // from serveur2, so leaving sends him home with another 19-byte payload.
            String back = run("/recraftevent schedule run jacques 60", "/event join", "/event leave", "/event stop", "!wait 20");

            assertTrue(planned.contains("Planifié : défense le "), planned);
            assertTrue(seen.contains("This is serveur2, host serveur1, shared folder, " + (here + 3) + " online"), seen);
            assertTrue(seen.contains("Raid est ouvert, départ dans 2 minutes. [Rejoindre]"), seen);
            assertTrue(seen.contains("Demain à 20h, défense"), seen);
            assertTrue(seen.contains("[Sched2] chat: ! Raid est ouvert, départ dans 2 minutes. [Rejoindre]"), seen);
            assertTrue(travel.contains("Direction Serveur 1, où se tient l'event."), travel);
            assertTrue(travel.contains("[Dev] payload bungeecord:main 19 bytes"), travel);
            assertTrue(travel.contains("Aucune défense n'est ouverte pour le moment."), travel);
            assertTrue(travel.contains("Events run on serveur1."), travel);
            assertTrue(back.contains("Retour sur Serveur 2."), back);
            assertTrue(back.contains("[Dev] payload bungeecord:main 19 bytes"), back);
        } finally {
            cleanUp(shared);
        }
    }

    @Test
    void anEventOpenedByStaffIsToldToThePlayersOnline() {
        // On the session's default, non-shared setup, opening jacques by hand is broadcast to
        // every online player, seen here as Dev's chat line. Stop and wait leave no event open for
        // the tests after it.
        String out = run("/recraftevent schedule run jacques 60", "/event stop", "!wait 20");
        assertTrue(out.contains("[Dev] chat: ! Jacques a dit est ouvert, départ dans 1 minute. [Rejoindre]"), out);
    }

    @Test
    void rewardChosenForAnotherServerIsDeliveredThereOnce() {
        Path shared = Sched.tempDir();
        try {
            // As serveur1, grant Dev a reward whose command gives 2 diamonds, then pick slot 12 of
            // the menu, which the reply shows to be Serveur 2.
            as("serveur1", shared);
            UUID dev = Sched.player("Dev").m_20148_();
            RewardClaims.grant("test-2", "du test", dev, "Dev", List.of("give Dev minecraft:diamond 2"));
            String chosen = run("/raid reward", "!click 12", "!wait 200");
            // Still on serveur1, so nothing has been delivered and here is 0.
            int here = Sched.diamonds("Dev");
            // The reload's own tick may be the one that delivers.
            String there = as("serveur2", shared) + run("!wait 100");
            // After the switch, arrived is 2. A further 200 leaves after at 2, and again shows no
            // second arrival, so the claim is delivered once.
            int arrived = Sched.diamonds("Dev");
            String again = run("!wait 200");
            int after = Sched.diamonds("Dev");
            // Takes the diamonds back so tests that count them start from zero.
            Sched.dropDiamonds("Dev");

            assertTrue(chosen.contains("Ta récompense t'attend sur Serveur 2, elle arrivera dès que tu y seras."), chosen);
            assertEquals(0, here);
            assertTrue(there.contains("Ta récompense du test est arrivée."), there);
            assertFalse(again.contains("est arrivée"), again);
            assertEquals(2, arrived);
            assertEquals(2, after);
        } finally {
            cleanUp(shared);
        }
    }

    @Test
    void aReminderIsSentOnceBeforeAnEvent() throws InterruptedException {
        ZonedDateTime now = ZonedDateTime.now(EventSchedule.timezone());
        // Away from the half minute, so the minutes left round to 30.
        if (now.getSecond() >= 28 && now.getSecond() <= 32) {
            // Five seconds moves the clock out of the 28–32 second band.
            Thread.sleep(5_000);
            now = ZonedDateTime.now(EventSchedule.timezone());
        }
        // The event lands 30 to 31 minutes ahead. For example, 14:10:20 becomes 14:40:50,
        // truncated to 14:40, which is 29 min 40 s away and rounds to 30. At 14:10:29 it would be
        // 29 min 31 s away, close to the rounding edge, which is why the band is avoided.
        ZonedDateTime at = now.plusMinutes(30).plusSeconds(30).truncatedTo(ChronoUnit.MINUTES);
        // The date and time are formatted as d/M and HH:mm, the shapes the planning command
        // accepts.
        String out = run("/event planning add jacques \"" + at.format(DateTimeFormatter.ofPattern("d/M"))
                + "\" \"" + at.format(DateTimeFormatter.ofPattern("HH:mm")) + "\"", "!wait 100");
        // A second wait must bring no new reminder, so the reminder is sent only once.
        String again = run("!wait 200");
        // The event's number is read from "(n°…)" in the reply, so the event can be removed and
        // does not stay planned.
        Matcher id = Pattern.compile("\\(n°(\\d+)\\)").matcher(out);
        assertTrue(id.find(), out);
        run("/event planning remove " + id.group(1));
        assertTrue(out.contains("[Dev] chat: ! Un Jacques a dit commence dans 30 minutes."), out);
        assertFalse(again.contains("commence dans"), again);
    }
}
