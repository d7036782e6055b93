/*
 * Checks the raid level's guards through the shared session: who may stay in or enter the
 * dimension, which commands a non-op participant keeps, and when damage between players lands. It
 * also checks that defense.json's summon caps apply there and that arena blocks resist breaking.
 * Each test sets up a warden lobby or a config edit, acts with session lines such as !tp, !attack
 * and !break, and reads the dimension, health or blocks afterwards.
 */
package fr.evbeno.events.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

class RaidHandlersTest extends RaidTestBase {

    static String dimension(ServerPlayer p) {
        return p.m_9236_().m_46472_().m_135782_().toString();
    }

    @Test
    void participantsStayInAndNonOpsStayOut() {
        join("Raid1");
        join("Raid2");
        run("/raid open warden", "!as Raid1 /raid join", "!wait 10");
        // Raid1, a participant, is moved out, and Raid2, who never joined and is no op, is moved
        // in. Each ends up back where the raid wants him.
        run("!as Raid1 !tp 0.5 64 0.5 minecraft:overworld", "!as Raid2 !tp 0.5 101 0.5 recraftevents:raid");
        assertEquals("recraftevents:raid", dimension(player("Raid1")));
        assertEquals("minecraft:overworld", dimension(player("Raid2")));
        // An op may come in; once he is no longer one, he is sent home.
        run("!tp 0.5 101 0.5 recraftevents:raid");
        assertEquals("recraftevents:raid", dimension(player("Dev")));
        // After dropping to op level 0, Dev is sent home within 20 ticks.
        run("!op 0", "!wait 20");
        assertEquals("minecraft:overworld", dimension(player("Dev")));
    }

    @Test
    void aParticipantWhoIsNoOpHasOnlyTheAllowedCommands() {
        join("Raid1");
        run("/raid open warden", "!as Raid1 /raid join", "!wait 10");
        String out = run("!as Raid1 /party list", "!as Raid1 /raid class paladin");
        // The party command is refused: a sound plays and the party reply never appears. The class
        // command still works.
        assertTrue(out.contains("[Raid1] sound: minecraft:f_12507_") && !out.contains("[Raid1] chat: ! Tu n'es dans aucun groupe."), out);
        assertEquals("paladin", Raid.participant(player("Raid1")).kit);
    }

    @Test
    void noDamageOutsideTheFightNorBetweenParticipants() {
        join("Raid1");
        join("Raid2");
        ServerPlayer target = player("Raid1");
        run("/raid open warden", "!as Raid1 /raid join", "!as Raid2 /raid join", "!wait 10");
        float full = target.m_21223_();
        run("!as Raid2 !attack " + target.m_19879_());
        assertEquals(full, target.m_21223_(), "in the lobby");
        // Two hits each time, as the fight's regeneration gives back one point a second.
        run("/raid start", "!wait 200");
        run("!as Raid2 !attack " + target.m_19879_(), "!as Raid2 !attack " + target.m_19879_());
        assertEquals(full, target.m_21223_(), "between participants");
        assertEquals(0.0, Raid.participant(target).tanked, "a refused hit is no damage taken");
        // Dev is no participant, so his two hits land.
        run("!tp 0.5 101 0.5 recraftevents:raid", "!attack " + target.m_19879_(), "!attack " + target.m_19879_());
        assertTrue(target.m_21223_() < full, "an outsider's hit lands");
    }

    @Test
    void summonLimitsHoldInTheRaidLevel() {
        // Swaps the scarab cap for a zombie cap of 2, so three summons in the raid level leave two
        // zombies.
        write("defense.json", read(config("defense.json")).replace("\"rottencreatures:scarab\": 4", "\"minecraft:zombie\": 2"));
        run("/defense reload", "!tp 0.5 101 0.5 recraftevents:raid");
        for (int i = 0; i < 3; i++) run("/summon minecraft:zombie 0.5 101 5.5");
        assertEquals(2, raidLevel().standInEntities().stream().filter(e -> "minecraft:zombie".equals(EntityType.m_20613_(e.m_6095_()).toString())).count());
        run("/kill @e[type=minecraft:zombie]");
        defaults();
    }

    @Test
    void theArenaKeepsItsFullVanillaBlocks() {
        // Two breaks in the arena, a fill there, then a stone fill and a break at the same
        // coordinates in the overworld.
        String out = run("/raid open warden", "!tp 5.5 101 400.5 recraftevents:raid", "!break 5 100 400", "!break 1 100 400",
                "/fill 1 100 400 1 100 400 minecraft:water", "!tp 0.5 64 0.5 minecraft:overworld",
                "/fill 5 100 400 5 100 400 minecraft:stone", "!break 5 100 400");
        // Exactly one refusal appears in the output, and only the arena block at 5 100 400
        // remains.
        assertEquals(1, out.split("\\[host\\] the block stays", -1).length - 1, out);
        assertFalse(raidLevel().m_8055_(new BlockPos(5, 100, 400)).m_60795_());
        assertTrue(server().m_129783_().m_8055_(new BlockPos(5, 100, 400)).m_60795_(), "elsewhere blocks break");
    }
}
