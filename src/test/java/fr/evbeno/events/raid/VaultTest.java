/*
 * Checks the player vault. On joining, a raider's items, effects, position and game mode are saved
 * to a .dat file named by his id and then stripped. A rejoin, a stop or a leave hands them back
 * and moves the file away. A failed write refuses the join and takes nothing. A stack held on the
 * cursor and a downed raider's state survive a stop and a reconnect. The last two tests check how
 * raid.json and defense.json are migrated by their revision numbers.
 */
package fr.evbeno.events.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

class VaultTest extends RaidTestBase {

    /**
     * The live vault file of a player, in the vault folder under the world save.
     */
    static Path vault(ServerPlayer p) {
        return server().m_129843_(LevelResource.f_78182_).resolve("recraftevents").resolve("vault").resolve(p.m_20148_() + ".dat");
    }

    @Test
    void theVaultComesBackOnRejoinAndOnStop() {
        join("Raid1");
        ServerPlayer raider = player("Raid1");
        run("!as Raid1 !hold minecraft:diamond 3", "!as Raid1 !tp 10 64 10");
        // The effect lasts 2400 ticks, longer than the test, so its return after the rejoin can be
        // seen.
        raider.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 2400));
        run("/raid open warden", "!as Raid1 /raid join", "!wait 10");
        assertTrue(Files.exists(vault(raider)));
        assertFalse(raider.m_21023_(MobEffects.f_19596_));
        assertEquals(0, count(raider, "minecraft:diamond"));

        // He quits the game in the lobby and comes back: everything is handed back.
        logout("Raid1");
        join("Raid1");
        run("!wait 2");
        ServerPlayer back = player("Raid1");
        assertEquals(3, count(back, "minecraft:diamond"));
        assertTrue(back.m_21023_(MobEffects.f_19596_));
        assertEquals("minecraft:overworld", back.m_9236_().m_46472_().m_135782_().toString());
        assertEquals(10.0, back.m_20189_(), 0.01);
        assertEquals(GameType.SURVIVAL, back.f_8941_.m_9290_());
        // The message "archived once handed back": the live .dat is gone after the return.
        assertFalse(Files.exists(vault(back)), "archived once handed back");

        // A stop hands it back too.
        run("!as Raid1 /raid join", "!wait 10", "/raid stop", "!wait 5");
        assertEquals(3, count(back, "minecraft:diamond"));
        assertFalse(Files.exists(vault(back)));
    }

    @Test
    void aVaultThatCannotBeWrittenRefusesTheJoinAndTakesNothing() throws Exception {
        join("Raid1");
        ServerPlayer raider = player("Raid1");
        run("!as Raid1 !hold minecraft:diamond 3");
        // A folder stands where the vault is written first, so the write fails.
        Path blocked = vault(raider).resolveSibling(raider.m_20148_() + ".tmp");
        Files.createDirectories(blocked);
        try {
            // The join is refused with a message. Nothing is taken, so the 3 diamonds and the
            // overworld position stay.
            String out = run("/raid open warden", "!as Raid1 /raid join", "!wait 10");
            assertTrue(out.contains("[Raid1] chat: ! Tes affaires n'ont pas pu être gardées, préviens le staff."), out);
            assertEquals(3, count(raider, "minecraft:diamond"));
            assertEquals("minecraft:overworld", raider.m_9236_().m_46472_().m_135782_().toString());
        } finally {
            // Removes the blocking folder so later vault writes can succeed.
            Files.delete(blocked);
        }
    }

    @Test
    void aStackOnTheCursorOfAnOpenChestComesBackOnStop() {
        join("Raid1");
        ServerPlayer raider = player("Raid1");
        run("/raid open warden", "!as Raid1 /raid join", "!wait 10");
        // He opens a chest with a diamond in it and picks the diamond up.
        SimpleContainer chest = new SimpleContainer(27);
        // Puts two diamonds in the first of the chest's 27 slots.
        chest.m_6836_(0, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft:diamond")), 2));
        raider.m_5893_(new SimpleMenuProvider((id, inventory, p) -> new ChestMenu(MenuType.f_39959_, id, inventory, chest, 3),
                Component.m_237113_("Chest")));
        // "!click 0" lifts the diamonds onto the cursor. The stop must still return them, for a
        // count of 2.
        run("!as Raid1 !click 0", "/raid stop", "!wait 5");
        assertEquals(2, count(raider, "minecraft:diamond"));
    }

    @Test
    void aRaiderWhoQuitsDuringTheFightComesBackAsHeLeft() {
        join("Raid1");
        join("Raid2");
        run("/raid open warden", "!as Raid1 /raid join", "!as Raid2 /raid join", "!wait 10", "!as Raid2 /raid class paladin",
                "/raid start", "!wait 300", "/kill Raid2");
        int beef = count(player("Raid2"), "minecraft:cooked_beef");
        logout("Raid2");
        join("Raid2");
        // Down when he left: still a spectator, with his kit.
        assertEquals(GameType.SPECTATOR, player("Raid2").f_8941_.m_9290_());
        // The beef counted before quitting shows the paladin kit was on. The same count after the
        // rejoin shows he came back with it.
        assertTrue(beef > 0 && beef == count(player("Raid2"), "minecraft:cooked_beef"), beef + " beef");
    }

    @Test
    void raidJsonIsWrittenAndMigratedByRevision() {
        // The default file is written at revision 8.
        assertTrue(read(config("raid.json")).contains("\"configRevision\": 8"));
        // An older file gets the current bosses and classes, and keeps the owner's own settings.
        write("raid.json", "{\"configRevision\": 7, \"arenaRadius\": 30, \"bosses\": [], \"classes\": []}");
        assertTrue(run("/raid reload").contains("[Dev] chat: raid.json reloaded, 8 bosses, 5 classes."));
        assertEquals(30, Raid.config().arenaRadius);
        assertTrue(read(config("raid.json")).contains("\"configRevision\": 8"));
        // A current file only gets the missing default bosses.
        write("raid.json", "{\"configRevision\": 8, \"bosses\": [{\"id\": \"warden\", \"entity\": \"minecraft:warden\", \"name\": \"W\"}]}");
        assertTrue(run("/raid reload").contains("[Dev] chat: raid.json reloaded, 8 bosses, 0 classes."));
        assertEquals("W", Raid.config().boss("warden").name);
        // A broken file is left as it is and the defaults are used.
        write("raid.json", "{broken");
        assertTrue(run("/raid reload").contains("[Dev] chat: raid.json reloaded, 8 bosses, 5 classes."));
        assertEquals("{broken", read(config("raid.json")));
        defaults();
    }

    @Test
    void defenseJsonIsMigratedByRevision() {
        // Revision 4 waves and revision 0 shop are raised to 6 and 2. This brings 15 waves and new
        // shop entries such as crit.
        write("defense.json", "{\"wavesRevision\": 4, \"shopRevision\": 0, \"nexusDamage\": 4,"
                + " \"waves\": [{\"groups\": [{\"entity\": \"minecraft:zombie\", \"count\": 1}]}], \"shop\": {\"stats\": [], \"wares\": []}}");
        assertTrue(run("/defense reload").contains("[Dev] chat: defense.json reloaded, 15 waves."));
        String json = read(config("defense.json"));
        assertTrue(json.contains("\"wavesRevision\": 6") && json.contains("\"shopRevision\": 2")
                && json.contains("\"id\": \"crit\"") && json.contains("trials:wind_charge"), json);
        assertEquals(2, Defense.config().nexusDamage, "softened to 1 by revision 5, raised to the default 2 by revision 6");
        defaults();
    }
}
