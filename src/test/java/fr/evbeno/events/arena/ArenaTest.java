/*
 * Tests the arena feature through the shared session. Each test types commands as Dev or as extra
 * joined players (Arena1, Arena3), advances ticks with !wait, and then asserts on the printed
 * chat, title, subtitle and block lines. It also checks live server state such as dimension, game
 * mode, health and the saved arena record. A helper rewrites arenas.json by text replacement and
 * reloads it. After each test, all runs are stopped, defaults reloaded, Dev reset and extra
 * players logged out, so one test's state does not leak into the next.
 */
package fr.evbeno.events.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;
import fr.evbeno.events.arena.data.ArenaSavedData;
import fr.evbeno.events.platform.FabricLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ArenaTest {

    /** The config folder of the session's game folder (the session starts first). */
    private static final Path DIR = Session.host() == null ? null : FabricLoader.getInstance().getConfigDir();
    /**
     * Resolved against DIR, so it points into the session's temp game folder; tests and restore
     * delete or rewrite this file.
     */
    private static final Path CONFIG = DIR.resolve("recraftevents/arenas.json");

    private static String run(String... lines) {
        return Session.run(lines);
    }

    private static MinecraftServer server() {
        return Session.host().server();
    }

    /**
     * Restore checks this result against null before logging a player out.
     */
    private static ServerPlayer player(String name) {
        return server().m_6846_().m_11255_(name);
    }

    /**
     * The saved arena record (return point, clears per arena) is looked up by an id taken from the
     * online player, so the player must be online.
     */
    private static ArenaSavedData.PlayerRecord record(String name) {
        return ArenaSavedData.get(server()).player(player(name).m_20148_());
    }

    /** Rewrites arenas.json from the defaults with the given replacements (from, to, ...) and reloads it. */
    private static void config(String... pairs) throws Exception {
        // Deleting the file and reloading makes the mod write its defaults, so replacements always
        // start from the default text and never from an earlier test's edits.
        Files.deleteIfExists(CONFIG);
        run("/arena admin reload");
        String text = Files.readString(CONFIG);
        // Plain text replacement: a from-text that is absent changes nothing without any error, so
        // it must match the default JSON exactly, spacing included; for example, the pair
        // "runTimeLimitSeconds": 900 and "runTimeLimitSeconds": 20 turns the 900-second limit into
        // 20.
        for (int i = 0; i < pairs.length; i += 2) text = text.replace(pairs[i], pairs[i + 1]);
        Files.writeString(CONFIG, text);
        // The second reload makes the edited file take effect.
        run("/arena admin reload");
    }

    /** Clears each wave as it comes until the run ends; returns what it printed. */
    private static String fight() {
        StringBuilder out = new StringBuilder();
        // At most 120 rounds of killing every tagged arena mob and waiting 40 ticks, so a run that
        // never shows the victory title gives up after 4800 ticks instead of looping forever.
        for (int i = 0; i < 120 && !out.toString().contains("title: Victoire"); i++) {
            out.append(run("/kill @e[tag=recraftarenas_mob]", "!wait 40"));
        }
        // The extra 120 ticks let the steps after victory (rewards, level up, return home) print
        // before the caller asserts them.
        return out + run("!wait 120");
    }

    @AfterEach
    void restore() throws Exception {
        Files.deleteIfExists(CONFIG);
        Files.deleteIfExists(DIR.resolve("recraftarenas.json"));
        // Order matters: stopall ends any run, the wait lets it finish, and reload restores the
        // defaults. Dev's level and attempts are then reset, the party is left, operator level 4
        // is given back (one test drops it to 1), and Dev returns to the overworld.
        run("/arena admin stopall", "!wait 2", "/arena admin reload", "/arena admin setlevel Dev 1 0",
                "/arena admin resetattempts Dev", "/party leave", "!op 4", "!tp 0.5 64 0.5 minecraft:overworld");
        // Arena1 and Arena3 log out, so no other test meets them.
        for (String name : new String[] {"Arena1", "Arena3"}) {
            if (player(name) != null) server().m_6846_().m_11286_(player(name));
        }
        player("Dev").m_150109_().m_6211_();
    }

    @Test
    void infoShowsAttemptsAndLocksAndLockedJoinIsRefused() {
        // Join 2 is refused by the arena's lock. Join 4 is refused by the command parser itself,
        // since the arena number argument is capped at 3.
        String out = run("/arena", "/arena join 2", "/arena join 4");
        assertTrue(out.contains("[Dev] chat: ! Tentatives : 3 sur 3 aujourd'hui."), out);
        assertTrue(out.contains("[Dev] chat: Arène 1, Crypte des Damnes : niveau 1 Prison"), out);
        assertTrue(out.contains("[Dev] chat: Arène 2, Abime Sculk : verrouillée (Crypte des Damnes, 0 sur 10)."), out);
        assertTrue(out.contains("[Dev] chat: ! Dev doit atteindre le niveau 10 dans Crypte des Damnes pour entrer."), out);
        assertTrue(out.contains("Integer must not be more than 3, found 4"), out);
        assertNull(ArenaManager.get().runOf(player("Dev").m_20148_()));
    }

    @Test
    void soloRunWinsThenCreditsRewardsAndSendsHome() throws Exception {
        // The money command runs only when its mod is loaded: here, this mod.
        config("\"numismatics pay %player% %amount%\"", "\"give %player% minecraft:emerald %amount%\"",
                "\"moneyMod\": \"numismatics\"", "\"moneyMod\": \"recraftevents\"");
        // Game mode before the run, compared after it to check that it is given back.
        GameType mode = player("Dev").f_8941_.m_9290_();
        // The 130-tick wait lets the entry finish; the two !block lines print arena blocks, one
        // expected to be a barrier and the other expected not to be air.
        String out = run("/arena join 1", "!wait 130", "!block 1000 104 0", "!block 1028 65 0");
        assertTrue(out.contains("[Dev] chat: ! Entrée dans Crypte des Damnes, niveau 1. Tentatives restantes : 2."), out);
        assertTrue(out.contains("[host] block 1000 104 0 Block{minecraft:barrier}"), out);
        assertFalse(out.contains("block 1028 65 0 Block{minecraft:air}"), out);
        assertEquals(ArenaEvents.ARENA_DIM, player("Dev").m_9236_().m_46472_());
        assertEquals(GameType.ADVENTURE, player("Dev").f_8941_.m_9290_());
        // The return point is recorded on entry and points at the overworld Dev came from.
        assertEquals("minecraft:overworld", record("Dev").returnPoint.dimension());

        out = fight();
        assertTrue(out.contains("[Dev] title: Vague 1 sur 5"), out);
        assertTrue(out.contains("[Dev] subtitle: Mini-boss"), out);
        assertTrue(out.contains("[Dev] subtitle: Boss"), out);
        assertTrue(out.contains("[Dev] bossbar: "), out);
        assertTrue(out.contains("[Dev] title: Victoire"), out);
        assertTrue(out.contains("[Dev] chat: ! Récompenses :"), out);
        assertTrue(out.contains("[Dev] chat: +40 pièces"), out);
        assertTrue(out.contains("[Dev] chat: ! Crypte des Damnes : tu passes au niveau 2."), out);
        assertEquals(Level.f_46428_, player("Dev").m_9236_().m_46472_());
        assertEquals(mode, player("Dev").f_8941_.m_9290_());
        assertNull(record("Dev").returnPoint);
        // clears[0] is arena 1: one clear moves Dev from level 1 to level 2, as the level-up line
        // shows.
        assertEquals(1, record("Dev").clears[0]);
        assertNull(ArenaManager.get().runOf(player("Dev").m_20148_()));
    }

    @Test
    void partyRunProtectsThenDownedPlayerSpectatesAndWipeEnds() {
        // Arena1 joins, answers the mod's handshake (a client that never answers is dropped, see
        // the arena rejoin test) and is invited into Dev's party.
        run("!join Arena1", "!payload Arena1 recraftevents:handshake 1", "/party invite Arena1",
                "!as Arena1 /party accept");
        // Arena1 is not the party leader, so its join is refused; Dev's join then takes both in,
        // and /kill Dev lands during the teleport protection.
        String out = run("!as Arena1 /arena join 1", "/arena join 1", "/kill Dev");
        assertTrue(out.contains("[Arena1] chat: ! Seul le chef du groupe peut lancer l'arène."), out);
        assertTrue(out.contains("[Arena1] chat: ! Entrée dans Crypte des Damnes, niveau 1. Tentatives restantes : 2."), out);
        // Protected while teleporting: the kill does nothing.
        assertEquals(player("Dev").m_21233_(), player("Dev").m_21223_());

        // After 320 ticks the protection is over: killing Arena1 downs it into spectator mode with
        // health kept above zero instead of letting it die.
        out = run("!wait 320", "/kill Arena1");
        assertTrue(out.contains("[Dev] chat: ! Arena1 est à terre."), out);
        assertEquals(GameType.SPECTATOR, player("Arena1").f_8941_.m_9290_());
        assertTrue(player("Arena1").m_21223_() > 0);

        // The first leave takes Dev out and the second finds no run. With Dev gone and Arena1
        // down, the whole party has fallen, so Arena1 gets the defeat and, after 110 ticks, is
        // back in the overworld outside spectator mode.
        out = run("/arena leave", "!wait 5", "/arena leave", "!wait 110");
        assertEquals(Level.f_46428_, player("Dev").m_9236_().m_46472_());
        assertTrue(out.contains("[Dev] chat: ! Tu n'es dans aucune arène."), out);
        assertTrue(out.contains("[Arena1] title: Défaite"), out);
        assertTrue(out.contains("[Arena1] subtitle: Tout le groupe est tombé."), out);
        assertEquals(Level.f_46428_, player("Arena1").m_9236_().m_46472_());
        assertTrue(player("Arena1").f_8941_.m_9290_() != GameType.SPECTATOR);
        // Restore only resets Dev, so Arena1 leaves the party and gets its used attempt back here.
        run("!as Arena1 /party leave", "/arena admin resetattempts Arena1");
    }

    @Test
    void timeLimitDefeatsStopallRefundsAndAttemptsResetByDate() throws Exception {
        // A 20-second limit is 400 ticks, so !wait 420 passes it and the next 110 ticks let the
        // defeat bring Dev home; the zone sets the date that attempts are counted on.
        config("\"runTimeLimitSeconds\": 900", "\"runTimeLimitSeconds\": 20", "\"Europe/Paris\"", "\"Etc/GMT-14\"");
        String out = run("/arena join 1", "!wait 420", "!wait 110");
        assertTrue(out.contains("[Dev] subtitle: Le temps est écoulé."), out);
        assertTrue(out.contains("[Dev] title: Défaite"), out);
        assertEquals(Level.f_46428_, player("Dev").m_9236_().m_46472_());

        // The second join uses another attempt (1 left). stopall ends that run and gives this
        // attempt back, so the count reads 2 of 3, while the timed-out first attempt stays spent.
        out = run("/arena join 1", "!wait 5", "/arena admin stopall", "!wait 2", "/arena");
        assertTrue(out.contains("[Dev] chat: ! Entrée dans Crypte des Damnes, niveau 1. Tentatives restantes : 1."), out);
        assertTrue(out.contains("[Dev] chat: ! Toutes les arènes sont arrêtées."), out);
        assertTrue(out.contains("[Dev] chat: ! Tentatives : 2 sur 3 aujourd'hui."), out);

        // Another zone, another date (UTC+14 against UTC-12): the day's count starts again.
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("\"Etc/GMT-14\"", "\"Etc/GMT+12\""));
        // The new zone applies only after the reload; the attempts used so far were counted under
        // the other date.
        out = run("/arena admin reload", "/arena");
        assertTrue(out.contains("[Dev] chat: ! Tentatives : 3 sur 3 aujourd'hui."), out);
    }

    @Test
    void adminSetlevelKitResetattemptsNeedLevelTwo() {
        // Arena1 joins and answers the handshake; Dev, at operator level 4, runs the admin
        // commands on it.
        run("!join Arena1", "!payload Arena1 recraftevents:handshake 1");
        // setlevel stores 12 clears, which reads as level 13. That passes the level 10 that arena
        // 2 needs, so arena 2 shows as open at level 1.
        String out = run("/arena admin setlevel Arena1 1 12", "!as Arena1 /arena",
                "/arena admin kit 1 Arena1", "/arena admin resetattempts Arena1");
        assertTrue(out.contains("[Dev] chat: ! Arena1 : arène 1 fixée à 12 victoires."), out);
        assertTrue(out.contains("[Arena1] chat: Arène 1, Crypte des Damnes : niveau 13 Catacombes maudites"), out);
        assertTrue(out.contains("[Arena1] chat: Arène 2, Abime Sculk : niveau 1 "), out);
        assertTrue(out.contains("[Dev] chat: ! Kit du palier 1 donné à Arena1."), out);
        assertTrue(out.contains("[Dev] chat: ! Tentatives de Arena1 remises à 3."), out);
        assertEquals("minecraft:iron_helmet",
                net.minecraft.core.registries.BuiltInRegistries.f_257033_
                        .m_7981_(player("Arena1").m_6844_(EquipmentSlot.HEAD).m_41720_()).toString());
        // Tier 5: the sword takes Sharpness and Unbreaking, not the bows' Power.
        run("/arena admin kit 5 Arena1");
        var inventory = player("Arena1").m_150109_();
        // Scans the first 36 inventory slots for the netherite sword; orElseThrow fails the test
        // when the kit gave none.
        var sword = java.util.stream.IntStream.range(0, 36).mapToObj(inventory::m_8020_)
                .filter(s -> s.m_41720_().toString().equals("minecraft:netherite_sword")).findFirst().orElseThrow();
        // List type 10 is compound tags, one per enchantment; exactly two means Sharpness and
        // Unbreaking and no third.
        assertEquals(2, sword.m_41783_().m_128437_("Enchantments", 10).size(), sword.m_41783_().toString());

        // At operator level 1 the admin commands are refused: neither confirmation line prints,
        // and the 12 clears stay.
        out = run("!op 1", "/arena admin setlevel Arena1 1 0", "/arena admin reload", "!op 4");
        assertFalse(out.contains("fixée") || out.contains("rechargée"), out);
        assertEquals(12, record("Arena1").clears[0]);
        // Back at level 4, Arena1's clears are reset and its inventory and every equipment slot
        // emptied, so no kit item is left for later tests.
        run("/arena admin setlevel Arena1 1 0");
        player("Arena1").m_150109_().m_6211_();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            player("Arena1").m_8061_(slot, net.minecraft.world.item.ItemStack.f_41583_);
        }
    }

    @Test
    void configWrittenWithDefaultsAndLegacyFileCopiedOnce() throws Exception {
        // With no file, reload writes the defaults, which hold 3 attempts a day and the arena
        // named Sanctuaire du Vide.
        Files.deleteIfExists(CONFIG);
        String out = run("/arena admin reload");
        assertTrue(out.contains("[Dev] chat: ! Configuration des arènes rechargée."), out);
        String defaults = Files.readString(CONFIG);
        assertTrue(defaults.contains("\"attemptsPerDay\": 3") && defaults.contains("Sanctuaire du Vide"), defaults);

        Files.delete(CONFIG);
        // A legacy recraftarenas.json at the root of the config folder is read when the new file
        // is missing, so its 5 attempts show as 5 of 5.
        Path legacy = DIR.resolve("recraftarenas.json");
        Files.writeString(legacy, defaults.replace("\"attemptsPerDay\": 3", "\"attemptsPerDay\": 5"));
        out = run("/arena admin reload", "/arena");
        assertTrue(out.contains("Tentatives : 5 sur 5"), out);
        // Copied once: a later legacy file is not read while the new file exists.
        Files.writeString(legacy, defaults.replace("\"attemptsPerDay\": 3", "\"attemptsPerDay\": 6"));
        out = run("/arena admin reload", "/arena");
        assertTrue(out.contains("Tentatives : 5 sur 5"), out);
    }

    @Test
    void playerJoiningInsideTheArenaIsSentHome() {
        // Arena3 logs out inside the arena dimension (the mod drops a client that never answers).
        String out = run("!join Arena3", "!as Arena3 !tp 5000 70 0 recraftevents:arena", "!wait 1200", "!join Arena3",
                "!payload Arena3 recraftevents:handshake 1");
        // Arena3 is kicked during the 1200-tick wait for not answering, and on rejoining it is
        // still in the arena dimension.
        assertTrue(out.contains("[Arena3] kicked:"), out);
        assertEquals(ArenaEvents.ARENA_DIM, player("Arena3").m_9236_().m_46472_());
        // Within 41 more ticks the rejoined Arena3 is moved to the overworld.
        run("!wait 41");
        assertEquals(Level.f_46428_, player("Arena3").m_9236_().m_46472_());
    }

    /**
     * Item entity data for a single stone, used by the two item summons.
     */
    private static final String STONE = "{Item:{id:\"minecraft:stone\",Count:1b}}";

    @Test
    void strayItemsAreDiscardedAndArenaMobsSpareEachOther() {
        // In the arena dimension: stone items at x 5010 and 5000, two zombies tagged as arena mobs
        // and one untagged zombie.
        run("!tp 5000 65 0 recraftevents:arena", "/summon minecraft:item 5010 65 0 " + STONE, "/summon minecraft:item 5000 65 0 " + STONE,
                "/summon minecraft:zombie 5005 65 0 {Tags:[\"recraftarenas_mob\"]}",
                "/summon minecraft:zombie 5006 65 0 {Tags:[\"recraftarenas_mob\"]}",
                "/summon minecraft:zombie 5007 65 0");
        ServerLevel arena = server().m_129880_(ArenaEvents.ARENA_DIM);
        // Entities of the arena level within 10 blocks of x 5005 along x.
        List<Entity> near = arena.standInEntities().stream()
                .filter(e -> Math.abs(e.m_20185_() - 5005) < 10).toList();
        List<Entity> items = near.stream().filter(e -> e instanceof ItemEntity).toList();
        assertEquals(1, items.size(), near.toString());
        // Only the item at x 5000 (within 1) remains; the one at 5010 was discarded.
        assertEquals(5000, items.get(0).m_20185_(), 1);
        List<LivingEntity> zombies = near.stream().filter(e -> e instanceof LivingEntity && !(e instanceof ServerPlayer))
                .map(e -> (LivingEntity) e).toList();
        assertEquals(3, zombies.size(), near.toString());
        // The first two are taken as the tagged zombies and the third as the untagged one.
        LivingEntity a = zombies.get(0), b = zombies.get(1), plain = zombies.get(2);
        a.m_6469_(a.m_269291_().m_269333_(b), 4f);
        plain.m_6469_(plain.m_269291_().m_269333_(a), 4f);
        // The 4-point hit from b to a left a at full health, while the same hit from a to the
        // untagged zombie went through.
        assertEquals(a.m_21233_(), a.m_21223_());
        assertEquals(plain.m_21233_() - 4f, plain.m_21223_());
        // Removes the zombies and items within 20 blocks; Dev matches neither selector and stays
        // online.
        run("/kill @e[type=minecraft:zombie,distance=..20]", "/kill @e[type=minecraft:item,distance=..20]");
        assertNotNull(player("Dev"));
    }
}
