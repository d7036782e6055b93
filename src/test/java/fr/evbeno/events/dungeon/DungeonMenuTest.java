/*
 * Checks the dungeon chest menus by sending input lines to the shared session. It reads back both
 * the printed output and the items in a player's open chest. Each step relies on the page that the
 * previous line left open.
 */
package fr.evbeno.events.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class DungeonMenuTest extends DungeonTestBase {

    /**
     * The cast assumes a chest menu is open; with any other menu it throws ClassCastException.
     */
    private static ItemStack slot(String name, int slot) {
        Container c = ((ChestMenu) player(name).f_36096_).m_39261_();
        return c.m_8020_(slot);
    }

    /** The slot of that player's head on the party page (others may be online too). */
    private static int head(String viewer, String name) {
        // Only the first 36 slots are searched, matching on the display name; no match fails the
        // test.
        for (int i = 0; i < 36; i++) if (name.equals(slot(viewer, i).m_41786_().getString())) return i;
        throw new AssertionError("no head of " + name);
    }

    /** The lore lines as plain text, one per line. */
    private static String lore(String name, int slot) {
        StringBuilder out = new StringBuilder();
        for (Tag line : slot(name, slot).m_41698_("display").m_128437_("Lore", 8)) {
            // The regex keeps each "text" value and drops every other character, so
            // {"text":"Tentatives 3/3."} becomes Tentatives 3/3.
            out.append(line.m_7916_().replaceAll("\"text\":\"([^\"]*)\"|.", "$1")).append('\n');
        }
        return out.toString();
    }

    @Test
    void mainPageShowsProfileThemesAndStartsOrCloses() {
        String out = run("/donjon");
        assertTrue(out.contains("[Dev] menu: Donjons"), out);
        assertEquals("Dev", slot("Dev", 10).m_41786_().getString());
        assertTrue(lore("Dev", 10).contains("Tentatives 3/3."), lore("Dev", 10));
        String themes = lore("Dev", 16);
        assertTrue(themes.contains("Crypte Oubliée (1-3), débloqué.") && themes.contains("Prisons du Roi Déchu (4-6), verrouillé."), themes);
        assertEquals("Entrer dans le donjon", slot("Dev", 14).m_41786_().getString());

        // Slot 10, the profile, answers in chat, and slot 14 opens the first theme. Slot 22 closes
        // the menu, which the check below confirms when the two menu fields are one object.
        out = run("!click 10");
        assertTrue(out.contains("[Dev] chat: ! Ta progression."), out);
        out = run("/donjon menu", "!click 14");
        assertTrue(out.contains("[Dev] chat: ! Ouverture de Crypte Oubliée"), out);
        out = run("/donjon", "!click 22");
        assertTrue(player("Dev").f_36096_ == player("Dev").f_36095_, "closed");
    }

    @Test
    void partyPageInvitesAcceptsKicksAndLeavesByClicks() {
        // Dungeon1 comes online first so that his head shows on the party page opened by slot 12;
        // clicking the head invites him.
        run("!join Dungeon1", "/donjon", "!click 12");
        String out = run("!click " + head("Dev", "Dungeon1"));
        assertTrue(out.contains("[Dungeon1] chat: ! Dev t'invite dans son groupe.")
                && out.contains("[Dev] menu: Donjons, Groupe"), out);

        // Dungeon1 accepts with slot 48 of his own party page. As a plain member, his clicks on
        // Dev's head or on the start slot are refused.
        out = run("!as Dungeon1 /donjon", "!as Dungeon1 !click 12", "!as Dungeon1 !click 48");
        assertTrue(out.contains("[Dev] chat: ! Dungeon1 a rejoint le groupe."), out);
        int dev = head("Dungeon1", "Dev");
        assertTrue(lore("Dungeon1", dev).contains("Membre du"), lore("Dungeon1", dev));
        out = run("!as Dungeon1 !click " + dev);
        assertTrue(out.contains("Seul le chef du groupe peut faire ça."), out);
        out = run("!as Dungeon1 /donjon", "!as Dungeon1 !click 14");
        assertTrue(out.contains("[Dungeon1] chat: ! Seul le chef du groupe peut lancer le donjon."), out);
        run("/donjon", "!click 12");
        out = run("!click " + head("Dev", "Dungeon1"));
        assertTrue(out.contains("Dungeon1 a été exclu du groupe."), out);
        // Once Dungeon1 has been kicked, slot 50 (leave) reports that he is in no party.
        out = run("!as Dungeon1 /donjon", "!as Dungeon1 !click 12", "!as Dungeon1 !click 50");
        assertTrue(out.contains("[Dungeon1] chat: ! Tu n'es dans aucun groupe."), out);
        out = run("!click 45");
        assertTrue(out.contains("[Dev] menu: Donjons"), out);
        // Slot 45 goes back to the main page, and slot 53 closes the party page.
        run("!click 12", "!click 53");
        assertTrue(player("Dev").f_36096_ == player("Dev").f_36095_, "closed");
    }
}
