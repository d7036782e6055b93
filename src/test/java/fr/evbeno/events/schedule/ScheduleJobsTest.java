/*
 * Drives the schedule through commands, menu clicks and its config files: extras against the
 * weekly plan, a slot that runs past midnight, a full weekly run with its announce and reward
 * files, reload, run and skip, the calendar, the admin panel, planning through tab completion,
 * reward claiming, and the fallback on a broken schedule.json. Methods run by @Order with the
 * lowest first, and the unannotated ones after them. The clock tests at 1 and 2 therefore run
 * before the test at 3 skips today's weekly event. Tests that load a custom schedule call
 * Sched.restore before asserting, so the shared session starts the next test disabled and on its
 * defaults.
 */
package fr.evbeno.events.schedule;

import static fr.evbeno.events.schedule.Sched.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import fr.evbeno.events.Session;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The jobs of schedule/ as staff and players type them. The clock tests come before the skip. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScheduleJobsTest {

    /**
     * A lowercase English day name, such as "tuesday", which is the key of schedule.json's days
     * map; plusDays 1 gives tomorrow's.
     */
    private static String weekday(int plusDays) {
        return ZonedDateTime.now(EventSchedule.timezone()).plusDays(plusDays).getDayOfWeek().name().toLowerCase(Locale.ROOT);
    }

    /**
     * An extra dated today in the schedule's zone; a caller may replace the date afterwards.
     */
    private static ScheduleConfig.Extra extra(String time, String event) {
        ScheduleConfig.Extra extra = new ScheduleConfig.Extra();
        extra.date = Sched.today();
        extra.time = time;
        extra.event = event;
        return extra;
    }

    @Test
    @Order(1)
    void todaysExtrasWinOverTheWeekAndAnUnreadableOneIsSkipped() throws IOException {
        // now is the current HH:mm, so every slot below is due at once; the weekly day gets it for
        // all three of its times.
        String now = Sched.clock(0);
        Sched.reload(c -> {
            // NOPE names no event type and is added first. The status must still show JACQUES, and
            // schedule-state.json must record both as "HH:mm NOPE" and "HH:mm JACQUES".
            c.extra.add(extra(now, "NOPE"));
            c.extra.add(extra(now, "JACQUES"));
            c.days.put(weekday(0), new ScheduleConfig.Day(EventType.DEFENSE, now, now, now));
        });
        // The first wait lets the schedule act, and the event is stopped before the default config
        // is restored.
        String out = run("!wait 20", "/recraftevent schedule status", "/event stop", "!wait 20");
        Sched.restore();
        assertTrue(out.contains("JACQUES lobby"), out);
        String state = Files.readString(Sched.config("schedule-state.json"));
        assertTrue(state.contains(now + " NOPE") && state.contains(now + " JACQUES"), state);
    }

    @Test
    @Order(1)
    void aSlotJustBeforeMidnightOpensThoughItsWindowEndsTheNextDay() {
        // A zone where it is now 23:56: the 15-minute window runs past midnight.
        int offset = Math.floorMod(23 * 3600 + 56 * 60 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() + 43200, 86400) - 43200;
        // offset is the seconds added to UTC so that local time reads 23:56, folded into −12 h to
        // +12 h. For example, at 10:00 UTC: 86160 − 36000 = 50160, plus 43200 is 93360, mod 86400
        // is 6960, minus 43200 is −36240 s (−10:04), where it is 23:56 of the previous day.
        ZoneOffset zone = ZoneOffset.ofTotalSeconds(offset);
        Sched.reload(c -> {
            c.timezone = zone.getId();
            ScheduleConfig.Extra late = extra("23:56", "JACQUES");
            // The date is taken in that zone, so it is the day on which it is 23:56 there, not the
            // UTC day.
            late.date = ZonedDateTime.now(zone).toLocalDate().toString();
            c.extra.add(late);
        });
        String out = run("!wait 20", "/recraftevent schedule status", "/event stop", "!wait 20");
        Sched.restore();
        assertTrue(out.contains("JACQUES lobby"), out);
    }

    @Test
    @Order(2)
    void weeklySlotOpensItsLobbyPublishesAndFilesEachPlayersReward() throws IOException {
        String now = Sched.clock(0);
        // Today's slot may already be past the two default ones, hence three.
        Sched.reload(c -> {
            c.days.put(weekday(0), new ScheduleConfig.Day(EventType.JACQUES, now, now, now));
            // A one-minute lobby, so the event starts on its own within the long wait below.
            c.lobbyMinutes = 1;
        });
        // The folder EventNetwork writes announces and rewards to.
        Path root = EventNetwork.root();
        // Sched1 joins and sends the handshake payload, then both Dev and Sched1 join the lobby.
        String opened = run("!join Sched1", "!payload Sched1 recraftevents:handshake 1", "!wait 20",
                "/recraftevent schedule status", "/event join", "!as Sched1 /event join");
        // Read while the lobby is open: serveur1's announce carries LOBBY and JACQUES.
        String lobby = Files.readString(root.resolve("announces/serveur1.json"));
        // The game plays out within the first wait; Sched1 then leaves, and the last wait lets the
        // end be written, so the same announce reads DONE.
        String played = run("!wait 1240", "!as Sched1 /event leave", "!wait 200");
        String done = Files.readString(root.resolve("announces/serveur1.json"));
        List<Path> rewards;
        // This run's reward files are those holding "_jacques-", one named from each player's
        // UUID. They are deleted so later reward tests find nothing waiting.
        try (var files = Files.list(root.resolve("rewards/unclaimed"))) {
            rewards = files.filter(f -> f.getFileName().toString().contains("_jacques-")).toList();
        }
        for (Path file : rewards) {
            Files.delete(file);
        }
        UUID dev = Sched.player("Dev").m_20148_();
        UUID sched1 = Sched.player("Sched1").m_20148_();
        Session.host().server().m_6846_().m_11286_(Sched.player("Sched1"));
        run("!close", "!tp 0.5 64 0.5 minecraft:overworld");
        Sched.restore();

        assertTrue(opened.contains("JACQUES lobby"), opened);
        assertTrue(lobby.contains("\"LOBBY\"") && lobby.contains("\"JACQUES\""), lobby);
        assertTrue(played.contains("Victoire de Dev"), played);
        assertTrue(done.contains("\"DONE\""), done);
        assertTrue(rewards.stream().anyMatch(f -> f.getFileName().toString().startsWith(dev.toString())), rewards.toString());
        assertTrue(rewards.stream().anyMatch(f -> f.getFileName().toString().startsWith(sched1.toString())), rewards.toString());
    }

    @Test
    @Order(3)
    void scheduleReloadRunAndSkip() {
        // Tomorrow's ISO date in the schedule's zone, the form the "next is … on …" line prints.
        String tomorrow = ZonedDateTime.now(EventSchedule.timezone()).toLocalDate().plusDays(1).toString();
        // On the default schedule left by restore: an unknown name, a delay below the minimum of
        // 5, then a real open, stop and skip. After the skip, the next event is tomorrow's
        // default.
        String out = run("/recraftevent schedule reload", "/recraftevent schedule run nope",
                "/recraftevent schedule run defense 2", "/recraftevent schedule run jacques 30",
                "/event stop", "!wait 20", "/recraftevent schedule skip", "/recraftevent schedule status");
        assertTrue(out.contains("schedule.json reloaded, next is "), out);
        assertTrue(out.contains("Unknown event nope."), out);
        assertTrue(out.contains("Integer must not be less than 5, found 2"), out);
        assertTrue(out.contains("jacques open, starts by itself in 30s."), out);
        assertTrue(out.contains("Today's weekly event skipped."), out);
        // The expected event is read from the defaults rather than written out.
        String event = ScheduleConfig.defaults().days.get(weekday(1)).event;
        assertTrue(out.contains("next is " + event + " on " + tomorrow), out);
    }

    @Test
    void calendarShowsTheLiveEventTheWeekAndStaffButton() {
        // The defaults as they are, unlike restore, which sets enabled to false.
        Sched.reload(c -> { });
        String staff = run("/recraftevent schedule run jacques 60", "/event");
        // At op level 0 the same /event shows the calendar without the staff button; level 4 is
        // set back before stopping.
        String player = run("!op 0", "/event", "!op 4", "/event stop", "!wait 20");
        Sched.restore();
        assertTrue(staff.contains("Jacques a dit est ouvert, départ dans 1 minute. [Rejoindre]"), staff);
        assertTrue(staff.contains("Demain à 18h, "), staff);
        assertTrue(staff.contains("[Gérer les events]"), staff);
        assertTrue(player.contains("Planning des events"), player);
        assertFalse(player.contains("[Gérer les events]"), player);
    }

    @Test
    void adminPanelPlansLaunchesStopsAndRemoves() {
        // Plan: event, defense, tomorrow, 18h, :00, confirm.
        String planned = run("/event adminpanel", "!click 46", "!click 20", "!click 20", "!click 30", "!click 20", "!click 29");
        // Panel slots from 9 follow EventSchedule.upcoming(14) in order, as the index slot − 9
        // assumes. The loop stops at the first entry whose planned() is not 0, which is the
        // defense planned above; if none of the 14 has one, get throws.
        int slot = 9;
        while (EventSchedule.upcoming(14).get(slot - 9).planned() == 0) {
            slot++;
        }
        // Launch the mini-game now, then stop it.
        String launched = run("!click 48", "!click 24", "!click 29", "!click 50", "!click 29", "!wait 20");
        // Without level 2 a click does nothing; with it, the planned one is removed.
        String refused = run("!op 0", "!click " + slot, "!click 29");
        // Back at level 4, the same two clicks remove it, and !close leaves no menu open.
        String removed = run("!op 4", "!click " + slot, "!click 29", "!close");
        assertTrue(planned.contains("Défense planifié demain à 18h, numéro n°"), planned);
        assertTrue(launched.contains("Jacques a dit ouvert, départ dans 5 minutes."), launched);
        assertTrue(launched.contains("Mini-jeu arrêté, chacun a récupéré ses affaires."), launched);
        assertFalse(refused.contains("retiré du planning"), refused);
        assertTrue(removed.contains("Défense de demain à 18h retiré du planning."), removed);
    }

    @Test
    void planningAddsFromSuggestionsListsAndRemoves() {
        // Completion is asked of the server's own dispatcher as Dev, so the suggestions are those
        // a player typing the line would get.
        CommandDispatcher<CommandSourceStack> dispatcher = Session.host().server().m_129892_().getDispatcher();
        CommandSourceStack dev = new CommandSourceStack(Sched.player("Dev"));
        String line = "event planning add jacques ";
        // First a date suggestion, the first one containing "/", is appended. Then, with that date
        // in the line, a time suggestion containing 21:00 is appended. orElseThrow fails the test
        // if either is not offered.
        line += dispatcher.getCompletionSuggestions(dispatcher.parse(line, dev)).join().getList().stream()
                .map(Suggestion::getText).filter(s -> s.contains("/")).findFirst().orElseThrow() + " ";
        line += dispatcher.getCompletionSuggestions(dispatcher.parse(line, dev)).join().getList().stream()
                .map(Suggestion::getText).filter(s -> s.contains("21:00")).findFirst().orElseThrow();
        String added = run("/" + line, "/event planning");
        Matcher id = Pattern.compile("\\(n°(\\d+)\\)").matcher(added);
        assertTrue(id.find(), line + "\n" + added);
        // Three refusals follow the removal: an unknown number, 31/02, which matches no date, and
        // today at 00:00, which is already past.
        String removed = run("/event planning remove " + id.group(1), "/event planning remove 9999",
                "/event planning add JACQUES \"31/02\" \"18:00\"", "/event planning add jacques aujourdhui \"00:00\"");
        assertTrue(added.contains("Planifié : Jacques a dit le "), added);
        assertTrue(added.contains(" à 21:00 (n°" + id.group(1) + ")."), added);
        assertTrue(added.contains(" n°" + id.group(1) + " Jacques a dit "), added);
        assertTrue(removed.contains("Événement n°" + id.group(1) + " retiré du planning."), removed);
        assertTrue(removed.contains("No planned event n°9999."), removed);
        assertTrue(removed.contains("Date like \"20/11\" or demain, time like \"21:00\" or 21h30."), removed);
        assertTrue(removed.contains("That moment is already past."), removed);
    }

    @Test
    void rewardIsClaimedHereAndDeliveredOnce() {
        String none = run("/raid reward");
        // test-1 holds one command giving Dev 3 diamonds.
        RewardClaims.grant("test-1", "du test", Sched.player("Dev").m_20148_(), "Dev", List.of("give Dev minecraft:diamond 3"));
        // Slot 11 of the server menu is this server, so the reward arrives here right after the
        // click.
        String claimed = run("/raid reward", "!click 11", "!wait 1");
        int given = Sched.diamonds("Dev");
        // After 200 more there is no second delivery and nothing left waiting.
        String later = run("!wait 200", "/raid reward");
        int after = Sched.diamonds("Dev");
        Sched.dropDiamonds("Dev");
        assertTrue(none.contains("Tu n'as aucune récompense en attente."), none);
        assertTrue(claimed.contains("[Dev] menu: Choisis ton serveur"), claimed);
        assertTrue(claimed.contains("Ta récompense du test est arrivée."), claimed);
        assertFalse(later.contains("est arrivée"), later);
        assertTrue(later.contains("Tu n'as aucune récompense en attente."), later);
        assertEquals(3, given);
        assertEquals(3, after);
    }

    @Test
    void scheduleFilesAreWrittenWithDefaultsAndAnUnreadableOneFallsBack() throws IOException {
        // Read before the broken write; the session has already written both files with their
        // defaults.
        String schedule = Files.readString(Sched.config("schedule.json"));
        String state = Files.readString(Sched.config("schedule-state.json"));
        // Truncated JSON that does not parse; reload falls back to the defaults, so the status
        // names host serveur1, not serveurX.
        Files.writeString(Sched.config("schedule.json"), "{\"hostServer\": \"serveurX\",");
        String out = run("/recraftevent schedule reload", "/recraftevent schedule status");
        Sched.restore();
        assertTrue(schedule.contains("\"hostServer\": \"serveur1\"") && schedule.contains("\"monday\"")
                && schedule.contains("\"sharedDir\": \"/recraftpets-shared/recraftevents\""), schedule);
        assertTrue(state.contains("\"extrasDone\""), state);
        assertTrue(out.contains("host serveur1,"), out);
    }
}
