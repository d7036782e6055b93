package fr.evbeno.events.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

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
        run("!as Raid1 !tp 0.5 64 0.5 minecraft:overworld", "!as Raid2 !tp 0.5 101 0.5 recraftevents:raid");
        assertEquals("recraftevents:raid", dimension(player("Raid1")));
        assertEquals("minecraft:overworld", dimension(player("Raid2")));
        // An op may come in; once he is no longer one, he is sent home.
        run("!tp 0.5 101 0.5 recraftevents:raid");
        assertEquals("recraftevents:raid", dimension(player("Dev")));
        run("!op 0", "!wait 20");
        assertEquals("minecraft:overworld", dimension(player("Dev")));
    }

    @Test
    void aParticipantWhoIsNoOpHasOnlyTheAllowedCommands() {
        join("Raid1");
        run("/raid open warden", "!as Raid1 /raid join", "!wait 10");
        String out = run("!as Raid1 /party list", "!as Raid1 /raid class paladin");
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
        run("!tp 0.5 101 0.5 recraftevents:raid", "!attack " + target.m_19879_(), "!attack " + target.m_19879_());
        assertTrue(target.m_21223_() < full, "an outsider's hit lands");
    }

    @Test
    void summonLimitsHoldInTheRaidLevel() {
        write("defense.json", read(config("defense.json")).replace("\"rottencreatures:scarab\": 4", "\"minecraft:zombie\": 2"));
        run("/defense reload", "!tp 0.5 101 0.5 recraftevents:raid");
        for (int i = 0; i < 3; i++) run("/summon minecraft:zombie 0.5 101 5.5");
        assertEquals(2, raidLevel().standInEntities().stream().filter(e -> "minecraft:zombie".equals(EntityType.m_20613_(e.m_6095_()).toString())).count());
        run("/kill @e[type=minecraft:zombie]");
        defaults();
    }

    @Test
    void theArenaKeepsItsFullVanillaBlocks() {
        run("/raid open warden");
        ServerPlayer dev = player("Dev");
        ServerLevel level = raidLevel();
        BlockPos floor = new BlockPos(5, 100, 400);
        BlockPos water = new BlockPos(1, 100, 400);
        assertFalse(breaks(level, floor, dev));
        assertTrue(breaks(level, water, dev), "not a full block");
        assertTrue(breaks(server().m_129783_(), new BlockPos(5, 100, 400), dev), "elsewhere blocks break");
    }

    /** The host asks whether the player may break the block there, as on a left click. */
    static boolean breaks(ServerLevel level, BlockPos pos, ServerPlayer player) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player);
        return !MinecraftForge.EVENT_BUS.post(event);
    }
}
