/*
 * Runs the dungeon commands under both the English /dungeon and the French /donjon roots, using
 * DungeonTestBase's run, player and record helpers. Each test checks the chat replies together
 * with DungeonManager's live instances and the player's stored record. The tests cover the info
 * report, starting and quitting alone or as a party, party invites and kicks, and the admin
 * subcommands, including the refusal at operator level 1.
 */
package fr.evbeno.events.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DungeonCommandsTest extends DungeonTestBase {

    @Test
    void infoShowsTheProgressAndTheRunningDungeon() {
        String out = run("/dungeon info");
        assertTrue(out.contains("[Dev] chat: ! Ta progression.")
                && out.contains("Palier 1, thème Crypte Oubliée.")
                && out.contains("Tentatives restantes aujourd'hui, 3/3.")
                && out.contains("Donjons réussis 0, meilleur palier 0."), out);
        run("/donjon jouer", "!wait 100");
        out = run("/donjon info");
        // After a wait of 100, the remaining time reads 39 min of the 40-minute limit the config
        // file holds; the room count may be any number.
        assertTrue(out.matches("(?s).*En cours dans Crypte Oubliée, palier 1, \\d+ salles restantes, 39 min\\..*"), out);
    }

    @Test
    void playAndQuitAloneOrAsAParty() {
        // Quitting while in no dungeon answers with a message instead of failing.
        String out = run("/donjon quitter");
        assertTrue(out.contains("[Dev] chat: ! Tu n'es pas dans un donjon."), out);
        run("!join Dungeon1", "/donjon party invite Dungeon1", "!as Dungeon1 /dungeon party accept");
        out = run("!as Dungeon1 /donjon jouer");
        // A party member who is not the leader is refused, and no instance gets created.
        assertTrue(out.contains("[Dungeon1] chat: ! Seul le chef du groupe peut lancer le donjon."), out);
        assertTrue(DungeonManager.instances().isEmpty());

        out = run("/dungeon start");
        // The leader's start opens the dungeon for the whole party and takes one of the 3 daily
        // attempts, leaving 2.
        assertTrue(out.contains("[Dev] chat: ! Ouverture de Crypte Oubliée, palier 1, 2 tentative(s) restante(s)")
                && out.contains("[Dungeon1] chat: ! Ouverture de Crypte Oubliée"), out);
        out = run("/donjon join");
        assertTrue(out.contains("[Dev] chat: ! Tu es déjà dans un donjon."), out);
        out = run("!wait 100", "!as Dungeon1 /dungeon leave");
        // A member who leaves is announced to those still inside and is sent to the overworld; the
        // instance is gone only once the leader quits too.
        assertTrue(out.contains("[Dev] chat: ! Dungeon1 a quitté le donjon."), out);
        assertEquals("minecraft:overworld", player("Dungeon1").m_9236_().m_46472_().m_135782_().toString());
        run("/donjon quitter", "!wait 10");
        assertEquals("minecraft:overworld", player("Dev").m_9236_().m_46472_().m_135782_().toString());
        assertTrue(DungeonManager.instances().isEmpty());
        // Disbanding keeps the party out of later tests.
        run("/donjon party disband");
    }

    @Test
    void partyIsGraftedUnderBothRoots() {
        String out = run("/donjon party accept");
        assertTrue(out.contains("[Dev] chat: ! Tu n'as aucune invitation en attente."), out);
        out = run("!join Dungeon1", "/dungeon party invite Dungeon1", "!as Dungeon1 /donjon party accept", "/donjon party");
        assertTrue(out.contains("Dungeon1 a rejoint le groupe.") && out.contains("[Dev] chat:  - Dungeon1 palier 1"), out);
        out = run("/dungeon party kick Dungeon1");
        assertTrue(out.contains("[Dungeon1] chat: ! Dungeon1 a été exclu du groupe."), out);
    }

    @Test
    void adminSetsTiersResetsAttemptsReloadsListsAndStops() {
        String out = run("/donjon admin settier Dev 0");
        // The integer argument rejects a tier below 1 before the command body runs.
        assertTrue(out.contains("Integer must not be less than 1, found 0"), out);
        out = run("/donjon admin settier Dev 4", "/donjon info");
        // Setting tier 4 is confirmed in chat, after which info shows it as pending.
        assertTrue(out.contains("[Dev] chat: ! Dev passe au palier 4.")
                && out.contains("(bloqué, palier 4 en attente)"), out);
        assertEquals(4, record("Dev").tier);

        out = run("/donjon admin list");
        assertTrue(out.contains("[Dev] chat: ! Aucun donjon actif."), out);
        run("/donjon jouer", "!wait 5");
        out = run("/donjon admin list");
        // The listed instance runs at palier 3 even though the tier was set to 4, and is still
        // BUILDING after a wait of 5.
        assertTrue(out.matches("(?s).*Instance #\\d+ Crypte Oubliée, palier 3, BUILDING, 1/1 joueur\\(s\\)\\..*"), out);
        out = run("/dungeon admin stopall", "!wait 10");
        assertTrue(out.contains("[Dev] chat: ! Un administrateur a fermé les donjons.")
                && out.contains("Tous les donjons sont en cours de fermeture."), out);
        assertTrue(DungeonManager.instances().isEmpty());
        // stopall closes every instance but keeps the attempt used, unlike a server stop in
        // DungeonHandlersTest.
        assertEquals(1, record("Dev").attemptsUsed, "no refund for an admin stop");

        out = run("/donjon admin resetattempts Dev");
        assertTrue(out.contains("Tentatives de Dev réinitialisées."), out);
        assertEquals(0, record("Dev").attemptsUsed);
        out = run("/donjon admin reload");
        // Reload reads the theme list again and reports all 7 defaults.
        assertTrue(out.contains("Configuration rechargée (7 thèmes)."), out);

        out = run("!op 1", "/donjon admin list");
        // At operator level 1 the admin branch answers with a permission message instead of the
        // list, and Dev is left in no instance.
        assertFalse(out.contains("Aucun donjon actif."), out);
        assertTrue(out.contains("permission"), out);
        assertNull(DungeonManager.of(player("Dev").m_20148_()));
    }
}
