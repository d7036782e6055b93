/*
 * Drives the raid's chat commands through the shared session and checks the chat, state and
 * inventories they leave behind. Each test passes command lines to run, which returns the session
 * output as one string that is searched for exact chat lines. The test then reads Raid,
 * PlayerVault and the player's inventory directly. The base class's after-each step stops any raid
 * and logs raiders out between tests. The one test that rewrites raid.json calls defaults at its
 * end so later tests get the stock config back.
 */
package fr.evbeno.events.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

class RaidCommandsTest extends RaidTestBase {

    @Test
    void openRefusesUnknownNamesAndDrawsRandomFromInstalledBosses() {
        // Both opens go through one run call, so one output holds both refusals. The second names
        // a boss that exists, so that it gets past the boss check and reaches the arena check.
        String out = run("/raid open nosuchboss nowhere", "/raid open warden nowhere");
        // Passing out as the message prints the whole session output when the check fails.
        assertTrue(out.contains("[Dev] chat: Unknown boss nosuchboss.") && out.contains("[Dev] chat: Unknown arena nowhere."), out);
        // Only evoker, warden and ravager are installed here: random must never pick another.
        for (int i = 0; i < 8; i++) {
            // Each round stops the raid it opened, because an open while a lobby is standing is
            // refused, as the next test shows.
            out = run("/raid open random", "/raid stop");
            // (?s) lets .* cross the newlines between output lines, and \\w+ leaves the arena name
            // unchecked.
            assertTrue(out.matches("(?s).*Raid against (evoker|warden|ravager) open in the \\w+ arena, lobby waiting\\..*"), out);
        }
    }

    @Test
    void openStatusAutoStartAndStop() {
        // The first status comes before any open, so it reports closed. "auto 2" gives the lobby a
        // two-minute self-start. The second open, made while that lobby still stands, is refused
        // with "already lobby".
        String out = run("/raid status", "/raid open warden forge auto 2", "/raid open evoker", "/raid status");
        assertTrue(out.contains("[Dev] chat: Raid closed.")
                && out.contains("[Dev] chat: Raid against warden open in the forge arena, starts by itself in 2 min.")
                && out.contains("[Dev] chat: ! Un raid contre Le Gardien est ouvert à tous, tape /raid join pour t'y rendre.")
                && out.contains("[Dev] chat: A raid is already lobby."), out);
        // The self-start is matched loosely as 1\\d\\ds, a three-digit count of seconds starting
        // with 1. Some time passes between the open and this status, so the count may already be
        // below 120.
        assertTrue(out.matches("(?s).*Raid lobby against warden in the forge arena \\d+% built, 0 players \\(0 online, 0 down\\), "
                + "no boss, 0s left, starts by itself in 1\\d\\ds\\..*"), out);
        // A stop with only a lobby still reports every vault handed back, and the status that
        // follows is closed again.
        out = run("/raid stop", "/raid status");
        assertTrue(out.contains("[Dev] chat: Raid stopped, every vault handed back.") && out.contains("[Dev] chat: Raid closed."), out);
        // A lobby nobody joined closes when its timer runs out.
        run("/raid open warden auto 1", "!wait 1200");
        assertTrue(run("/raid status").contains("[Dev] chat: Raid closed."));
    }

    @Test
    void joinPickAClassStartAndLeaveWithTheVault() {
        join("Raid1");
        ServerPlayer raider = player("Raid1");
        // The commands run in order. First Raid1 joins with nothing open, then a start is made
        // with no lobby. Next comes an open, then a start on an empty lobby, which fails with
        // "Nobody joined." and leaves the lobby open. Last, the console's player, who never
        // joined, tries to leave.
        String out = run("!as Raid1 /raid join", "/raid start", "/raid open warden", "/raid start", "/raid leave");
        assertTrue(out.contains("[Raid1] chat: ! Aucun raid n'est ouvert pour le moment.")
                && out.contains("[Dev] chat: No lobby is open.") && out.contains("[Dev] chat: Nobody joined.")
                && out.contains("[Dev] chat: ! Tu n'es pas dans le raid."), out);

        // The diamonds held and the overworld spot set before joining are what the vault must keep
        // and the leave must restore. The ten-tick wait lets the join finish before the checks.
        run("!as Raid1 !hold minecraft:diamond 5", "!as Raid1 !tp 10 64 10", "!as Raid1 /raid join", "!wait 10");
        assertTrue(Raid.isRaidLevel(raider.m_9236_()));
        assertEquals(410.5, raider.m_20189_(), 0.01);
        assertEquals(GameType.ADVENTURE, raider.f_8941_.m_9290_());
        assertEquals(0, count(raider, "minecraft:diamond"), "the diamonds went into the vault");
        assertTrue(PlayerVault.isKit(raider.m_150109_().m_8020_(0)), "the kit is on");

        // A second join, a defence join and an unknown class are each refused. Only the archer
        // choice changes state, as shown by the kit name and the bow.
        out = run("!as Raid1 /raid join", "!as Raid1 /defense join", "!as Raid1 /raid class nosuch", "!as Raid1 /raid class archer");
        assertTrue(out.contains("[Raid1] chat: ! Tu es déjà dans le raid.")
                && out.contains("[Raid1] chat: ! Aucune défense n'est ouverte pour le moment.")
                && out.contains("[Raid1] chat: ! La classe nosuch n'existe pas."), out);
        assertEquals("archer", Raid.participant(raider).kit);
        assertEquals(1, count(raider, "minecraft:bow"), "the archer's bow");

        // Open was given no arena here, so the status names abime, where warden fights by default.
        // After 200 ticks of countdown, a class change is refused.
        out = run("/raid start", "/raid status", "!wait 200", "!as Raid1 /raid class guerrier");
        assertTrue(out.contains("[Dev] chat: Raid started, countdown running.")
                && out.contains("[Dev] chat: Raid countdown against warden in the abime arena, 1 players (1 online, 0 down)")
                && out.contains("[Raid1] chat: ! La classe se choisit avant le début du combat."), out);

        // Leaving hands the vault back: the diamonds, the spot the player left from and survival
        // mode return, and the kit's bow is gone.
        run("!as Raid1 /raid leave", "!wait 5");
        assertEquals("minecraft:overworld", raider.m_9236_().m_46472_().m_135782_().toString());
        assertEquals(10.0, raider.m_20185_(), 0.01);
        assertEquals(5, count(raider, "minecraft:diamond"));
        assertEquals(0, count(raider, "minecraft:bow"), "no kit left");
        assertEquals(GameType.SURVIVAL, raider.f_8941_.m_9290_());
    }

    @Test
    void kickRestoreReloadAndReward() throws IOException {
        join("Raid1");
        ServerPlayer raider = player("Raid1");
        // With no raid open, all four fail. Kick and restore have no player or vault to act on.
        // Reload reports the default config's 8 bosses and 5 classes. Reward finds nothing
        // pending.
        String out = run("/raid kick Raid1", "/raid restore Raid1", "/raid reload", "!as Raid1 /raid reward");
        assertTrue(out.contains("[Dev] chat: Raid1 is not in the raid.") && out.contains("[Dev] chat: Raid1 has no vault.")
                && out.contains("[Dev] chat: raid.json reloaded, 8 bosses, 5 classes.")
                && out.contains("[Raid1] chat: ! Tu n'as aucune récompense en attente."), out);

        run("!as Raid1 !hold minecraft:diamond 5", "/raid open warden", "!as Raid1 /raid join", "!wait 10");
        // Restore is refused while the player is inside and points to kick. Kick then returns the
        // 5 diamonds.
        out = run("/raid restore Raid1", "/raid kick Raid1");
        assertTrue(out.contains("[Dev] chat: Raid1 is in the raid, use /raid kick.")
                && out.contains("[Dev] chat: Raid1 taken out of the raid, vault handed back."), out);
        assertEquals(5, count(raider, "minecraft:diamond"));

        // The staff puts the latest archived vault back: the restore gives it on top of what he carries.
        Path vault = server().m_129843_(LevelResource.f_78182_).resolve("recraftevents").resolve("vault");
        Path archived;
        // After the kick, the handed-back vault lies under restored with the player's id as its
        // name prefix. The greatest name in string order is taken as the latest.
        try (Stream<Path> files = Files.list(vault.resolve("restored"))) {
            archived = files.filter(f -> f.getFileName().toString().startsWith(raider.m_20148_().toString()))
                    .max(Comparator.comparing(Path::toString)).orElseThrow();
        }
        // Copying the archive back as the live .dat makes it a pending vault again. Restore then
        // adds its 5 diamonds to the 5 carried, giving 10.
        Files.copy(archived, vault.resolve(raider.m_20148_() + ".dat"));
        assertTrue(run("/raid restore Raid1").contains("[Dev] chat: Vault of Raid1 handed back."));
        assertEquals(10, count(raider, "minecraft:diamond"));

        // While a raid is open, a reload keeps the arena radius it was built with.
        write("raid.json", read(config("raid.json")).replace("\"arenaRadius\": 38", "\"arenaRadius\": 30"));
        run("/raid reload");
        // The kick left the warden lobby open, so this reload keeps 38.
        assertEquals(38, Raid.config().arenaRadius);
        run("/raid stop", "/raid reload");
        assertEquals(30, Raid.config().arenaRadius);
        // Deletes the edited raid.json so the next test reloads the defaults.
        defaults();
    }
}
