/*
 * Runs "Jacques a dit" end to end through the schedule. Each test writes a config as staff would
 * and opens the lobby through Games. It then ticks until a named phase and round, forcing the next
 * order and making players obey or fail. Assertions read the printed titles, subtitles, action
 * bars and chat, the top blocks of the arena floor, and the wins file. The teardown stops the
 * event, drops the config and logs the Game players out, so no test meets another's players.
 */
package fr.evbeno.events.minigame;

import static fr.evbeno.events.minigame.Games.game;
import static fr.evbeno.events.minigame.Games.player;
import static fr.evbeno.events.minigame.Games.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;
import fr.evbeno.events.minigame.jacques.JacquesArena;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** "Jacques a dit" from the schedule's open to its end, with its config written as staff would. */
class JacquesGameTest {

    /**
     * Every round said, no warm-up, one-second windows (NE BOUGE PLUS sees the last 24 ticks), short
     * pauses, none of the optional mechanics.
     */
    private static final String BASE = "\"trapChance\": 0, \"warmup\": 0, \"openDelay\": 0, \"revealDelay\": 0,"
            + " \"windowStart\": 1, \"windowFloor\": 0.5,"
            + " \"pauseBetween\": 0.2, \"votes\": false, \"shuffleFloor\": false, \"sinkFloor\": false,"
            + " \"revive\": false, \"suddenDeath\": 0, \"resultSeconds\": 2, \"music\": false";

    @AfterEach
    void tidy() {
        Games.tidy("Game1", "Game2", "Game3");
    }

    /**
     * An empty string yields just the base keys; otherwise the extra keys follow a comma, as in
     * {BASE, "minPlayers": 1}.
     */
    private static String config(String more) {
        return "{" + BASE + (more.isEmpty() ? "" : ", " + more) + "}";
    }

    /** The player steps one block aside. */
    private static String step(String name) {
        ServerPlayer p = player(name);
        // Locale.ROOT keeps the decimal point a dot; a French default locale would print 1,5 and
        // break the command.
        return Session.run(String.format(Locale.ROOT, "!as %s !tp %.1f %.1f %.1f", name,
                p.m_20185_() + 1, p.m_20186_(), p.m_20189_()));
    }

    private static ServerLevel level() {
        return MiniGames.level(Session.host().server());
    }

    /** The top block of every tile, row by row. */
    private static List<Block> floor() {
        // Tiles are listed row by row, so tile (i, j) sits at index i * TILES + j; the floor test
        // decodes a hole's index this way.
        List<Block> tops = new ArrayList<>();
        for (int i = 0; i < JacquesArena.TILES; i++) {
            for (int j = 0; j < JacquesArena.TILES; j++) {
                tops.add(level().m_8055_(new BlockPos(JacquesArena.start(i), JacquesArena.FLOOR,
                        JacquesArena.start(j))).m_60734_());
            }
        }
        return tops;
    }

    private static int wins(String name) throws IOException {
        Path file = Games.dir().resolve("jacques-wins.json");
        // A missing file or a missing name counts as zero wins. Otherwise the number after "name":
        // in the JSON is read.
        Matcher m = Pattern.compile("\"" + name + "\": (\\d+)").matcher(Files.exists(file) ? Files.readString(file) : "");
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    @Test
    void theArenaIsBuiltInTheEventDimensionAndItsLabelsGoAtClose() {
        // A 600-second lobby keeps the arena open long enough to inspect it before the stop.
        Games.open(null, 600, "Game1");
        String out = Session.run("!wait 30", "!as Game1 !entities 20");
        // One text display is expected at each of these three x positions, all at height 108 and z
        // -5.5.
        for (String x : new String[] {"35.5", "49.5", "63.5"}) {
            assertTrue(out.contains("minecraft:text_display \"entity.minecraft.text_display\" at " + x
                    + " 108.0 -5.5 tags [recraftevents.jacques]"), out);
        }
        for (Block top : floor()) {
            // Every tile top must be one of the configured colours or the one other block that is
            // allowed.
            assertTrue(JacquesArena.COLOURS.containsValue(top) || top == Blocks.f_49990_, String.valueOf(top));
        }
        assertNotEquals(Blocks.f_50016_, level().m_8055_(new BlockPos(-1, 112, 50)).m_60734_());
        assertEquals(Blocks.f_50495_, level().m_8055_(new BlockPos(35, 105, -6)).m_60734_());
        // After the stop, Dev is sent to the middle of the label row to list the entities there.
        // He is then returned to the overworld spawn, where later tests expect him.
        out = Session.run("/event stop", "!wait 20", "!tp 49.5 106 -5.5 recraftevents:event", "!entities 20",
                "!tp 0.5 64 0.5 minecraft:overworld");
        assertFalse(out.contains("text_display"), out);
    }

    @Test
    void theConfigIsReadOnOpenAndASoloGameEndsWithNoWinner() {
        String out = Games.open(config("\"minPlayers\": 1"), "Game1") + until("OPENING", 0);
        assertTrue(out.contains("[Game1] subtitle: 1 joueur en lice"), out);
        // The forced jump is never obeyed, so the only player is eliminated and the game closes
        // with no winner.
        game().force("saute", true);
        out = until(MiniGames::closed, 400);
        assertTrue(out.contains("[Game1] subtitle: SAUTE"), out);
        assertTrue(out.contains("[Game1] chat: Éliminés : Game1"), out);
        assertTrue(out.contains("[Game1] title: Fin de partie"), out);
        assertTrue(out.contains("[Game1] subtitle: personne ne l'emporte"), out);
    }

    @Test
    void aJumpADropAndAnEatenGoldenAppleObeyTheirOrders() {
        // windowStep 0 keeps every window at 3 seconds, long enough for each action to land.
        Games.open(config("\"minPlayers\": 1, \"windowStart\": 3, \"windowStep\": 0"), "Game1");
        until("OPENING", 0);
        String[][] orders = {{"saute", "!jump"}, {"lache", "!drop"}, {"mange", "!use"}};
        for (int round = 1; round <= orders.length; round++) {
            game().force(orders[round - 1][0], true);
            until("ORDER", round);
            // Failed, the only player would be out and the game over.
            Session.run("!as Game1 " + orders[round - 1][1]);
            until("PAUSE", round);
        }
    }

    @Test
    void theTimeLimitEndsInADrawThatCountsNoWin() throws IOException {
        int before = wins("Game1");
        // A duration of 1 closes the game within 300 ticks with both players still in. The result
        // is a draw that adds nothing to the wins file.
        Games.open(config("\"duration\": 1"), "Game1", "Game2");
        String out = until(MiniGames::closed, 300);
        assertTrue(out.contains("[Game1] title: Égalité"), out);
        assertTrue(out.contains("[Game2] subtitle: Game1, Game2"), out);
        assertEquals(before, wins("Game1"));
    }

    @Test
    void warmUpSafetyThenEliminationAndASoleWinnerCountedAndRewarded() throws IOException {
        int before = wins("Game1");
        String cfg = config("\"warmup\": 1, \"windowStart\": 2, \"windowStep\": 0.5, \"windowAccel\": 0, \"windowFloor\": 0.5");
        // Game1 holds five diamonds before the lobby opens. This lets the test see his hand
        // swapped for 64 golden apples during play and given back afterwards.
        Session.run("!join Game1", "!payload Game1 recraftevents:handshake 1", "!as Game1 !hold minecraft:diamond 5");
        Games.open(cfg, "Game1", "Game2");
        String out = until("OPENING", 0);
        assertEquals("64 minecraft:golden_apple", player("Game1").m_21205_().toString());
        // Game3 joins once play has begun and is turned away.
        out += Session.run("!join Game3", "!payload Game3 recraftevents:handshake 1",
                "!as Game3 /event join");
        assertTrue(out.contains("[Game3] chat: ! La partie Jacques a dit a déjà commencé, rendez-vous à la prochaine."), out);

        game().force("saute", true);
        out = until("PAUSE", 1);
        assertTrue(out.contains("[Game1] title: JACQUES A DIT"), out);
        // With windowStart 2 and windowStep 0.5, the first window shows as 1.9 s and the second as
        // 1.4 s. The warm-up keeps Game2 in round 1 despite his miss.
        assertTrue(out.contains("[Game1] actionbar: 1.9 s   2 / 2"), out);
        assertTrue(out.contains("[Game2] actionbar: Raté ! Échauffement, tu restes."), out);

        game().force("saute", true);
        out = until("PAUSE", 2);
        assertTrue(out.contains("[Game1] actionbar: 1.4 s   2 / 2"), out);
        assertFalse(out.contains("actionbar: 1.9 s"), out);
        // In round 2 neither player jumps; when everyone fails, nobody is eliminated.
        assertTrue(out.contains("[Game1] chat: ! Personne n'a réussi, tout le monde reste en jeu.")
                && out.contains("[Game1] actionbar: 2 survivants"), out);

        game().force("immobile", true);
        // Game2 moves one block during NE BOUGE PLUS, which leaves Game1 as the sole survivor.
        // Game2 is placed on the stand at y 106, z -5.5.
        out = until("ORDER", 3) + step("Game2") + until(() -> game().phaseName().equals("DONE"), 100);
        assertTrue(out.contains("[Game1] chat: Éliminés : Game2"), out);
        assertTrue(out.contains("[Game2] subtitle: il fallait obéir : NE BOUGE PLUS"), out);
        assertTrue(out.contains("[Game2] chat: ! Tu es éliminé. Regarde la suite depuis la tribune."), out);
        assertTrue(out.contains("[Game1] title: Victoire de Game1 !"), out);
        assertEquals(-5.5, player("Game2").m_20189_());
        assertEquals(106.0, player("Game2").m_20186_());

        // The schedule's sink files the rewards, which are offered at the next poll (every 100 ticks).
        out = until(MiniGames::closed, 100) + Session.run("!wait 100");
        // The win is counted once, the diamonds are back in hand and no golden apple is left in
        // the inventory.
        assertEquals(before + 1, wins("Game1"));
        assertEquals("5 minecraft:diamond", player("Game1").m_21205_().toString());
        assertEquals(0, player("Game1").m_150109_().m_18947_(Items.f_42436_));
        assertTrue(out.contains("[Game1] chat: ! Ta récompense est prête"), out);
        assertTrue(out.contains("[Game2] chat: ! Ta récompense est prête"), out);
    }

    @Test
    void aTrapWithAFakeHeaderCatchesWhoObeys() {
        Games.open(config("\"fakeChance\": 1"), "Game1", "Game2");
        until("OPENING", 0);
        // Colours under either player are removed, so the order names a tile someone must move to
        // and obeying it takes a visible step.
        List<String> free = new ArrayList<>(game().colours());
        for (String name : new String[] {"Game1", "Game2"}) {
            Block under = level().m_8055_(player(name).m_20183_().m_7495_()).m_60734_();
            free.removeIf(colour -> JacquesArena.COLOURS.get(colour) == under);
        }
        String colour = free.get(0);
        // The order is forced with false, unlike the other tests. fakeChance 1 makes the header
        // one of the three false names matched below.
        game().force("case_" + colour.toLowerCase(Locale.ROOT), false);
        String out = until("ORDER", 1);
        assertTrue(out.matches("(?s).*\\[Game1\\] title: (JACQUELINE A DIT|JACQUES DIT|MARCEL A DIT)\n.*"), out);
        assertTrue(out.contains("[Game1] subtitle: VA SUR LA CASE " + colour), out);
        var spot = game().spotOf(colour);
        // Game2 obeys by stepping onto the named tile, while Game1 stays put and survives.
        out = Session.run(String.format(Locale.ROOT, "!as Game2 !tp %.1f %.1f %.1f", spot.f_82479_, spot.f_82480_, spot.f_82481_))
                + until(() -> game().phaseName().equals("DONE"), 100);
        assertTrue(out.contains("[Game2] subtitle: Jacques n'avait rien demandé !"), out);
        assertTrue(out.contains("[Game1] chat: Éliminés : Game2"), out);
    }

    @Test
    void theStandVotesThenTheReviveAfterTheFinalDuelIsAnnounced() {
        Games.open(config("\"votes\": true, \"revive\": true, \"reviveAtRound\": 3"), "Game1", "Game2", "Game3");
        until("OPENING", 0);
        game().force("immobile", true);
        // Game3 breaks the freeze in round 1 and two players are left. The final duel is announced
        // to those two and not to the eliminated Game3.
        String out = until("ORDER", 1) + step("Game3") + until("PAUSE", 1);
        assertTrue(out.contains("[Game3] chat: ! Tu es éliminé. Monte sur un pad de la tribune pour voter le prochain ordre."), out);
        assertTrue(out.contains("[Game1] title: DUEL FINAL"), out);
        assertTrue(out.contains("[Game1] subtitle: Game1  contre  Game2"), out);
        assertFalse(out.contains("[Game3] title: DUEL FINAL"), out);

        // Standing on the stand pad at x 35.5 casts Game3's vote. The order in round 2 must then
        // be one of the movement orders listed.
        out = Session.run("!as Game3 !tp 35.5 106 -5.5") + until("ORDER", 2);
        assertTrue(out.contains("[Game3] chat: ! La tribune a voté : MOUVEMENT (1 voix)"), out);
        assertTrue(List.of("saute", "danse1", "danse2", "danse", "accroupi1", "accroupi2", "accroupi3", "lache",
                "mange", "immobile", "combo1", "combo2", "combo3", "combo4").contains(game().orderId()), game().orderId());

        // reviveAtRound 3 brings Game3 back at round 3, onto the field at y 101.
        out = until("ORDER", 3);
        assertTrue(out.contains("[Game1] title: REPÊCHAGE"), out);
        assertTrue(out.contains("[Game2] chat: ! Game3 est repêché et revient sur le terrain !"), out);
        assertTrue(game().isAlive(player("Game3").m_20148_()));
        assertEquals(101.0, player("Game3").m_20186_());
    }

    @Test
    void aPlayerWhoLeftIsNotRevived() {
        Games.open(config("\"revive\": true, \"reviveAtRound\": 1"), "Game1", "Game2", "Game3");
        until("OPENING", 0);
        // Leaving before round 1 keeps Game3 out of the revive, even though reviveAtRound is 1.
        String out = Session.run("!as Game3 /event leave") + until("ORDER", 1);
        assertFalse(out.contains("repêché"), out);
        assertFalse(game().isAlive(player("Game3").m_20148_()));
    }

    @Test
    void suddenDeathIsAnnouncedOnceFewEnoughRemain() {
        Games.open(config("\"suddenDeath\": 2"), "Game1", "Game2", "Game3");
        until("OPENING", 0);
        game().force("immobile", true);
        // With suddenDeath 2, losing one of three players leaves two, which triggers sudden death
        // instead of a final duel.
        String out = until("ORDER", 1) + step("Game1") + until("PAUSE", 1);
        assertTrue(out.contains("[Game2] title: MORT SUBITE"), out);
        assertTrue(out.contains("[Game3] subtitle: plus que 2, les ordres s'accélèrent"), out);
        assertFalse(out.contains("DUEL FINAL"), out);
    }

    @Test
    void theFloorIsShuffledSinksAndAPlayerInAHoleIsOut() {
        // sinkFrom 1 starts the sinking after round 1. The announced count must match the tiles
        // marked in the floor at once, and those tiles become holes by round 2.
        Games.open(config("\"shuffleFloor\": true, \"sinkFloor\": true, \"sinkFrom\": 1, \"sinkShare\": 0.5,"
                + " \"sinkKeep\": 0.05"), "Game1", "Game2");
        until("OPENING", 0);
        List<Block> dealt = floor();
        game().force("immobile", true);
        String out = until("PAUSE", 1);
        assertTrue(out.contains("[Game1] actionbar: Sans faute ! 2 survivants"), out);
        Matcher m = Pattern.compile("\\[Game1\\] chat: ! Le sol se dérobe : (\\d+) cases de moins\\. Quitte le magma !").matcher(out);
        assertTrue(m.find(), out);
        int doomed = Integer.parseInt(m.group(1));
        assertEquals(doomed, floor().stream().filter(b -> b == Blocks.f_50450_).count());

        until("ORDER", 2);
        List<Block> now = floor();
        assertEquals(doomed, now.stream().filter(b -> b == Blocks.f_50016_).count());
        int repainted = 0;
        for (int k = 0; k < now.size(); k++) {
            if (now.get(k) != Blocks.f_50016_ && now.get(k) != dealt.get(k)) repainted++;
        }
        // More than 100 tiles that are not holes must differ from the floor dealt before round 1,
        // which shows the shuffle ran.
        assertTrue(repainted > 100, "shuffled tiles: " + repainted);
        int hole = now.indexOf(Blocks.f_50016_);
        // The hole's index is split back into row and column, and start + 1.5 puts Game2 over that
        // tile at y 100. Falling in leaves Game1 as the winner.
        out = Session.run(String.format(Locale.ROOT, "!as Game2 !tp %.1f 100 %.1f",
                JacquesArena.start(hole / JacquesArena.TILES) + 1.5, JacquesArena.start(hole % JacquesArena.TILES) + 1.5));
        assertTrue(out.contains("[Game1] chat: Game2 tombe dans un trou."), out);
        assertTrue(out.contains("[Game1] title: Victoire de Game1 !"), out);
    }
}
