package fr.evbeno.events.schedule;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;

import org.junit.jupiter.api.Test;

class ScheduleStatusTest {

    @Test
    void statusShowsThisServerHostFolderAndOnline() {
        String out = Session.run("/recraftevent schedule status");
        assertTrue(out.contains("This is serveur1, host serveur1, local folder, 1 online"), out);
    }
}
