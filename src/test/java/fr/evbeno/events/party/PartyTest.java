/*
 * Tests the /party commands and their /dungeon party and /donjon party aliases through scripted
 * sessions, reading the French chat replies from the captured output. Party1 answers the handshake
 * so long waits keep him online, while Party2 never does and is kicked at 1200 ticks. After each
 * test Dev leaves his party and both helper players are logged out, so the next test starts clean.
 * One test edits the dungeon config on disk and restores it in finally.
 */
package fr.evbeno.events.party;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;
import fr.evbeno.events.platform.FabricLoader;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PartyTest {

    private static String run(String... lines) {
        return Session.run(lines);
    }

    /** Party1 online and answering the mod's handshake, so long waits do not drop him. */
    private static void party1() {
        run("!join Party1", "!payload Party1 recraftevents:handshake 1");
    }

    /** Dev out of any party, Party1 and Party2 logged out, so no other test meets them. */
    @AfterEach
    void leave() {
        run("/party leave");
        var players = Session.host().server().m_6846_();
        for (String name : new String[] {"Party1", "Party2"}) {
            // The lookup is null for a player who is not online, for example Party2 after his
            // kick, and then nothing is done.
            if (players.m_11255_(name) != null) players.m_11286_(players.m_11255_(name));
        }
    }

    @Test
    void inviteAcceptListAndLeaveDissolves() {
        party1();
        // Both /party list and a bare /party print the listing; "2/4" is members over the cap, "*"
        // marks the leader and "-" another member.
        String out = run("/party invite Party1", "!as Party1 /party accept", "/party list", "/party");
        assertTrue(out.contains("[Dev] chat: ! Invitation envoyée à Party1."), out);
        assertTrue(out.contains("[Party1] chat: ! Dev t'invite dans son groupe. /party accept"), out);
        assertTrue(out.contains("[Dev] chat: ! Party1 a rejoint le groupe."), out);
        assertTrue(out.contains("[Dev] chat: ! Groupe (2/4) :"), out);
        assertTrue(out.contains("[Dev] chat:  * Dev palier"), out);
        assertTrue(out.contains("[Dev] chat:  - Party1 palier"), out);
        // A party left with one member dissolves.
        out = run("!as Party1 /party leave", "/party");
        assertTrue(out.contains("[Dev] chat: ! Party1 a quitté le groupe."), out);
        assertTrue(out.contains("[Dev] chat: ! Tu n'es dans aucun groupe."), out);
    }

    @Test
    void declineKickAndDisbandUnderDungeonAndDonjon() {
        party1();
        // Both aliases reach the same command: the first decline consumes the invite, so the
        // second finds none.
        String out = run("/dungeon party invite Party1", "!as Party1 /donjon party decline",
                "!as Party1 /party decline");
        assertTrue(out.contains("[Party1] chat: ! Invitation refusée."), out);
        assertTrue(out.contains("[Party1] chat: ! Tu n'as aucune invitation à refuser."), out);
        // Only the leader may kick, an unknown name is refused, and kicking Party1 leaves Dev
        // alone, which dissolves the group.
        out = run("/party invite Party1", "!as Party1 /party accept", "!as Party1 /party kick Dev",
                "/party kick Nobody", "/party kick Party1", "/party");
        assertTrue(out.contains("[Party1] chat: ! Seul le chef du groupe peut faire ça."), out);
        assertTrue(out.contains("[Dev] chat: ! Nobody n'est pas dans ton groupe."), out);
        assertTrue(out.contains("[Party1] chat: ! Party1 a été exclu du groupe."), out);
        assertTrue(out.contains("[Dev] chat: ! Tu n'es dans aucun groupe."), out);
        // A non-leader may not disband; the leader may, here through the /donjon alias, and Party1
        // is then in no group.
        out = run("/party invite Party1", "!as Party1 /party accept", "!as Party1 /party disband",
                "/donjon party disband", "!as Party1 /party");
        assertTrue(out.contains("[Party1] chat: ! Seul le chef du groupe peut faire ça."), out);
        assertTrue(out.contains("[Party1] chat: ! Le groupe est dissous."), out);
        assertTrue(out.contains("[Party1] chat: ! Tu n'es dans aucun groupe."), out);
    }

    @Test
    void acceptWithoutInviteAndSelfInviteAreRefused() {
        // Each of the three commands fails on its own precondition: no invite, inviting himself,
        // and no party to leave.
        String out = run("/party accept", "/party invite Dev", "/party leave");
        assertTrue(out.contains("[Dev] chat: ! Tu n'as aucune invitation en attente."), out);
        assertTrue(out.contains("[Dev] chat: ! Tu ne peux pas t'inviter toi-même."), out);
        assertTrue(out.contains("[Dev] chat: ! Tu n'es dans aucun groupe."), out);
    }

    @Test
    void invitesExpire() throws Exception {
        party1();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("recraftevents/dungeons/config.json");
        String before = Files.readString(file);
        try {
            // replaceFirst sets the timeout to 0 seconds, and the reload makes the running server
            // use it before the invite is sent.
            Files.writeString(file, before.replaceFirst("\"inviteTimeoutSeconds\": \\d+", "\"inviteTimeoutSeconds\": 0"));
            run("/dungeon admin reload", "/party invite Party1");
            // Real time passes here, not ticks, so the invite is past its 0-second timeout when
            // Party1 accepts.
            Thread.sleep(5);
            String out = run("!as Party1 /party accept", "/party");
            assertTrue(out.contains("[Party1] chat: ! Tu n'as aucune invitation en attente."), out);
            assertTrue(out.contains("[Dev] chat: ! Tu n'es dans aucun groupe."), out);
        } finally {
            // The original text and a reload restore the normal timeout for later tests, even
            // after a failure.
            Files.writeString(file, before);
            run("/dungeon admin reload");
        }
    }

    @Test
    void leadershipPassesOnDisconnect() {
        party1();
        // Party2 never answers the handshake, so the mod drops him after 1200 ticks.
        String out = run("!join Party2", "!as Party2 /party invite Party1", "!as Party1 /party accept",
                "!wait 1200", "!as Party1 /party list");
        assertTrue(out.contains("[Party2] kicked:"), out);
        assertTrue(out.contains("[Party1] chat: ! Party2 s'est déconnecté."), out);
        assertTrue(out.contains("[Party1] chat: ! Tu es le nouveau chef du groupe."), out);
        assertTrue(out.contains("[Party1] chat:  * Party1 palier"), out);
        // Party1, now alone, leaves, so no group listing can follow.
        out = run("!as Party1 /party leave", "!as Party1 /party");
        assertFalse(out.contains("Groupe ("), out);
        assertTrue(out.contains("[Party1] chat: ! Tu n'es dans aucun groupe."), out);
    }
}
