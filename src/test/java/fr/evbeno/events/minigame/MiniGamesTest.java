/*
 * Drives the mini-game framework through scripted sessions. Session.run feeds directives such as
 * !join, !payload, !as and !wait, plus /event commands, and returns the captured output, which the
 * assertions search for exact chat, actionbar, sound and kick lines. Games.open opens a game for
 * the named players and returns its own output. Each test then checks where the player stands, his
 * game mode and his belongings after joining, leaving, stopping or cancelling. Several checks
 * depend on the tick counts given to !wait, such as the 1200-tick handshake limit and the intruder
 * sweep that runs once a second.
 */
package fr.evbeno.events.minigame;

import static fr.evbeno.events.minigame.Games.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** /event join|leave|status|stop and the framework's handlers, on a game opened by the schedule. */
class MiniGamesTest {

    /**
     * JUnit runs this after each test, passed or failed; the names given are the players these
     * tests open games with.
     */
    @AfterEach
    void tidy() {
        Games.tidy("Game1", "Game2", "Game3");
    }

    /**
     * The result has the form "recraftevents:event (49.5, 106.0, -5.5)", so split(" ")[0] keeps
     * only the dimension when the exact position does not matter.
     */
    private static String where(ServerPlayer p) {
        return p.m_9236_().m_46472_().m_135782_() + " " + p.m_20182_();
    }

    @Test
    void joinStoresBelongingsAndLeaveGivesThemBack() {
        // The handshake payload with protocol 1 keeps Game1 from being kicked at 1200 ticks, and
        // the five diamonds give the vault something to store and hand back.
        Session.run("!join Game1", "!payload Game1 recraftevents:handshake 1", "!as Game1 !hold minecraft:diamond 5");
        String out = Games.open(null, "Game1");
        assertTrue(out.contains("[Game1] chat: ! Tu as rejoint le Jacques a dit. Tes affaires sont gardées"), out);
        ServerPlayer p = player("Game1");
        // Joining moves the player into the event dimension at the lobby point, away from the
        // overworld.
        assertEquals("recraftevents:event (49.5, 106.0, -5.5)", where(p));
        assertTrue(p.m_21205_().m_41619_());
        assertEquals(GameType.ADVENTURE, p.f_8941_.m_9290_());

        // Leaving must undo all three changes: back in the overworld, the same five diamonds and
        // survival mode.
        out = Session.run("!as Game1 /event leave");
        assertTrue(out.contains("[Game1] chat: ! Tu as quitté le Jacques a dit, tes affaires te sont rendues."), out);
        assertEquals("minecraft:overworld", where(p).split(" ")[0]);
        assertEquals("5 minecraft:diamond", p.m_21205_().toString());
        assertEquals(GameType.SURVIVAL, p.f_8941_.m_9290_());
    }

    @Test
    void aVaultThatCannotBeWrittenRefusesTheJoinAndTakesNothing() throws Exception {
        Session.run("!join Game1", "!payload Game1 recraftevents:handshake 1", "!as Game1 !hold minecraft:diamond 5");
        ServerPlayer p = player("Game1");
        // A folder stands where the vault is written first, so the write fails.
        Path blocked = p.f_8924_.m_129843_(LevelResource.f_78182_).resolve("recraftevents").resolve("vault")
                .resolve(p.m_20148_() + ".tmp");
        // A directory at the temporary vault path makes the write fail, which is the case under
        // test.
        Files.createDirectories(blocked);
        try {
            // The refused join must leave the player in the overworld with his five diamonds, so
            // nothing is taken before the vault is safely written.
            String out = Games.open(null, "Game1");
            assertTrue(out.contains("[Game1] chat: ! Tes affaires n'ont pas pu être gardées, préviens le staff."), out);
            assertEquals("minecraft:overworld", where(p).split(" ")[0]);
            assertEquals("5 minecraft:diamond", p.m_21205_().toString());
        } finally {
            // Deleted in finally, even when an assertion fails, so the blocked path does not
            // outlive this test.
            Files.delete(blocked);
        }
    }

    @Test
    void statusThenStopGivesEveryoneBack() {
        Games.open(null, "Game1", "Game2");
        String out = Session.run("/event status");
        // The status line gives the game, its phase, the player count, the round, the waiting
        // state, alive over total and the order.
        assertTrue(out.contains("[Dev] chat: jacques lobby, 2 players, round 0, waiting, 0/0 alive, order none"), out);
        out = Session.run("/event stop");
        assertTrue(out.contains("[Dev] chat: ! Mini-jeu arrêté, chacun a récupéré ses affaires."), out);
        assertEquals("minecraft:overworld", where(player("Game2")).split(" ")[0]);
        // After a stop the staff status reply falls back to the English "no game" line.
        assertTrue(Session.run("/event status").contains("[Dev] chat: No mini-game is open."));
    }

    @Test
    void harmlessMistakesAreRefused() {
        // Each step is a mistake made with no game open: joining, leaving while in no game,
        // stopping, and asking for status as a player.
        String out = Session.run("!join Game1", "!payload Game1 recraftevents:handshake 1",
                "!as Game1 /event join", "!as Game1 /event leave", "/event stop", "!as Game1 /event status");
        assertTrue(out.contains("[Game1] chat: ! Aucun mini-jeu n'est ouvert pour le moment."), out);
        assertTrue(out.contains("[Game1] chat: ! Tu n'es dans aucun mini-jeu."), out);
        assertTrue(out.contains("[Dev] chat: ! Aucun mini-jeu n'est ouvert."), out);
        // Game1's status request must not get the staff reply in English.
        assertFalse(out.contains("[Game1] chat: No mini-game"), out);
        // A player who is already in must get the already-in message rather than a second join.
        out = Games.open(null, "Game1") + Session.run("!as Game1 /event join");
        assertTrue(out.contains("[Game1] chat: ! Tu es déjà dans le Jacques a dit."), out);
    }

    @Test
    void aParticipantWhoIsNoOpHasOnlyTheAllowedCommands() {
        Games.open(null, "Game1");
        String out = Session.run("!as Game1 /party list", "!as Game1 /event join");
        // The sound shows the refused command, and the join reply shows that /event join still
        // reaches the handler.
        assertTrue(out.contains("[Game1] sound: minecraft:f_12507_") && out.contains("[Game1] chat: ! Tu es déjà dans le Jacques a dit."), out);
        assertFalse(out.contains("[Game1] chat: ! Tu n'es dans aucun groupe."), out);
    }

    @Test
    void lobbyCountsDownThenCancelsBelowTheMinimum() {
        // 120 ticks is long enough for the countdown to show its actionbar and then end below the
        // minimum, which with one player cancels the game.
        String out = Games.open(null, "Game1") + Session.run("!wait 120");
        assertTrue(out.contains("[Game1] actionbar: Jacques a dit commence dans 4 s  1 joueur"), out);
        assertTrue(out.contains("[Game1] chat: ! Pas assez de joueurs pour le Jacques a dit, la partie est annulée."), out);
        // A cancelled lobby must close the game and send its one player back to the overworld.
        assertTrue(MiniGames.closed());
        assertEquals("minecraft:overworld", where(player("Game1")).split(" ")[0]);
    }

    @Test
    void participantsAreFedKeptFromBurningAndNotHurt() {
        Games.open(null, "Game1", "Game2");
        ServerPlayer p = player("Game1");
        p.m_36324_().m_38705_(3);
        p.m_20254_(5);
        // The attack and its tick run inside the event dimension, so the checks below see what the
        // handlers left after it.
        Session.run("!as Game2 !attack " + p.m_19879_());
        assertEquals(20, p.m_36324_().m_38702_());
        assertEquals(0, p.m_20094_());
        assertEquals(20f, p.m_21223_());
        // Out of the event dimension the same blow hurts.
        Session.run("/event stop", "!as Game2 !attack " + p.m_19879_());
        // After /event stop the same attack must lower the value below 20f.
        assertTrue(p.m_21223_() < 20f);
        // Set back to 20f so the damage from this test does not carry into the next one.
        p.m_21153_(20f);
    }

    @Test
    void travelIsGuardedAndIntrudersAreSentHome() {
        Games.open(null, "Game1");
        // The teleport out is refused: a sound plays, and the status still counts one player in
        // the lobby.
        String out = Session.run("!as Game1 !tp 0 64 0 minecraft:overworld", "/event status");
        assertTrue(out.contains("[Game1] sound:"), out);
        assertTrue(out.contains("jacques lobby, 1 players"), out);
        assertEquals("recraftevents:event", where(player("Game1")).split(" ")[0]);

        // Game2 is no participant, so the teleport into the event dimension sends him back to the
        // overworld.
        Session.run("!join Game2", "!payload Game2 recraftevents:handshake 1", "!as Game2 !tp 50 106 50 recraftevents:event");
        assertEquals("minecraft:overworld", where(player("Game2")).split(" ")[0]);
        // op 0 only after the check: the sweep of intruders, once a second, may fall on any tick
        Session.run("!as Game2 !op 2", "!as Game2 !tp 50 106 50 recraftevents:event");
        // With op level 2 the same teleport is allowed and lands on the exact point.
        assertEquals("recraftevents:event (50.0, 106.0, 50.0)", where(player("Game2")));
        // 20 ticks covers one sweep, which finds the non-op intruder and sends him home in
        // survival mode.
        Session.run("!as Game2 !op 0", "!wait 20");
        assertEquals("minecraft:overworld", where(player("Game2")).split(" ")[0]);
        assertEquals(GameType.SURVIVAL, player("Game2").f_8941_.m_9290_());
    }

    @Test
    void aDisconnectDropsTheParticipant() {
        // Game4's client never answers the handshake, so the mod refuses him after 1200 ticks.
        Games.open(null, 600, "Game1");
        // Game4 sends no payload, so the 1200-tick handshake limit applies to him.
        Session.run("!join Game4", "!as Game4 !hold minecraft:diamond 5", "!as Game4 /event join");
        String out = Session.run("!wait 1200", "/event status");
        assertTrue(out.contains("[Game4] kicked:"), out);
        // The kick also removes him from the game, leaving one player in the lobby.
        assertTrue(out.contains("[Dev] chat: jacques lobby, 1 players"), out);
        // Back in the event dimension where he left, he is an intruder: the sweep gives his vault back.
        Session.run("!join Game4", "!payload Game4 recraftevents:handshake 1", "!wait 20");
        assertEquals("minecraft:overworld", where(player("Game4")).split(" ")[0]);
        assertEquals("5 minecraft:diamond", player("Game4").m_21205_().toString());
    }
}
