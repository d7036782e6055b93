/*
 * Checks the status line on the session's default setup: serveur1 is both this server and the
 * host, the folder is local, and the online count matches.
 */
package fr.evbeno.events.schedule;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;

import org.junit.jupiter.api.Test;

class ScheduleStatusTest {

    @Test
    void statusShowsThisServerHostFolderAndOnline() {
        String out = Session.run("/recraftevent schedule status");
        int online = Session.host().server().m_6846_().m_11314_().size();
        assertTrue(out.contains("This is serveur1, host serveur1, local folder, " + online + " online"), out);
    }
}
