/*
 * Plays a whole solo dungeon through the shared session. It opens the portal, waits for the floor
 * to be built, walks into each fight room and kills its mobs. It then checks the victory rewards,
 * the saved record, and that the world is cleared after the return. The instance's private layout,
 * read through the base class, tells the test where the rooms, doors and chests are. A second test
 * checks the treasure chests, and a third shortens the time limit through the config file to hear
 * every warning before the forced close.
 */
package fr.evbeno.events.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.dungeon.config.DungeonConfig;
import fr.evbeno.events.platform.FabricLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class DungeonRunTest extends DungeonTestBase {

    @Test
    void runGoesFromPortalThroughRoomsAndBossesToVictoryThenCleansUp() {
        ServerPlayer dev = player("Dev");
        // XP is saved here and written back at the end, since the base class restores the record
        // and the inventory but not experience.
        int xp = dev.f_36078_;
        float progress = dev.f_36080_;
        String out = run("/donjon jouer", "!wait 20");
        assertTrue(out.contains("[client] hud: Le portail s'ouvre...") && out.contains("[Dev] chat: ! Ouverture de Crypte Oubliée"), out);
        DungeonInstance inst = DungeonManager.of(dev.m_20148_());
        Layout layout = layout(inst);
        out = run("!wait 80");
        assertTrue(out.contains("[client] hud: Palier 1  •  Solo"), out);
        assertEquals(DungeonEvents.DUNGEON, dev.m_9236_().m_46472_());
        assertFalse(dungeon().m_8055_(layout.spawn.m_7495_()).m_60795_(), "floor built");
        for (Layout.ChestSpot c : layout.chests) {
            assertFalse(((Container) dungeon().m_7702_(c.pos())).m_7983_(), "chest filled");
        }

        Layout.Room first = layout.rooms.get(1);
        // Room 1 is the first room after the start room; standing at its centre for five ticks
        // must shut its doors before any fight.
        run("!tp " + (first.cx() + 0.5) + " " + (first.y0 + 1) + " " + (first.cz() + 0.5), "!wait 5");
        for (BlockPos door : first.doorCells) assertFalse(dungeon().m_8055_(door).m_60795_(), "door closed");

        int clears = record("Dev").clears;
        StringBuilder fights = new StringBuilder();
        for (Layout.Room r : layout.rooms) {
            // Start and treasure rooms hold no fight. Once the instance leaves RUNNING, as after
            // the final boss, the later rooms are skipped.
            if (r.type != Layout.RoomType.START && r.type != Layout.RoomType.TREASURE
                    && inst.state == DungeonInstance.State.RUNNING) {
                fights.append(fight(inst, r));
            }
        }
        out = fights.append(run("!wait 20")).toString();
        assertTrue(out.contains("[client] sound: minecraft:music.overworld.deep_dark")
                && out.contains("[Dev] chat: ! Salle nettoyée.")
                && out.contains("[Dev] bossbar: entity.minecraft.")
                && out.contains("[client] hud: Gardien de la salle")
                && out.contains("[client] sound: minecraft:music.nether.crimson_forest")
                && out.contains("[Dev] chat: ! Le gardien est tombé, la voie est libre.")
                && out.contains("[client] hud: Seigneur de Crypte Oubliée")
                && out.contains("[client] sound: minecraft:music.dragon")
                && out.contains("[client] hud: VICTOIRE")
                && out.contains("[Dev] chat: ! Tu passes au palier 2 !")
                && out.contains("Retour automatique dans 20 secondes"), out);
        for (BlockPos door : first.doorCells) assertTrue(dungeon().m_8055_(door).m_60795_(), "door open");
        // One clear moves Dev from tier 1 to tier 2 and adds one to clears, while bestTier is
        // expected to stay at 1.
        assertEquals(2, record("Dev").tier);
        assertEquals(clears + 1, record("Dev").clears);
        assertEquals(1, record("Dev").bestTier);
        assertFalse(dev.m_150109_().m_7983_(), "boss loot");
        assertTrue(dev.f_36078_ > xp || dev.f_36080_ > progress, "XP");

        // 400 ticks outlast the 20-second automatic return announced in chat. This leaves the
        // instance DONE and Dev back in the overworld at height 64.
        run("!wait 400");
        assertEquals(DungeonInstance.State.DONE, inst.state);
        assertEquals("minecraft:overworld", dev.m_9236_().m_46472_().m_135782_().toString());
        assertEquals(64.0, dev.m_20186_());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Each key of the plan is turned back into a position, and none of those positions may
        // still hold a block.
        for (long key : layout.plan.keySet()) {
            assertTrue(dungeon().m_8055_(pos.m_122188_(key)).m_60795_(), "block left");
        }
        for (Entity e : dungeon().standInEntities()) assertFalse(e.m_19880_().contains(MobSpawner.TAG));
        dev.f_36078_ = xp;
        dev.f_36080_ = progress;
    }

    @Test
    void everyTreasureRoomHoldsAFilledChest() {
        run("/donjon jouer", "!wait 100");
        Layout layout = layout(DungeonManager.of(player("Dev").m_20148_()));
        for (Layout.Room r : layout.rooms) {
            assertTrue(r.type != Layout.RoomType.TREASURE || layout.chests.stream().anyMatch(c -> r.inside(c.pos().m_123341_(),
                    c.pos().m_123343_()) && !((Container) dungeon().m_7702_(c.pos())).m_7983_()), "treasure chest");
        }
    }

    @Test
    void timeLimitWarnsAtFiveAndOneMinuteThenCloses() throws IOException {
        Path config = FabricLoader.getInstance().getConfigDir().resolve("recraftevents/dungeons/config.json");
        // A six-minute limit is 7200 ticks. The waits end at ticks 1305, 6105 and 7305, each just
        // past 1200, 6000 and 7200 ticks after the roughly 100 ticks of opening, so each wait
        // catches one message.
        Files.writeString(config, "{\"timeLimitMinutes\": 6}");
        try {
            run("/donjon admin reload", "/donjon jouer", "!wait 100");
            String out = run("!wait 1205");
            assertTrue(out.contains("[Dev] chat: ! Il reste 5 minute(s) avant la fermeture du donjon."), out);
            out = run("!wait 4800");
            assertTrue(out.contains("[Dev] chat: ! Il reste 1 minute(s) avant la fermeture du donjon."), out);
            out = run("!wait 1200");
            assertTrue(out.contains("[Dev] chat: ! Le temps est écoulé, le donjon se referme."), out);
            assertEquals("minecraft:overworld", player("Dev").m_9236_().m_46472_().m_135782_().toString());
        } finally {
            // Writing "{}" and reloading restores the defaults even when an assertion failed. The
            // check after the block expects the default limit of 40 minutes.
            Files.writeString(config, "{}");
            run("/donjon admin reload");
        }
        assertEquals(40, DungeonConfig.general().timeLimitMinutes);
    }
}
