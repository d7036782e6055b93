/*
 * Checks how the server answers the client handshake on the recraftevents:handshake channel. A
 * client that sends protocol 1 stays, a client that sends nothing is kicked at tick 1200, and any
 * other protocol is kicked at once.
 */
package fr.evbeno.events.network;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;
import fr.evbeno.events.disguise.Base;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HandshakeTest {

    /**
     * In the output each player's lines start with "[name]", so the tests add that prefix to this
     * kick text.
     */
    private static final String REFUSED = " kicked: ! This server needs Evbeno Events on the client (protocol 1).";

    @AfterEach
    void leave() {
        Base.reset();
    }

    @Test
    void aSilentClientIsRefusedAfterAMinuteAndOneWithTheProtocolStays() {
        // After 1190 ticks nobody is kicked yet; ten more reach the 1200-tick limit.
        String out = Session.run("!join Disg1", "!join Disg2", "!payload Disg2 recraftevents:handshake 1", "!wait 1190");
        assertFalse(out.contains("kicked"), out);
        out = Session.run("!wait 10");
        assertTrue(out.contains("[Disg1]" + REFUSED), out);
        assertFalse(out.contains("[Disg2]"), out);
        // A kicked player is no longer known to Base, while the one who answered still is.
        assertNull(Base.player("Disg1"));
        assertNotNull(Base.player("Disg2"));
    }

    @Test
    void anotherProtocolIsRefusedAtOnce() {
        String out = Session.run("!join Disg3", "!payload Disg3 recraftevents:handshake 2");
        assertTrue(out.contains("[Disg3]" + REFUSED), out);
        assertNull(Base.player("Disg3"));
    }
}
