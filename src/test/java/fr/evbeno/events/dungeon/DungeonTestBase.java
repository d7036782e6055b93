/*
 * Shared helpers for the dungeon tests: they send input lines to the one session, look up players,
 * the dungeon level and Dev's saved record, capture console output, and fight room by room. Every
 * test uses the same server, so a copy of Dev's record is taken before each test. After the test,
 * the teardown stops open instances, logs out Dungeon1 to Dungeon3, leaves any party, sends Dev to
 * 0.5 64 0.5 in the overworld and puts the copy back.
 */
package fr.evbeno.events.dungeon;

import fr.evbeno.events.Session;
import fr.evbeno.events.dungeon.data.DungeonSavedData;
import fr.evbeno.events.party.PartyManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** The shared session as a dungeon player meets it; each test gives Dev back as it found him. */
abstract class DungeonTestBase {

    /**
     * Dev's record as it stood before the current test; keepDevRecord fills it and giveDevBack
     * reads it.
     */
    private DungeonSavedData.PlayerRecord saved;

    static String run(String... lines) {
        return Session.run(lines);
    }

    static MinecraftServer server() {
        return Session.host().server();
    }

    static ServerPlayer player(String name) {
        return server().m_6846_().m_11255_(name);
    }

    static ServerLevel dungeon() {
        return server().m_129880_(DungeonEvents.DUNGEON);
    }

    static DungeonSavedData.PlayerRecord record(String name) {
        return DungeonSavedData.get(server()).player(player(name).m_20148_());
    }

    /** The host logs the player out, as when he closes his game; returns what that printed. */
    static String logout(String name) {
        ServerPlayer p = player(name);
        // A player who is already offline yields an empty string instead of a lookup on null.
        return p == null ? "" : printed(() -> server().m_6846_().m_11286_(p));
    }

    /** Runs what the host does outside input lines and returns what it printed. */
    static String printed(Runnable action) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is swapped for an in-memory UTF-8 buffer and restored in finally, so a
        // failing action still leaves the console as it was.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static Layout layout(DungeonInstance inst) {
        try {
            // The layout field is private, so it is read by reflection; any reflection failure
            // surfaces as IllegalStateException.
            Field f = DungeonInstance.class.getDeclaredField("layout");
            f.setAccessible(true);
            return (Layout) f.get(inst);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Walks Dev into the room and fights every dungeon mob there until the room is done. */
    static String fight(DungeonInstance inst, Layout.Room r) {
        StringBuilder out = new StringBuilder(run("!tp " + (r.cx() + 0.5) + " " + (r.y0 + 1) + " " + (r.cz() + 0.5), "!wait 130"));
        for (int i = 0; i < 300 && inst.state == DungeonInstance.State.RUNNING; i++) {
            boolean any = false;
            // The entity list is copied first because attacking can change it while it is being
            // walked.
            for (Entity e : new ArrayList<>(dungeon().standInEntities())) {
                if (e.m_19880_().contains(MobSpawner.TAG) && e.m_6084_()) {
                    out.append(run("!attack " + e.m_19879_()));
                    any = true;
                }
            }
            out.append(run("!wait 10"));
            // At least seven passes of ten ticks run before an empty pass ends the loop, so late
            // spawns still meet an attack. There are at most 300 passes, which is 3000 ticks.
            if (!any && i > 6) break;
        }
        return out.toString();
    }

    @BeforeEach
    void keepDevRecord() {
        saved = copy(record("Dev"));
    }

    @AfterEach
    void giveDevBack() {
        if (!DungeonManager.instances().isEmpty()) {
            DungeonManager.stopAll(null);
            run("!wait 20");
        }
        for (int i = 1; i <= 3; i++) logout("Dungeon" + i);
        ServerPlayer dev = player("Dev");
        if (PartyManager.get().partyOf(dev.m_20148_()) != null) run("/party leave");
        run("!op 4", "!tp 0.5 64 0.5 minecraft:overworld");
        dev.m_150109_().m_6211_();
        dev.m_21219_();
        DungeonSavedData data = DungeonSavedData.get(server());
        // A fresh copy is stored, so the saved data never holds the same object as the field
        // saved.
        data.all().put(dev.m_20148_(), copy(saved));
        data.m_77762_();
    }

    private static DungeonSavedData.PlayerRecord copy(DungeonSavedData.PlayerRecord r) {
        DungeonSavedData.PlayerRecord c = new DungeonSavedData.PlayerRecord();
        try {
            // Only public fields are copied, one by one; fields that hold objects end up shared
            // between both records.
            for (Field f : DungeonSavedData.PlayerRecord.class.getFields()) f.set(c, f.get(r));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return c;
    }
}
