/*
 * Drives the shared Session, whose run calls execute commands and scripted actions in turn and
 * return the printed log, and checks that Dev's client gets the arena and dungeon cinematic
 * payloads, shows their titles as HUD lines and plays the dungeon track. Each test undoes its run
 * in a finally block, leaving the run, resetting Dev's attempts and teleporting him to the
 * overworld origin, so later tests start from the same place even when an assertion fails.
 */
package fr.evbeno.events.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** The arena and dungeon cinematics and the dungeon music, as Dev's client shows and plays them. */
class ClientCinematicTest {

    /**
     * Parses the number the client reports as text; the arena test only compares two reads, so the
     * absolute value never matters.
     */
    private static int particles() {
        return Integer.parseInt(Minecraft.m_91087_().f_91061_.m_107403_());
    }

    @Test
    void anArenaRunOpensOnItsCinematicTitleBarsAndParticles() {
        // The baseline is read only after Dev is at the origin and the wait of 60 has passed, so
        // the teleport itself is not counted as part of the run.
        Session.run("!tp 0.5 64 0.5 minecraft:overworld", "!wait 60");
        int before = particles();
        try {
            String out = Session.run("/arena join 1", "!wait 200");
            assertTrue(out.contains("[Dev] payload recraftevents:arena_cinematic")
                    && out.contains("[client] hud: Crypte des Damnes")
                    && out.contains("[client] hud: Niveau 1 Prison"), out);
            // spark, rune and wisp particles sent by the arena are made by their providers
            assertTrue(particles() > before, before + " -> " + particles());
        } finally {
            // Attempts are reset so the one this join used does not carry over into later tests.
            Session.run("/arena leave", "/arena admin resetattempts Dev", "!wait 20", "!tp 0.5 64 0.5 minecraft:overworld");
        }
    }

    @Test
    void aDungeonShowsItsTitlesAndPlaysItsTrackOnceWhileItLasts() {
        try {
            String out = Session.run("/donjon jouer", "!wait 200");
            assertTrue(out.contains("[Dev] payload recraftevents:dungeon_cinematic")
                    && out.contains("[client] hud: Le portail s'ouvre...")
                    && out.contains("[client] hud: Crypte Oubliée")
                    && out.contains("[client] hud: Palier 1  •  Solo")
                    && out.contains("[client] sound: minecraft:music.overworld.deep_dark"), out);
            // the track still plays: it is not started again
            out = Session.run("!wait 100");
            // A second window of 100 with no new sound line shows the track is started once per
            // dungeon, not again on each title or tick.
            assertFalse(out.contains("[client] sound: minecraft:music.overworld.deep_dark"), out);
        } finally {
            Session.run("/donjon quitter", "!wait 20", "/donjon admin resetattempts Dev", "!tp 0.5 64 0.5 minecraft:overworld");
        }
    }
}
