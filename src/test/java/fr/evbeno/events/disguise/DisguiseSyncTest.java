/*
 * Checks which players are sent a disguise_sync payload when a disguise is set, seen, resent or
 * ended, by matching payload lines with their sizes in the Session log. Disg1 stands beside Dev on
 * the Base floor, while later joiners are placed 500 blocks away to test range. The tests also
 * cover the end of a disguise through death, a dropped client and the disguise's own
 * server-stopping listener, plus ambient sounds, with Base.reset() tidying up after each.
 */
package fr.evbeno.events.disguise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;
import fr.evbeno.events.platform.ServerLifecycleEvents;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Who is told of a disguise, and when it ends. */
class DisguiseSyncTest {

    /**
     * The surrounding spaces tie a match to this exact payload name, so it cannot also match a
     * longer name that begins with it.
     */
    private static final String SYNC = " payload recraftevents:disguise_sync ";
    /**
     * A sync of exactly 17 bytes is what these tests count as the message ending a disguise.
     */
    private static final String CLEAR = " payload recraftevents:disguise_sync 17 bytes";

    @BeforeEach
    void enter() {
        Base.enter();
        Base.join("Disg1", 3002.5, 3000.5);
    }

    @AfterEach
    void leave() {
        Base.reset();
    }

    @Test
    void aChangeReachesThePlayerAndThoseNearOnlyAndANewViewerOrJoinerGetsIt() {
        // Disg2 stands 500 blocks away, out of range of Disg1, so he must not be told of the
        // change.
        Base.join("Disg2", 3500.5, 3000.5);
        String out = Session.run("/disguise Disg1 entity minecraft:cow");
        assertTrue(out.contains("[Disg1]" + SYNC) && out.contains("[Dev]" + SYNC), out);
        assertFalse(out.contains("[Disg2]"), out);

        // Coming within range makes Disg1 newly visible to Disg2, who gets the sync then; a
        // further one-block move inside range sends nothing new.
        out = Session.run("!as Disg2 !tp 3004.5 64 3000.5");
        assertTrue(out.contains("[Disg2]" + SYNC), out);
        out = Session.run("!as Disg2 !tp 3004.5 64 3001.5");
        assertFalse(out.contains("[Disg2]" + SYNC), out);

        // A fresh joiner, even far away, gets the disguise_table payload at login, and not at the
        // 1-byte size, while Disg1's disguise is still on.
        out = Base.join("Disg3", 3500.5, 3000.5);
        assertTrue(out.contains("[Disg3] payload recraftevents:disguise_table "), out);
        assertFalse(out.contains("[Disg3] payload recraftevents:disguise_table 1 bytes"), out);
    }

    @Test
    void deathDisconnectAndServerStopEndIt_worldChangeResendsIt() {
        // Death ends the disguise: both Disg1 and the nearby Dev get the 17-byte clear, and the
        // query shows none.
        String out = Session.run("/disguise Disg1 entity minecraft:cow", "/kill Disg1", "!wait 2", "/disguise query Disg1");
        assertTrue(out.contains("[Disg1]" + CLEAR) && out.contains("[Dev]" + CLEAR), out);
        assertTrue(out.contains("Disg1=none"), out);

        out = Session.run("/disguise Disg1 entity minecraft:cow", "!as Disg1 !tp 0.5 100 0.5 recraftevents:dungeon");
        // Entering the dungeon level resends the 41-byte sync to Disg1 twice, and coming back
        // sends it to both Disg1 and Dev, so the disguise outlives the change of world.
        assertEquals(2, out.split("\\[Disg1] payload recraftevents:disguise_sync 41 bytes", -1).length - 1, out);
        out = Session.run("!as Disg1 !tp 3002.5 64 3000.5 minecraft:overworld");
        assertTrue(out.contains("[Disg1] payload recraftevents:disguise_sync 41 bytes"), out);
        assertTrue(out.contains("[Dev] payload recraftevents:disguise_sync 41 bytes"), out);

        // a client that never answers the handshake is let go: his disguise goes with him
        out = Session.run("!join Disg4", "/disguise Disg4 entity minecraft:cow", "!wait 1200");
        // Disg4 joins without sending the handshake and is kicked within the wait of 1200; the
        // clear reaches Dev after the kick line.
        assertTrue(out.contains("[Disg4] kicked: "), out);
        assertTrue(out.substring(out.indexOf("[Disg4] kicked: ")).contains("[Dev]" + CLEAR), out);

        // the disguise's own SERVER_STOPPING listener (the server itself goes on for the other tests)
        Session.run("/disguise Dev entity minecraft:cow");
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(l -> {
            // Lambdas and nested classes of DisguiseEvents have class names starting with its
            // name, so only its listeners run and the other stopping handlers leave the live
            // server alone.
            if (l.getClass().getName().startsWith(DisguiseEvents.class.getName())) l.on(Session.host().server());
        });
        assertEquals(0, DisguiseManager.count());
        Base.player("Dev").m_6210_();
    }

    @Test
    void ambientSoundsComeFromEntityDisguisesWithSoundsOnOnly() {
        // Over a wait of 600, both the wearer and the nearby Dev hear the zombie's ambient sound.
        String out = Session.run("/disguise Disg1 entity minecraft:zombie", "!wait 600");
        assertTrue(out.contains("[Dev] sound: minecraft:entity.zombie.ambient"), out);
        assertTrue(out.contains("[Disg1] sound: minecraft:entity.zombie.ambient"), out);

        // Neither the quiet zombie disguise nor a block disguise plays any ambient sound over
        // waits of the same length.
        out = Session.run("/disguise Disg1 entity minecraft:zombie quiet", "!wait 600", "/disguise Disg1 block minecraft:stone",
                "!wait 600");
        assertFalse(out.contains("ambient"), out);
    }
}
