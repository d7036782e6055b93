/*
 * Covers what the dungeon's event handlers do around a run: placing and breaking blocks by
 * permission level, a death inside, a disconnect followed by a relog, and a server stop. Each test
 * starts a run with /donjon jouer and a wait of 100, then inspects the dungeon level, the player's
 * dimension, DungeonManager's instances and the stored record, using the helpers DungeonTestBase
 * supplies.
 */
package fr.evbeno.events.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class DungeonHandlersTest extends DungeonTestBase {

    private static String dimension(String name) {
        // Returns the id of the player's current dimension as text, to compare with
        // minecraft:overworld or with the dungeon's key.
        return player(name).m_9236_().m_46472_().m_135782_().toString();
    }

    @Test
    void belowLevelTwoNoBlockIsBrokenOrPlacedInTheDungeon() {
        run("/donjon jouer", "!wait 100");
        // The block under Dev is the target; above names the cell a placed stone would fill.
        BlockPos floor = player("Dev").m_20183_().m_7495_();
        String at = floor.m_123341_() + " " + floor.m_123342_() + " " + floor.m_123343_();
        String above = floor.m_123341_() + " " + (floor.m_123342_() + 1) + " " + floor.m_123343_();
        // At op 0 the cell stays air after the use, and the break is refused, as the host log
        // shows.
        run("!op 0", "!hold minecraft:stone 4", "!use " + at);
        assertTrue(dungeon().m_8055_(floor.m_7494_()).m_60795_(), run("!block " + above));
        assertTrue(run("!break " + at).contains("[host] the block stays"));

        // Level 2 is enough for both: the stone is placed and then broken.
        run("!op 2", "!use " + at);
        assertFalse(dungeon().m_8055_(floor.m_7494_()).m_60795_(), run("!block " + above));
        run("!break " + above);
        assertTrue(dungeon().m_8055_(floor.m_7494_()).m_60795_(), "broken at level 2");

        // Outside the dungeon, level 0 does not stop placing; that stone at 0 71 0 is removed by
        // hand once op is back at 4.
        run("/donjon quitter", "!op 0", "!use 0 70 0");
        assertFalse(player("Dev").m_9236_().m_8055_(new BlockPos(0, 71, 0)).m_60795_(), "placed outside");
        run("!op 4");
        player("Dev").m_9236_().m_7731_(new BlockPos(0, 71, 0), Blocks.f_50016_.m_49966_(), 3);
    }

    @Test
    void aDeathInsideEliminatesThePlayerWhoKeepsLivingAtHome() {
        run("/donjon jouer", "!wait 100");
        int used = record("Dev").attemptsUsed;
        // A death inside shows the defeat titles and sends Dev home at full health, and since he
        // was alone, his run closes.
        String out = run("/kill", "!wait 20");
        assertTrue(out.contains("[client] hud: VAINCU")
                && out.contains("[client] hud: Ton équipement est intact, la tentative est perdue."), out);
        ServerPlayer dev = player("Dev");
        assertEquals("minecraft:overworld", dimension("Dev"));
        assertEquals(dev.m_21233_(), dev.m_21223_());
        assertTrue(DungeonManager.instances().isEmpty(), "the run closed with nobody left");
        // attemptsUsed matches its value from before the death, so the attempt taken at start
        // stays spent.
        assertEquals(used, record("Dev").attemptsUsed, "the attempt is lost");
    }

    @Test
    void aDisconnectLeavesTheRunAndALoginInsideWithoutRunIsSentHome() {
        run("!join Dungeon1", "!payload Dungeon1 recraftevents:handshake 1",
                "/donjon party invite Dungeon1", "!as Dungeon1 /donjon party accept", "/donjon jouer", "!wait 100");
        assertEquals(DungeonEvents.DUNGEON.m_135782_().toString(), dimension("Dungeon1"));
        String out = logout("Dungeon1");
        assertTrue(out.contains("[Dev] chat: ! Dungeon1 s'est déconnecté et quitte le donjon."), out);
        // After Dungeon1 logs out, Dev is the only one still alive in the instance.
        assertEquals(1, DungeonManager.of(player("Dev").m_20148_()).alive.size());

        out = run("!join Dungeon1", "!payload Dungeon1 recraftevents:handshake 1");
        // A relog puts Dungeon1 back in the dungeon level with no instance; within 40 he is told
        // it closed and is sent to the overworld, while Dev's run goes on.
        assertEquals(DungeonEvents.DUNGEON.m_135782_().toString(), dimension("Dungeon1"), "logged in where he left");
        assertNull(DungeonManager.of(player("Dungeon1").m_20148_()));
        out = run("!wait 40");
        assertTrue(out.contains("[Dungeon1] chat: ! Le donjon s'est refermé pendant ton absence."), out);
        assertEquals("minecraft:overworld", dimension("Dungeon1"));
        assertEquals(DungeonEvents.DUNGEON.m_135782_().toString(), dimension("Dev"), "Dev plays on");
        run("/donjon party disband");
    }

    @Test
    void stoppingTheServerRefundsRunsNotWon() {
        run("/donjon jouer", "!wait 100");
        int used = record("Dev").attemptsUsed;
        // The layout is captured first, because after the stop the instance is gone and its built
        // blocks still have to be cleared.
        Layout layout = layout(DungeonManager.of(player("Dev").m_20148_()));
        String out;
        try {
            // onServerStopping runs directly with its output captured; init in finally brings the
            // manager back for later tests.
            out = printed(DungeonManager::onServerStopping);
        } finally {
            DungeonManager.init(server());
        }
        assertTrue(out.contains("[Dev] chat: ! Redémarrage du serveur, le donjon se referme et ta tentative t'est rendue."), out);
        // The count falls by one, refunding the attempt of a run that was not won.
        assertEquals(used - 1, record("Dev").attemptsUsed);
        assertEquals("minecraft:overworld", dimension("Dev"));
        assertTrue(DungeonManager.instances().isEmpty());
        // Each plan key is a packed block position, set back to air so the dungeon level is empty
        // for later tests.
        for (long key : layout.plan.keySet()) dungeon().m_7731_(BlockPos.m_122022_(key), Blocks.f_50016_.m_49966_(), 18);
    }
}
