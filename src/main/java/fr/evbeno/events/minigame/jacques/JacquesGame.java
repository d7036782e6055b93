/*
 * Runs a "Jacques a dit" elimination game on a generated arena, advanced one server tick at a time
 * by tick() once start() has registered the players. Play moves from OPENING through repeating
 * ORDER, REVEAL and PAUSE phases. nextRound() picks an order and give() shows it, buzzer() judges
 * every alive player when the window closes, reveal() eliminates the judged and prepares the
 * floor, and the pause leads into the next round until checkEnd() or the duration limit calls
 * finish(). Each player's Track is snapshotted by give() and updated by track() every tick, so
 * counts() can measure what was done since the order appeared. The alive and out collections feed
 * ranking(), and single wins are tallied in a JSON file.
 */
package fr.evbeno.events.minigame.jacques;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.auto.JsonFile;
import fr.evbeno.events.minigame.MiniGame;
import fr.evbeno.events.minigame.MiniGames;
import fr.evbeno.events.raid.Vaults;
import fr.evbeno.events.text.ChatLine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Jacques a dit, a mini-game.
 *
 * Jacques gives an order every few seconds and a short window to carry it out. Orders starting
 * with "Jacques a dit" must be followed; a bare order is a trap. Whoever gets it wrong is out,
 * and the last one standing wins.
 */
public final class JacquesGame extends MiniGame {

    // Kinds of order.
    //  STAT     the stat deltas since the order was given reach the order's counts
    //           (sneaks are counted as real sneak toggles instead of a vanilla stat).
    //  EXACT    the same thing but overshooting it counts as disobeying.
    //  STATE    a condition true at the whistle.
    //  NEGATE   a condition not true at the whistle.
    //  TILE     where you stand (alone -> exactly 1, ensemble -> 2 or more).
    enum Kind { STAT, EXACT, STATE, NEGATE, TILE }

    /**
     * Condition used by STATE, NEGATE and TILE orders; it receives the game so lambdas and static
     * helpers can read its tracking data and tile lookups.
     */
    interface Test {
        boolean test(JacquesGame game, ServerPlayer player);
    }

    // Stat slots. Sneaks are not a vanilla stat; they are counted while tracking players.
    static final int JUMP = 0;
    /**
     * Slot indexes match the array layout built by counts(jump, sneak, drop, apple) and by
     * counts(ServerPlayer).
     */
    static final int SNEAK = 1;
    static final int DROP = 2;
    static final int APPLE = 3;

    /** What the player achieved: jump, accroupi, lache, apple. */
    private static int[] counts(int jump, int sneak, int drop, int apple) {
        // Argument order fixes the slot layout: counts(2, 1, 0, 0) asks for two jumps and one
        // sneak, with drops and apple uses unchecked.
        return new int[] {jump, sneak, drop, apple};
    }

    /**
     * One order definition. id is used for lookup, forcing and repeat checks; text is what players
     * see; family is matched against tribune votes, and a null family is never offered while a
     * vote is active; needs is the minimum window in seconds; hard restricts it to six or fewer
     * alive players; pools requires arena pools. counts is read only by STAT and EXACT, and test
     * only by the other kinds.
     */
    public record Order(String id, String text, Kind kind, String family, double needs, boolean hard,
            boolean pools, int[] counts, Test test) {

        /** Did the player execute the order? STAT orders need a minimum, overshoot is free;
         *  EXACT orders overshooting is disobedience. */
        boolean obeyed(JacquesGame game, ServerPlayer player) {
            // Deltas since give() took its snapshot; a player with no Track reads as all zeros.
            int[] now = game.counts(player);
            return switch (kind) {
                case STAT -> {
                    for (int i = 0; i < counts.length; i++) {
                        // Slots with a zero count are skipped. For saute (1 jump), 3 jumps still
                        // pass, while 0 jumps fail at slot 0.
                        if (counts[i] > 0 && now[i] < counts[i]) {
                            yield false;
                        }
                    }
                    yield true;
                }
                case EXACT -> {
                    for (int i = 0; i < counts.length; i++) {
                        // Any required slot that differs fails. For danse2 (2 jumps), both 1 and 3
                        // jumps disobey; extra sneaks or drops are ignored because their slots are
                        // 0.
                        if (counts[i] > 0 && now[i] != counts[i]) {
                            yield false;
                        }
                    }
                    yield true;
                }
                // NEGATE inverts a positive test, so immobile passes only while moved() is false
                // and hors_eau passes only while inWater() is false.
                case NEGATE -> !test.test(game, player);
                // STATE and TILE orders pass when their test holds at the moment obeyed() is
                // called, which is at give() and at the buzzer.
                default -> test.test(game, player);
            };
        }
    }

    /**
     * Count-based order with a minimum: no test and no pool requirement.
     */
    private static Order stat(String id, String text, String family, double needs, boolean hard,
            int[] counts) {
        return new Order(id, text, Kind.STAT, family, needs, hard, false, counts, null);
    }

    /**
     * Same shape as stat(), but obeyed() treats overshooting as failure.
     */
    private static Order exact(String id, String text, String family, double needs, boolean hard,
            int[] counts) {
        return new Order(id, text, Kind.EXACT, family, needs, hard, false, counts, null);
    }

    /**
     * Test-based order; kind selects STATE or NEGATE, and hard is fixed to false for every order
     * built here.
     */
    private static Order state(String id, String text, Kind kind, String family, double needs,
            boolean pools, Test test) {
        return new Order(id, text, kind, family, needs, false, pools, null, test);
    }

    // Actions, counted: the player achieves them one press at a time.
    static final List<Order> FIXED = List.of(
            stat("saute", "SAUTE", "mouvement", 0.0, false,
                    counts(1, 0, 0, 0)),
            exact("danse1", "DANSE : UN SAUT", "mouvement", 0.0, false,
                    counts(1, 0, 0, 0)),
            exact("danse2", "DANSE : DEUX SAUTS", "mouvement", 2.5, false,
                    counts(2, 0, 0, 0)),
            exact("danse", "DANSE : TROIS SAUTS", "mouvement", 3.0, false,
                    counts(3, 0, 0, 0)),
            exact("accroupi1", "DANSE : ACCROUPIS-TOI UNE FOIS", "mouvement", 0.0, false,
                    counts(0, 1, 0, 0)),
            exact("accroupi2", "DANSE : ACCROUPIS-TOI DEUX FOIS", "mouvement", 2.5, false,
                    counts(0, 2, 0, 0)),
            exact("accroupi3", "DANSE : ACCROUPIS-TOI TROIS FOIS", "mouvement", 3.0, false,
                    counts(0, 3, 0, 0)),
            stat("lache", "LACHE UN OBJET", "mouvement", 0.0, false,
                    counts(0, 0, 1, 0)),
            stat("mange", "MANGE TA POMME D'OR", "mouvement", 4.0, false,
                    counts(0, 0, 0, 1)),
            // Broken by moving half a block or more from any recently tracked position.
            state("immobile", "NE BOUGE PLUS", Kind.NEGATE, "mouvement", 0.0, false,
                    JacquesGame::moved),

            // Stances, held at the whistle.
            state("accroupi", "ACCROUPIS-TOI", Kind.STATE, "etat", 0.0, false,
                    (g, p) -> p.m_6144_()),
            state("cours", "COURS", Kind.STATE, "etat", 0.0, false,
                    (g, p) -> p.m_20142_()),
            state("eau", "METS-TOI DANS L'EAU", Kind.STATE, "etat", 0.0, true,
                    JacquesGame::inWater),
            state("hors_eau", "SORS DE L'EAU", Kind.NEGATE, "etat", 0.0, true,
                    JacquesGame::inWater),
            state("monte", "MONTE", Kind.STATE, "etat", 0.0, false,
                    JacquesGame::climbed),
            state("ciel", "NE REGARDE PLUS LE SOL", Kind.STATE, null, 0.0, false,
                    (g, p) -> p.m_146909_() <= -35.0f),
            state("touche", "TOUCHE UN AUTRE JOUEUR", Kind.STATE, null, 0.0, false,
                    JacquesGame::touching),
            new Order("seul", "SOIS LE SEUL SUR TA CASE", Kind.TILE, null, 0.0, false, false,
                    null, (g, p) -> g.onTile(p) == 1),
            new Order("ensemble", "SOIS SUR LA MEME CASE QU'UN AUTRE JOUEUR", Kind.TILE, null, 3.0,
                    false, false, null, (g, p) -> g.onTile(p) >= 2),

            // Composites: more than one thing done inside one window. Hard orders, offered late.
            exact("combo1", "UN SAUT ET UN ACCROUPISSEMENT", "mouvement", 4.0, true,
                    counts(1, 1, 0, 0)),
            exact("combo2", "DEUX SAUTS ET UN ACCROUPISSEMENT", "mouvement", 4.0, true,
                    counts(2, 1, 0, 0)),
            exact("combo3", "UN SAUT ET DEUX ACCROUPISSEMENTS", "mouvement", 4.0, true,
                    counts(1, 2, 0, 0)),
            stat("combo4", "LACHE UN OBJET ET SAUTE", "mouvement", 4.0, true,
                    counts(1, 0, 1, 0))
    );

    /** Go stand on a colour, or crouch on it. */
    private List<Order> colourOrders() {
        // Rebuilt from arena.colours() on every call, so the colour orders follow the current
        // arena; each colour yields two TILE orders.
        List<Order> list = new ArrayList<>();
        // For each colour, case_ orders belong to the couleur family, so a vote for that family
        // can draw only these.
        for (String colour : arena.colours()) {
            list.add(new Order("case_" + colour.toLowerCase(Locale.ROOT),
                    "VA SUR LA CASE " + colour, Kind.TILE, "couleur", 0.0, false, false, null,
                    (g, p) -> colour.equals(g.colourUnder(p))));
            // The crouching variant has no family and is hard, so it only appears with six or
            // fewer alive and never during a vote.
            list.add(new Order("accroupi_" + colour.toLowerCase(Locale.ROOT),
                    "ACCROUPIS-TOI SUR LA CASE " + colour, Kind.TILE, null, 0.0, true, false, null,
                    (g, p) -> p.m_6144_() && colour.equals(g.colourUnder(p))));
        }
        return list;
    }

    /** Lures that look like the real header but are not, to catch out the one who obeys blindly. */
    private static final List<String> FAKES = List.of(
            "JACQUELINE A DIT : ", "JACQUES DIT : ", "MARCEL A DIT : ");

    /** Colours an order can be drawn in. */
    private static final List<ChatFormatting> PALETTE = List.of(ChatFormatting.GOLD,
            ChatFormatting.AQUA, ChatFormatting.GREEN, ChatFormatting.LIGHT_PURPLE,
            ChatFormatting.YELLOW, ChatFormatting.WHITE);

    /** Ticks of the 3, 2, 1 count-in at the end of the opening. */
    private static final int COUNT_IN = 60;

    /**
     * Supplies every tunable used here: window timings, chances, warm-up, sudden death, floor
     * changes, votes, music and durations.
     */
    private final JacquesConfig config;

    /**
     * tick() dispatches on this. WAITING ignores ticks, DONE only runs celebrate(), and the others
     * count phaseTicks down to a transition.
     */
    enum Phase { WAITING, OPENING, ORDER, REVEAL, PAUSE, DONE }

    /**
     * One generator shared by order picks, trap rolls, headers, colours, revives, tie-breaks and
     * the arena.
     */
    private final Random random = new Random();
    /**
     * The arena draws its layouts from the same Random as the game.
     */
    private final JacquesArena arena = new JacquesArena(random);
    /**
     * Single boss bar shared by all viewers; give(), countdown(), reveal(), countIn() and finish()
     * rewrite its name, colour and progress.
     */
    private final ServerBossEvent bar = new ServerBossEvent(Component.m_237113_("Jacques a dit"),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Set in start() and refreshed every tick; player() returns null while it is unset.
     */
    private ServerLevel level;

    /**
     * Per-player tracking. jump, drop and apple hold stat totals taken at give(); sneaks counts
     * off-to-on sneak transitions since give(); sneaking is the previous tick's state; history
     * keeps up to 24 recent positions for moved().
     */
    private static final class Track {
        int jump;
        int drop;
        int apple;
        int sneaks;
        boolean sneaking;
        final ArrayDeque<Vec3> history = new ArrayDeque<>();
    }

    /** Player names, kept for messages even after they leave. */
    private final Map<UUID, String> names = new LinkedHashMap<>();
    /**
     * Insertion-ordered, so ranking() lists survivors in join order and finish() names them in
     * that order.
     */
    private final Set<UUID> alive = new LinkedHashSet<>();
    /**
     * Elimination order, earliest first; ranking() reads it backwards.
     */
    private final List<UUID> out = new ArrayList<>();
    /**
     * Replaced for a revived player and created on demand in give() for any alive id without one.
     */
    private final Map<UUID, Track> tracks = new HashMap<>();
    /** Who already satisfied a state order when it was given. */
    private final Set<UUID> alreadyObeyed = new HashSet<>();
    /** Who Jacques catches out this round, and why (filled at the whistle, cut down at the reveal). */
    private List<UUID> judged = new ArrayList<>();
    /**
     * One reason shared by every player judged in the same round.
     */
    private String judgedReason = "";
    /**
     * Leaves WAITING only in start(); checkEnd() ignores calls while still WAITING.
     */
    private Phase phase = Phase.WAITING;
    /**
     * Remaining ticks of the current phase; tick() decrements it and changes phase when it reaches
     * zero.
     */
    private int phaseTicks;
    /**
     * Ticks played since start, compared against config.duration seconds.
     */
    private int playTicks;
    /**
     * Incremented at the start of nextRound(), so the first order is round 1; rounds up to
     * config.warmup do not eliminate.
     */
    private int round;
    /**
     * Player count at start, never changed by leaves or revives; several rules depend on whether
     * it is above 1, 2 or the sudden-death size.
     */
    private int starters;
    /**
     * Set only when revive() actually brings someone back, so at most one rescue per game.
     */
    private boolean revived;
    /**
     * Current order; null until the first round, which status(), obeys() and orderId() check for.
     */
    private Order order;
    /**
     * pick() excludes this order, so the same order never comes twice in a row through normal
     * picks.
     */
    private Order lastOrder;
    /**
     * True when the order carries the real header and must be obeyed; false for a trap.
     */
    private boolean says;
    /**
     * Full length of the current order window, used as the title stay time and the base for the
     * countdown fill.
     */
    private int windowTicks;
    /**
     * Number of tiles marked to sink by reveal(); nextRound() sinks them and resets this to 0.
     */
    private int doomed;
    private boolean finished;
    /**
     * Winner count reported to the caller through winners(), set once by finish().
     */
    private int winners;
    /**
     * One-shot override from force(), read and cleared by the next nextRound().
     */
    private String forcedId;
    private boolean forcedSays;

    /** Ticks of celebration left after the end: fireworks over the winners. */
    private int celebrate;

    /**
     * Next floor row to repaint, or -1 when no repaint is in progress.
     */
    private int wave = -1;
    /**
     * Rows painted per pause tick, sized in reveal() so the repaint fits in the pause.
     */
    private int waveStep = 1;
    /**
     * Pause length used as a divisor in drumroll(); kept at least 1.
     */
    private int pauseTicks = 1;
    /** Announcements shown once per game. */
    private boolean suddenShown;
    /**
     * Set the first time the final duel title is shown, so it appears once per game.
     */
    private boolean duelShown;

    /**
     * Stores the configuration only; players and the world arrive with start().
     */
    public JacquesGame(JacquesConfig config) {
        this.config = config;
    }

    @Override
    public boolean build(ServerLevel world) {
        // Delegates arena construction; the result reports whether the arena could be built.
        return arena.build(world);
    }

    @Override
    public Vec3 stand() {
        // Spectator stand position; eliminated players are moved near it.
        return JacquesArena.stand();
    }

    @Override
    public int minPlayers() {
        // Minimum players needed to start, read from the configuration.
        return config.minPlayers;
    }

    @Override
    public int endSeconds() {
        // Seconds the result screen lasts; finish() also sizes the celebration from it.
        return config.resultSeconds;
    }

    // start / tick ------------------------------------------------------------------------

    @Override
    public void start(ServerLevel world, List<ServerPlayer> players) {
        // starters stays fixed from here on, even when players leave or are revived.
        this.level = world;
        this.starters = players.size();
        // Start positions come from the arena's plain tiles.
        List<Vec3> spots = arena.plainSpots();
        int i = 0;
        for (ServerPlayer player : players) {
            UUID id = player.m_20148_();
            names.put(id, player.m_36316_().getName());
            alive.add(id);
            tracks.put(id, new Track());
            if (config.kit) {
                // Kit of 64 of the same item whose use the apple slot counts, so mange can be
                // carried out.
                player.m_150109_().m_36054_(Vaults.kit(new ItemStack(Items.f_42436_, 64)));
            }
            // Players wrap round the spot list: with 3 spots, the fourth player shares the first.
            Vec3 spot = spots.get(i++ % spots.size());
            Vaults.move(player, world, spot.f_82479_, spot.f_82480_, spot.f_82481_, 180f, 15f);
            bar.m_6543_(player);
        }
        bar.m_6456_(Component.m_237113_("Jacques a dit").m_130944_(
                new ChatFormatting[] {ChatFormatting.GOLD, ChatFormatting.BOLD}));
        bar.m_142711_(1f);
        phase = Phase.OPENING;
        // Opening length is openDelay in ticks plus 20 plus the 60-tick count-in; openDelay 5
        // gives 100 + 20 + 60 = 180 ticks.
        phaseTicks = ticks(config.openDelay) + 20 + COUNT_IN;
        // The opening title stays until shortly before the count-in begins.
        int openStay = Math.max(10, phaseTicks - COUNT_IN - 15);
        // With 180 opening ticks the title stays for 180 - 60 - 15 = 105 ticks; a very short delay
        // still keeps it up for 10 ticks.
        for (ServerPlayer player : viewers()) {
            title(player,
                    Component.m_237113_("JACQUES A DIT").m_130944_(
                            new ChatFormatting[] {ChatFormatting.GOLD, ChatFormatting.BOLD}),
                    Component.m_237113_(starters + (starters > 1 ? " joueurs en lice" : " joueur en lice"))
                            .m_130940_(ChatFormatting.YELLOW), 10, openStay, 5);
            player.m_213846_(ChatLine.info().text("Obéis seulement si l'ordre commence par ")
                    .key("JACQUES A DIT").text(". Sinon, ne bouge pas d'un pouce.").build());
            sound(player, SoundEvents.f_12216_.m_203334_(), 1f, 1f);
        }
    }

    @Override
    public void tick(ServerLevel world) {
        // The world reference is refreshed every tick before anything reads it through player().
        this.level = world;
        // After finish() only the celebration runs, until its counter runs out.
        if (phase == Phase.DONE) {
            celebrate();
            return;
        }
        if (phase == Phase.WAITING) {
            return;
        }
        // Counts only while the game is running, so WAITING time does not count toward the
        // duration.
        playTicks++;
        // Tracking runs before judging, so a sneak or position from this tick already counts.
        track();
        // duration is in seconds, and 0 disables it; when time runs out every alive player shares
        // the result.
        if (config.duration > 0 && playTicks >= config.duration * 20) {
            finishDraw();
            return;
        }
        // Holes only eliminate once the warm-up rounds are over.
        if (round > config.warmup) {
            // A hole fall can end the game, which would otherwise let the phase logic run after
            // finish().
            checkHoles();
            if (finished) {
                return;
            }
        }
        // Decrement-then-test: a phase given N ticks runs its per-tick effect on N - 1 ticks and
        // changes on the Nth.
        if (--phaseTicks > 0) {
            switch (phase) {
                case ORDER -> countdown();
                case PAUSE -> drumroll();
                case OPENING -> countIn();
                default -> {
                }
            }
            return;
        }
        // Both OPENING and PAUSE lead into a new round; ORDER ends at the buzzer and REVEAL
        // applies the judgement.
        switch (phase) {
            case OPENING, PAUSE -> nextRound();
            case ORDER -> buzzer();
            case REVEAL -> reveal();
            default -> {
            }
        }
    }

    @Override
    public boolean over() {
        // Becomes true only through finish().
        return finished;
    }

    @Override
    public List<UUID> ranking() {
        // Survivors first in join order, then eliminated players from last out to first; out [A,
        // B] with alive [C] gives C, B, A.
        List<UUID> ranking = new ArrayList<>(alive);
        for (int i = out.size() - 1; i >= 0; i--) {
            ranking.add(out.get(i));
        }
        return ranking;
    }

    @Override
    public int winners() {
        return winners;
    }

    @Override
    public void left(UUID player) {
        // Only a player still alive moves to out, so a second leave or a leave after elimination
        // changes nothing; it may end the game.
        if (alive.remove(player)) {
            out.add(player);
            checkEnd();
        }
    }

    @Override
    public void hideFrom(ServerPlayer player) {
        bar.m_6539_(player);
        player.m_21195_(MobEffects.f_19591_);
        // Title timing of 0 in, 1 stay, 0 out, so a title already on screen does not linger.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(0, 1, 0));
    }

    @Override
    public void close(ServerLevel world) {
        // Releases the boss bar first, then closes the arena in the world and resets the arena
        // object.
        bar.m_7706_();
        JacquesArena.close(world);
        arena.rebuild();
    }

    @Override
    public String status() {
        // One-line summary such as "round 3, order, 5/8 alive, order saute (said)".
        return String.format(Locale.ROOT,
                "round %d, %s, %d/%d alive, order %s%s",
                round, phase.name().toLowerCase(Locale.ROOT), alive.size(), starters,
                order == null ? "none" : order.id(), order == null ? "" : (says ? " (said)" : " (trap)"));
    }

    // Phases. -----------------------------------------------------------------------------

    private void nextRound() {
        // Incremented before window() runs, so round 1 uses past = 0 and gets windowStart.
        round++;
        JacquesArena.sweep(level);
        // A repaint still running when the pause ends is finished at once, then players are lifted
        // out of any blocks painted at their feet.
        if (wave >= 0) {
            // A new order cuts the wave short: flush what is left so the arena is fully up.
            for (int row = wave; row < JacquesArena.TILES; row++) {
                arena.paintRow(level, row);
            }
            wave = -1;
            liftPlayers();
        }
        // Tiles marked at the previous reveal sink now, which leaves the whole pause to step off
        // them.
        if (doomed > 0) {
            arena.sink(level);
            doomed = 0;
            for (ServerPlayer player : viewers()) {
                sound(player, SoundEvents.f_11913_, 0.5f, 0.6f);
            }
        }
        // One-time rescue: a random eliminated player brought back at the configured round.
        if (config.revive && !revived && round == config.reviveAtRound && !out.isEmpty()
                && alive.size() > 1) {
            // revive() returns without setting revived if no eliminated player is still in the
            // game. Because the round must equal reviveAtRound, it does not try again.
            revive();
        }
        // The same window filters candidates by needs and sizes the window below.
        double window = window();
        order = pick(window);
        // A forced id replaces the pick only when find() knows it, but any non-null forced id
        // still sets says from forcedSays.
        if (forcedId != null) {
            Order forced = find(forcedId);
            if (forced != null) {
                order = forced;
            }
        }
        // Jacques says it unless the trap roll hits, or as forced.
        says = forcedId != null ? forcedSays : random.nextDouble() >= config.trapChance;
        // The override applies once; later rounds pick normally.
        forcedId = null;
        // Recorded so the next pick() skips it.
        lastOrder = order;
        // At least the order's needs and at least 10 ticks: a 0.3 s window on saute gives max(10,
        // 6) = 10 ticks. Only a forced order can need more than the window, because pick() filters
        // those out.
        windowTicks = Math.max(10, ticks(Math.max(window, order.needs())));
        // give() reads order, says, round and windowTicks, so it must follow their assignment.
        give();
        phase = Phase.ORDER;
        // The ORDER phase lasts exactly the window that the title stay and countdown use.
        phaseTicks = windowTicks;
    }

    /** The order window in seconds: shrinks each round down to a floor, and faster in
     *  sudden death. */
    double window() {
        // Rounds already played; round 1 gives 0.
        int past = Math.max(0, round - 1);
        // Linear shrink plus a growing term. With start 5, step 0.2 and accel 0.01, round 5 (past
        // 4) gives 5 - 0.8 - 0.01 * 4 * 3 / 2 = 4.14 s.
        double window = config.windowStart - past * config.windowStep
                - config.windowAccel * past * (past - 1) / 2.0;
        window = Math.max(config.windowFloor, window);
        // Only when more players started than the sudden-death size and the survivors have dropped
        // to it or below.
        if (config.suddenDeath > 0 && starters > config.suddenDeath
                && alive.size() <= config.suddenDeath) {
            // With suddenDeath 4 and 2 alive, eliminated = 2 and progress = 0.5; with suddenFactor
            // 0.5 the window is scaled by 1 - 0.5 * 0.5 = 0.75, never below 0.5 s. At exactly
            // suddenDeath alive, progress is 0 and nothing changes yet.
            double eliminated = Math.max(0, config.suddenDeath - alive.size());
            double progress = Math.min(1.0, eliminated / 4.0);
            window = Math.max(0.5, window * (1 - progress * (1 - config.suddenFactor)));
        }
        return window;
    }

    // Picking orders. ---------------------------------------------------------------------

    private Order pick(double window) {
        // A null family means no vote filter.
        String family = null;
        if (config.votes) {
            family = vote();
        }
        List<Order> pool = new ArrayList<>();
        // Candidates are rebuilt on each pick from the fixed list plus the arena's colour orders.
        List<Order> all = new ArrayList<>(FIXED);
        all.addAll(colourOrders());
        boolean pools = arena.hasPools();
        boolean hardOk = alive.size() <= 6; // hard orders only once six or fewer remain
        for (Order candidate : all) {
            // Compares ids as well as identity, because colour orders are new objects on every
            // call and only the id recognises a repeat.
            if (candidate == lastOrder || (lastOrder != null && candidate.id().equals(lastOrder.id()))) {
                continue;
            }
            if (candidate.hard() && !hardOk) {
                continue;
            }
            if (candidate.pools() && !pools) {
                continue;
            }
            // Uses the raw window, before the 10-tick floor that nextRound() applies.
            if (candidate.needs() > window) {
                continue; // An order that cannot be carried out is not an order.
            }
            // Both orders need a second alive player to be possible.
            if ((candidate.id().equals("touche") || candidate.id().equals("ensemble")) && alive.size() < 2) {
                continue; // someone to touch, someone to stand with
            }
            // During a vote only orders in the winning family remain; orders without a family are
            // dropped.
            if (family != null && (candidate.family() == null || !family.equals(candidate.family()))) {
                continue;
            }
            pool.add(candidate);
        }
        // Nothing passed the filters. FIXED.get(0) is saute, and FIXED.get(10) is the accroupi
        // stance, used when saute was the last order; neither is checked against the filters.
        if (pool.isEmpty()) {
            // Nothing fits: fall back to a plain order.
            return FIXED.get(0) == lastOrder ? FIXED.get(10) : FIXED.get(0);
        }
        // Uniform draw among the remaining candidates.
        return pool.get(random.nextInt(pool.size()));
    }

    /**
     * Fixed orders are searched first, then the current arena's colour orders.
     */
    private Order find(String id) {
        for (Order order : FIXED) {
            if (order.id().equals(id)) {
                return order;
            }
        }
        for (Order order : colourOrders()) {
            if (order.id().equals(id)) {
                return order;
            }
        }
        // Unknown id; nextRound() then keeps the picked order.
        return null;
    }

    /** Eliminated players vote for the next order's family by standing on a pad; ties are
     *  broken at random. */
    private String vote() {
        // Insertion-ordered tally of family names to vote counts.
        Map<String, Integer> votes = new LinkedHashMap<>();
        for (UUID id : out) {
            ServerPlayer player = player(id);
            // Only eliminated players who are online and in the game's level can vote.
            if (player == null || player.m_9236_() != level) {
                continue;
            }
            // The pad under the player gives the family; standing anywhere else casts no vote.
            String family = JacquesArena.padAt(player.m_20182_());
            if (family != null) {
                votes.merge(family, 1, Integer::sum);
            }
        }
        if (votes.isEmpty()) {
            return null;
        }
        // The highest count; every family reaching it is a candidate.
        int best = votes.values().stream().max(Integer::compare).orElse(0);
        List<String> leaders = votes.entrySet().stream()
                .filter(entry -> entry.getValue() == best)
                .map(Map.Entry::getKey).toList();
        // Random tie-break: two families with 2 votes each each have a one in two chance.
        String family = leaders.get(random.nextInt(leaders.size()));
        // Everybody learns why the next order looks like this.
        for (ServerPlayer player : viewers()) {
            player.m_213846_(ChatLine.info().text("La tribune a voté : ")
                    .key(family.toUpperCase(Locale.ROOT))
                    .text(" (" + best + (best > 1 ? " voix)" : " voix)")).build());
        }
        return family;
    }

    private void give() {
        // Cleared for every order so an earlier round's state does not excuse a new trap.
        alreadyObeyed.clear();
        for (UUID id : alive) {
            ServerPlayer player = player(id);
            // Ensures each alive player has a Track, even when offline, so later lookups find one.
            Track track = tracks.computeIfAbsent(id, k -> new Track());
            if (player == null) {
                continue;
            }
            // Baseline totals that counts() subtracts, so only actions after this moment count.
            track.jump = stat(player, Stats.f_12988_.m_12902_(Stats.f_12926_));
            track.drop = stat(player, Stats.f_12988_.m_12902_(Stats.f_12927_));
            track.apple = stat(player, Stats.f_12982_.m_12902_(Items.f_42436_));
            // Sneaks are not a stat, so the counter restarts from 0 instead.
            track.sneaks = 0;
            // A state already true when the order is given does not count against a trap.
            if ((order.kind() == Kind.STATE || order.kind() == Kind.TILE || order.kind() == Kind.NEGATE)
                    && order.obeyed(this, player)) {
                // Only test-based kinds are recorded; STAT and EXACT orders start from zero
                // deltas, which cannot already satisfy a positive count.
                alreadyObeyed.add(id);
            }
        }
        // Traps sometimes come with a fake header instead of none.
        String header;
        // Only a said order gets the real header.
        if (says) {
            header = "JACQUES A DIT : ";
        } else {
            // fakeChance 0.3 gives a lure header on about 30% of traps; the rest have no header at
            // all.
            header = random.nextDouble() < config.fakeChance
                    ? FAKES.get(random.nextInt(FAKES.size())) : "";
        }
        // One random colour per order, used for both the bar and the title.
        ChatFormatting colour = PALETTE.get(random.nextInt(PALETTE.size()));
        Component line = Component.m_237113_(header + order.text()).m_130944_(
                new ChatFormatting[] {colour, ChatFormatting.BOLD});
        // Bar shows the full order line, reset to full and green at the start of the window.
        bar.m_6456_(line);
        bar.m_142711_(1f);
        bar.m_6451_(BossEvent.BossBarColor.GREEN);
        for (UUID uuid : alive) {
            ServerPlayer player = player(uuid);
            if (player != null) {
                // Particle ring at each alive player's feet when the order appears.
                JacquesShow.ring(level, ParticleTypes.f_175830_,
                        player.m_20182_().m_82520_(0, 0.2, 0), 1.2, 14, 0.05);
            }
        }
        // The bell rises in pitch as the rounds go on.
        float bell = (float) java.lang.Math.min(2.0, 0.6 + round * 0.06);
        // Bell pitch is 0.6 + 0.06 per round, capped at 2.0 from round 24; round 10 gives 1.2.
        for (ServerPlayer player : viewers()) {
            if (config.music) {
            sound(player, SoundEvents.f_12210_.m_203334_(), 0.9f, bell);
            }
            // Title line is the header without " : ", or a single space when there is no header.
            Component head = Component.m_237113_(header.isEmpty() ? " " : header.replace(" : ", ""))
                    .m_130944_(new ChatFormatting[] {colour, ChatFormatting.BOLD});
            // The title stays for the whole window.
            title(player, head, Component.m_237113_(order.text()).m_130944_(
                    new ChatFormatting[] {colour, ChatFormatting.BOLD}), 0, windowTicks, 5);
            if (config.music) {
            sound(player, SoundEvents.f_12216_.m_203334_(), 1f, 1.2f);
            }
        }
        // Logs the header, text and window in seconds, e.g. 60 ticks as 3.00.
        EvbenoEvents.LOGGER.info("[EvbenoEvents] jacques round {}: {}{} ({}s)",
                round, header, order.text(), String.format(Locale.ROOT, "%.2f", windowTicks / 20.0));
    }

    private void countdown() {
        // Runs on every ORDER tick with phaseTicks already decremented.
        double seconds = phaseTicks / 20.0;
        // Fraction of the window left: 30 of 60 ticks gives 0.5, which shows yellow because green
        // needs more than 0.5.
        float fill = Math.max(0f, Math.min(1f, phaseTicks / (float) windowTicks));
        bar.m_142711_(fill);
        bar.m_6451_(fill > 0.5f ? BossEvent.BossBarColor.GREEN
                : fill > 0.25f ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.RED);
        Component action = Component.m_237113_(String.format(Locale.ROOT, "%.1f s", seconds))
                .m_130940_(seconds < 1 ? ChatFormatting.RED : ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_("   " + alive.size() + " / " + starters)
                        .m_130940_(ChatFormatting.AQUA));
        // The hi-hat ticks faster and higher as time runs out.
        int every = seconds < 0.6 ? 2 : seconds < 1.2 ? 4 : seconds < 2.0 ? 6 : 10;
        // every is 10 ticks above 2 s left, then 6, then 4 below 1.2 s and 2 below 0.6 s; the
        // hi-hat plays on ticks that phaseTicks divides evenly.
        boolean hat = config.music && phaseTicks % every == 0;
        // Pitch rises from 0.6 with a full bar to 2.0 with an empty one.
        float pitch = 0.6f + 1.4f * (1f - fill);
        for (ServerPlayer player : viewers()) {
            // The remaining seconds and the alive/starters count are sent to every viewer each
            // tick.
            player.m_5661_(action, true);
            if (hat) {
                sound(player, SoundEvents.f_12215_.m_203334_(), 0.7f, pitch);
            }
        }
    }

    private void buzzer() {
        // A new list each round; reveal() reads it after the reveal delay.
        judged = new ArrayList<>();
        // Warm-up rounds judge players without eliminating anyone.
        boolean acted = round > config.warmup;
        for (UUID id : alive) {
            ServerPlayer player = player(id);
            if (player == null) {
                continue;
            }
            // Evaluated once at the buzzer, so anything done after it does not count.
            boolean done = order.obeyed(this, player);
            // "Jacques a dit": you had to do it. Nothing said: you must not, unless it was
            // already true when the order was given.
            boolean fail = says ? !done : done && !alreadyObeyed.contains(id);
            // A player who did not fail is left alone.
            if (!fail) {
                continue;
            }
            // During warm-up a failing player is told and stays in.
            if (!acted) {
                player.m_5661_(Component.m_237113_("Raté ! Échauffement, tu restes.")
                        .m_130940_(ChatFormatting.GOLD), true);
                continue;
            }
            judged.add(id);
        }
        // Each judged player gets this one reason in their elimination title.
        judgedReason = says ? "il fallait obéir : " + order.text()
                : "Jacques n'avait rien demandé !";
        for (ServerPlayer player : viewers()) {
            if (config.music) {
                sound(player, SoundEvents.f_12209_.m_203334_(), 1f, 0.6f);
                sound(player, SoundEvents.f_12208_.m_203334_(), 1f, 0.5f);
            }
            player.m_5661_(Component.m_237113_("STOP !").m_130944_(
                    new ChatFormatting[] {ChatFormatting.RED, ChatFormatting.BOLD}), true);
        }
        // White, empty bar during the reveal delay.
        bar.m_6451_(BossEvent.BossBarColor.WHITE);
        bar.m_142711_(0f);
        phase = Phase.REVEAL;
        // Reveal delay in ticks, at least 1.
        phaseTicks = Math.max(1, ticks(config.revealDelay));
    }

    private void reveal() {
        // Re-checked against alive, because players can leave or fall into a hole between the
        // buzzer and the reveal.
        List<UUID> going = new ArrayList<>();
        for (UUID id : judged) {
            if (alive.contains(id)) {
                going.add(id);
            }
        }
        // Computed before the everyone-failed rule below, so a round where all failed is not
        // clean.
        boolean clean = going.isEmpty() && round > config.warmup && starters > 1;
        // Safety: if everybody still standing failed, nobody goes home.
        if (starters > 1 && !going.isEmpty() && going.size() == alive.size()) {
            // Everyone still standing failed: they are told so and the elimination list is
            // emptied.
            for (ServerPlayer player : viewers()) {
                player.m_213846_(ChatLine.info().text("Personne n'a réussi, tout le monde reste en jeu.").build());
            }
            going.clear();
        }
        // Only the first four eliminations of a round get a lightning bolt.
        int lightning = 0;
        List<String> gone = new ArrayList<>();
        for (UUID id : going) {
            // Each call moves the player from alive to out and sends them to the stand.
            eliminate(id, judgedReason, lightning++ < 4);
            gone.add(names.getOrDefault(id, "?"));
        }
        if (!gone.isEmpty()) {
            // Broadcast to everybody, the eliminated included.
            Component line = Component.m_237113_("Éliminés : " + String.join(", ", gone))
                    .m_130940_(ChatFormatting.RED);
            for (ServerPlayer player : viewers()) {
                player.m_213846_(line);
            }
        }
        // Clean rounds get a green "Sans faute" prefix; otherwise only the survivor count is
        // shown.
        Component seen = clean
                ? Component.m_237113_("Sans faute ! ").m_130944_(new ChatFormatting[] {ChatFormatting.GREEN, ChatFormatting.BOLD})
                        .m_7220_(Component.m_237113_(alive.size() + " survivants").m_130940_(ChatFormatting.AQUA))
                : Component.m_237113_(alive.size() + (alive.size() > 1 ? " survivants" : " survivant"))
                        .m_130940_(ChatFormatting.AQUA);
        for (ServerPlayer player : viewers()) {
            player.m_5661_(seen, true);
        }
        // Particles over the survivors, and a chime after a clean round.
        for (UUID id : alive) {
            ServerPlayer player = player(id);
            if (player != null) {
                level.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 1.2,
                        player.m_20189_(), 6, 0.3, 0.4, 0.3, 0.0);
                if (clean && config.music) {
                    sound(player, SoundEvents.f_12211_.m_203334_(), 0.8f, 1.5f);
                }
            }
        }
        // Ends the game before any floor change when one or zero players remain in a multiplayer
        // game.
        checkEnd();
        if (finished) {
            return;
        }
        // Every `shuffleEvery` rounds, deal a fresh floor and repaint it row by row during the pause.
        if (config.shuffleFloor && round % config.shuffleEvery == 0) {
            // A new layout is dealt but not painted; wave = 0 lets drumroll() paint it row by row.
            arena.deal(null);
            wave = 0;
        }
        // The floor sinks: part of the arena is marked and turns to magma next round.
        if (config.sinkFloor && round + 1 >= config.sinkFrom) {
            // Marks tiles one round ahead: with sinkFrom 5 they are marked at the reveal of round
            // 4 and sink when round 5 starts.
            doomed = arena.doom(config.sinkShare, config.sinkKeep);
            if (doomed > 0) {
                // The marked tiles are painted so players see them during the pause.
                arena.paintDoomed(level);
                Component line = ChatLine.info().text("Le sol se dérobe : ").key(doomed + " cases")
                        .text(" de moins. Quitte le magma !").build();
                for (ServerPlayer player : viewers()) {
                    player.m_213846_(line);
                }
            }
        }
        // Sudden death and the final duel are each announced once per game; players just
        // eliminated do not get the title.
        boolean sudden = config.suddenDeath > 0 && starters > config.suddenDeath
                && alive.size() <= config.suddenDeath;
        // The pause leads into nextRound() when it runs out.
        phase = Phase.PAUSE;
        // Sudden death shortens the pause to 20 ticks.
        phaseTicks = sudden ? 20 : ticks(config.pauseBetween);
        // Players eliminated this round do not get the title but still hear the sound.
        Set<UUID> fresh = new HashSet<>(going);
        // The first sudden-death reveal sets the pause to SHOW_TICKS so the title can be read.
        if (sudden && !suddenShown) {
            suddenShown = true;
            phaseTicks = SHOW_TICKS;
            announce(fresh, Component.m_237113_("MORT SUBITE").m_130944_(
                            new ChatFormatting[] {ChatFormatting.DARK_RED, ChatFormatting.BOLD}),
                    Component.m_237113_("plus que " + alive.size() + ", les ordres s'accélèrent")
                            .m_130940_(ChatFormatting.RED),
                    SoundEvents.f_11894_, 0.6f, 0.8f);
            // A column of red light on every standing player.
            for (UUID id : alive) {
                ServerPlayer player = player(id);
                if (player != null) {
                    JacquesShow.column(level, JacquesShow.RED, player.m_20182_(), 2.5, 10);
                }
            }
        } else if (alive.size() == 2 && starters > 2 && !duelShown) {
            duelShown = true;
            // Lengthens the pause to SHOW_TICKS if it was shorter, without shortening it.
            phaseTicks = Math.max(phaseTicks, SHOW_TICKS);
            List<String> faces = new ArrayList<>();
            for (UUID id : alive) {
                faces.add(names.getOrDefault(id, "?"));
            }
            announce(fresh, Component.m_237113_("DUEL FINAL").m_130944_(
                            new ChatFormatting[] {ChatFormatting.GOLD, ChatFormatting.BOLD}),
                    Component.m_237113_(faces.get(0) + "  contre  " + faces.get(1))
                            .m_130940_(ChatFormatting.YELLOW),
                    SoundEvents.f_12355_.m_203334_(), 0.7f, 1f);
        }
        // Final pause length, at least 1 because drumroll() divides by it.
        pauseTicks = Math.max(1, phaseTicks);
        // Rows per tick are sized so the repaint ends early: a 20-tick pause divides by min(12,
        // 17) = 12, while a 5-tick pause divides by 2.
        if (wave >= 0) {
            // Spread the repaint over the pause, over at most 12 ticks.
            waveStep = (int) Math.ceil((double) JacquesArena.TILES / Math.max(1, Math.min(12, phaseTicks - 3)));
        }
        // Purple once sudden death has been announced in this game, blue otherwise.
        bar.m_6451_(suddenShown ? BossEvent.BossBarColor.PURPLE : BossEvent.BossBarColor.BLUE);
        // Labels the bar with the round about to start; drumroll() fills it.
        bar.m_6456_(Component.m_237113_("Manche " + (round + 1)).m_130944_(
                new ChatFormatting[] {ChatFormatting.WHITE, ChatFormatting.BOLD}));
        bar.m_142711_(0f);
    }

    /** Minimum pause length when an announcement is shown. */
    private static final int SHOW_TICKS = 50;

    /** Shows a title to everyone but the players in `fresh`, and plays a sound for all. */
    private void announce(Set<UUID> fresh, Component head, Component sub, SoundEvent hit,
            float volume, float pitch) {
        // Goes to every viewer, so spectators see the announcement too.
        for (ServerPlayer player : viewers()) {
            if (!fresh.contains(player.m_20148_())) {
                title(player, head, sub, 5, 35, 10);
            }
            sound(player, hit, volume, pitch);
        }
    }

    /** The pause: repaints the floor wave and plays a drumroll that speeds up. */
    private void drumroll() {
        // Paints waveStep rows per tick, stopping at the last row.
        if (wave >= 0) {
            for (int step = 0; step < waveStep && wave < JacquesArena.TILES; step++) {
                arena.paintRow(level, wave++);
            }
            // Lifts players after each batch, so nobody is left inside a newly painted block.
            liftPlayers();
            if (wave >= JacquesArena.TILES) {
                wave = -1;
            }
        }
        // Fills from 0 toward 1 as the pause runs out.
        bar.m_142711_(Math.max(0f, Math.min(1f, 1f - phaseTicks / (float) pauseTicks)));
        // Beats every 4 ticks, then every 2 in the last 8 ticks.
        int every = phaseTicks <= 8 ? 2 : 4;
        if (config.music && phaseTicks % every == 0) {
            // Pitch climbs from 0.8 toward 1.6 across the pause.
            float pitch = 0.8f + 0.8f * (1f - phaseTicks / (float) pauseTicks);
            for (ServerPlayer player : viewers()) {
                sound(player, SoundEvents.f_12217_.m_203334_(), 0.45f, pitch);
            }
        }
    }

    /** The opening count-in: 3, 2, 1 over the last three seconds. */
    private void countIn() {
        // Acts only at phaseTicks 60, 40 and 20, giving beats 3, 2 and 1; at 0 the phase has
        // already ended.
        if (phaseTicks > COUNT_IN || phaseTicks % 20 != 0) {
            return;
        }
        int beat = phaseTicks / 20;
        ChatFormatting colour = beat == 3 ? ChatFormatting.GREEN
                : beat == 2 ? ChatFormatting.YELLOW : ChatFormatting.RED;
        bar.m_6456_(Component.m_237113_("Ça commence dans " + beat).m_130944_(
                new ChatFormatting[] {colour, ChatFormatting.BOLD}));
        // Bar drops a third per beat; pitch goes 0.7, 0.95, 1.2.
        bar.m_142711_(beat / 3f);
        for (ServerPlayer player : viewers()) {
            title(player, Component.m_237113_(String.valueOf(beat)).m_130944_(
                    new ChatFormatting[] {colour, ChatFormatting.BOLD}),
                    Component.m_237113_("prêts ?").m_130940_(ChatFormatting.GRAY), 0, 18, 2);
            if (config.music) {
            sound(player, SoundEvents.f_12216_.m_203334_(), 1f, 0.7f + (3 - beat) * 0.25f);
            }
        }
    }

    /** Fireworks and rings over up to four winners while the results are shown. */
    private void celebrate() {
        // Nothing runs when the counter is spent or no level is set.
        if (celebrate <= 0 || level == null) {
            return;
        }
        celebrate--;
        // Counts celebrated players; this local shadows the field of the same name.
        int winners = 0;
        for (UUID id : alive) {
            ServerPlayer player = player(id);
            if (player == null || player.m_9236_() != level) {
                continue;
            }
            // Stops after four players in the level, so larger ties get effects for only four.
            if (++winners > 4) {
                break;
            }
            // A firework every 8 ticks and a ring every 4 ticks per celebrated player.
            if (celebrate % 8 == 0) {
                JacquesShow.firework(level, random, player.m_20182_());
            }
            if (celebrate % 4 == 0) {
                JacquesShow.ring(level, ParticleTypes.f_123767_,
                        player.m_20182_().m_82520_(0, 0.3, 0), 1.5, 16, 0.3);
            }
        }
    }

    /**
     * Default form, with the lightning bolt.
     */
    private void eliminate(UUID id, String reason) {
        eliminate(id, reason, true);
    }

    private void eliminate(UUID id, String reason, boolean lightning) {
        // Returns at once for a player no longer alive, so a second call does nothing.
        if (!alive.remove(id)) {
            return;
        }
        // Recorded as out even when offline; the effects below need an online player.
        out.add(id);
        ServerPlayer player = player(id);
        if (player == null) {
            return;
        }
        Vec3 at = player.m_20182_();
        // The bolt is optional so a mass elimination can cap the number of bolts.
        if (lightning) {
            JacquesShow.bolt(level, at);
        }
        level.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123815_, at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                40, 0.4, 0.6, 0.4, 0.2);
        JacquesShow.column(level, JacquesShow.RED, at, 3.0, 12);
        JacquesShow.ring(level, ParticleTypes.f_123762_, at.m_82520_(0, 0.2, 0), 1.5, 18, 0.08);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.7f, 1.2f);
        title(player, Component.m_237113_("ÉLIMINÉ").m_130944_(
                new ChatFormatting[] {ChatFormatting.RED, ChatFormatting.BOLD}),
                Component.m_237113_(reason).m_130940_(ChatFormatting.GRAY), 0, 40, 10);
        // Send the player to the stand to watch the rest of the game.
        Vec3 stand = JacquesArena.stand();
        // Adventure mode for the spectator.
        player.m_143403_(GameType.ADVENTURE);
        player.m_20260_(false);
        // Spread along x by -4 to +4 whole blocks around the stand.
        Vaults.move(player, level, stand.f_82479_ + random.nextInt(9) - 4.0, stand.f_82480_,
                stand.f_82481_, 0f, 20f);
        // 160-tick effect, the same one that hideFrom() and revive() pass to m_21195_.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 160, 0, false, false));
        // The message mentions voting pads only when votes are enabled.
        player.m_213846_(ChatLine.info().text(config.votes
                ? "Tu es éliminé. Monte sur un pad de la tribune pour voter le prochain ordre."
                : "Tu es éliminé. Regarde la suite depuis la tribune.").build());
    }

    /** The one rescue: a random eliminated player comes back onto the floor. */
    private void revive() {
        // Only eliminated players still in the game can be drawn: not one who left or logged out.
        List<ServerPlayer> still = viewers().stream().filter(p -> out.contains(p.m_20148_())).toList();
        // No eliminated player is online, so nobody is revived and revived stays false.
        if (still.isEmpty()) {
            return;
        }
        ServerPlayer player = still.get(random.nextInt(still.size()));
        UUID id = player.m_20148_();
        // Marked here, only once a candidate exists.
        revived = true;
        out.remove(id);
        alive.add(id);
        // Fresh Track; nextRound() calls give() right after, which snapshots its stats.
        tracks.put(id, new Track());
        List<Vec3> spots = arena.plainSpots();
        // The revived player always goes to the first plain spot.
        Vec3 spot = spots.get(0);
        Vaults.move(player, level, spot.f_82479_, spot.f_82480_, spot.f_82481_, 180f, 15f);
        player.m_21195_(MobEffects.f_19591_);
        String name = names.getOrDefault(id, "?");
        for (ServerPlayer viewer : viewers()) {
            title(viewer, Component.m_237113_("REPÊCHAGE").m_130944_(
                            new ChatFormatting[] {ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD}),
                    Component.m_237113_(name + " revient en jeu !")
                            .m_130940_(ChatFormatting.LIGHT_PURPLE), 5, 40, 10);
            viewer.m_213846_(ChatLine.info().key(name).text(" est repêché et revient sur le terrain !").build());
        }
    }

    /** Lifts players out of blocks painted into their feet, up to four blocks. */
    private void liftPlayers() {
        // Only alive, online players are lifted.
        for (UUID id : alive) {
            ServerPlayer player = player(id);
            if (player == null) {
                continue;
            }
            BlockPos feet = player.m_20183_();
            int rise = 0;
            // Climbs while the block at each height fails the m_83281_ check, up to four: two
            // filled blocks at the feet move the player up 2.
            while (rise < 4 && !level.m_8055_(feet.m_6630_(rise)).m_60812_(level, feet.m_6630_(rise)).m_83281_()) {
                rise++;
            }
            if (rise > 0) {
                Vaults.move(player, level, player.m_20185_(), feet.m_123342_() + rise, player.m_20189_(),
                        player.m_146908_(), player.m_146909_());
            }
        }
    }

    /** Players below the floor over a hole tile are eliminated. */
    private void checkHoles() {
        // Iterates over a copy because eliminate() removes from alive.
        for (UUID id : new ArrayList<>(alive)) {
            ServerPlayer player = player(id);
            if (player == null) {
                continue;
            }
            // Below y = 100.5 and over a HOLE tile counts as a fall; tile lookup uses the player's
            // block coordinates.
            if (player.m_20186_() < 100.5
                    && arena.kindAt(player.m_146903_(), player.m_146907_()) == JacquesArena.Kind.HOLE) {
                eliminate(id, "tombé dans un trou");
                Component line = Component.m_237113_(names.getOrDefault(id, "?") + " tombe dans un trou.")
                        .m_130940_(ChatFormatting.RED);
                for (ServerPlayer viewer : viewers()) {
                    viewer.m_213846_(line);
                }
                // Checked after each fall, so the loop stops as soon as the game ends.
                checkEnd();
                if (finished) {
                    return;
                }
            }
        }
    }

    // Tracking. ---------------------------------------------------------------------------

    private void track() {
        // Runs every played tick for alive players that have a Track.
        for (UUID id : alive) {
            ServerPlayer player = player(id);
            Track track = tracks.get(id);
            if (player == null || track == null) {
                continue;
            }
            boolean sneaking = player.m_6144_();
            // Rising edge only: holding sneak across many ticks counts once.
            if (sneaking && !track.sneaking) {
                track.sneaks++;
            }
            track.sneaking = sneaking;
            // Newest position at the back; the oldest is dropped past 24 entries.
            track.history.addLast(player.m_20182_());
            // Keep the last 24 positions.
            while (track.history.size() > 24) {
                track.history.removeFirst();
            }
        }
    }

    /** Deltas since the order was given: what the order's counts are measured against. */
    int[] counts(ServerPlayer player) {
        // No Track gives all zeros, which fails any positive STAT or EXACT count.
        Track track = tracks.get(player.m_20148_());
        if (track == null) {
            return new int[4];
        }
        // Stat totals minus the give() baseline, except sneaks, which are already counted since
        // give().
        return new int[] {stat(player, Stats.f_12988_.m_12902_(Stats.f_12926_)) - track.jump,
                track.sneaks,
                stat(player, Stats.f_12988_.m_12902_(Stats.f_12927_)) - track.drop,
                stat(player, Stats.f_12982_.m_12902_(Items.f_42436_)) - track.apple};
    }

    /**
     * Reads one stat total from the player's stat record.
     */
    private static int stat(ServerPlayer player, Stat<?> stat) {
        return player.m_8951_().m_13015_(stat);
    }

    private static boolean moved(JacquesGame game, ServerPlayer player) {
        // With no Track the player counts as still.
        Track track = game.tracks.get(player.m_20148_());
        if (track == null) {
            return false;
        }
        Vec3 now = player.m_20182_();
        // Compares against each of up to 24 recent positions, so slow drifting is caught once it
        // reaches half a block.
        for (Vec3 then : track.history) {
            double dx = now.f_82479_ - then.f_82479_;
            double dz = now.f_82481_ - then.f_82481_;
            // Half a block or more from any recent position.
            if (dx * dx + dz * dz >= 0.25) {
                return true;
            }
        }
        return false;
    }

    private static boolean inWater(JacquesGame game, ServerPlayer player) {
        // Checks the fluid at the player's block position against the tag.
        return player.m_9236_().m_6425_(player.m_20183_()).m_205070_(FluidTags.f_13131_);
    }

    /** Stands on two stacked wool blocks. */
    private static boolean climbed(JacquesGame game, ServerPlayer player) {
        // The block under the feet and the one below it must both be arena colour blocks.
        BlockPos feet = player.m_20183_();
        return isWool(player.m_9236_().m_8055_(feet.m_7495_()))
                && isWool(player.m_9236_().m_8055_(feet.m_6625_(2)));
    }

    private static boolean isWool(BlockState state) {
        // Any block appearing as a value in the arena colour map counts.
        return JacquesArena.COLOURS.containsValue(state.m_60734_());
    }

    /** Another alive player within two blocks. */
    private static boolean touching(JacquesGame game, ServerPlayer player) {
        // Scans alive players, excluding the player checked.
        for (UUID id : game.alive) {
            ServerPlayer other = game.player(id);
            if (other != null && other != player) {
                double range = other.m_20270_(player);
                // Distance must be between 0.1 and 2.0; a partner at 2.5 blocks fails.
                if (range >= 0.1 && range <= 2.0) {
                    return true;
                }
            }
        }
        return false;
    }

    // Tiles. ------------------------------------------------------------------------------

    /** Standing players sharing this tile, counting yourself. */
    int onTile(ServerPlayer player) {
        // Tile indexes from block x and z; a negative index means off the grid, giving 0 so seul
        // fails there.
        int ix = JacquesArena.index(player.m_146903_());
        int iz = JacquesArena.index(player.m_146907_());
        if (ix < 0 || iz < 0) {
            return 0;
        }
        int count = 0;
        // Counts every alive player on the same tile, the player included when alive.
        for (UUID id : alive) {
            ServerPlayer other = player(id);
            if (other != null && JacquesArena.index(other.m_146903_()) == ix
                    && JacquesArena.index(other.m_146907_()) == iz) {
                count++;
            }
        }
        return count;
    }

    /** The colour of the tile a player stands on. */
    String colourUnder(ServerPlayer player) {
        // Reads the block just under the feet and returns the first colour whose block matches, or
        // null off the colour tiles.
        BlockPos under = player.m_20183_().m_7495_();
        BlockState state = player.m_9236_().m_8055_(under);
        for (Map.Entry<String, Block> entry : JacquesArena.COLOURS.entrySet()) {
            if (state.m_60713_(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    // End. --------------------------------------------------------------------------------

    private void checkEnd() {
        // Does nothing once finished or before start().
        if (finished || phase == Phase.WAITING) {
            return;
        }
        // Multiplayer games end at one survivor or none; a solo game runs until its only player is
        // out.
        if (starters >= 2) {
            if (alive.size() <= 1) {
                finish(alive.size()); // last one standing
            }
        } else if (alive.isEmpty()) {
            finish(0);
        }
    }

    private void finishDraw() {
        // Timeout: every alive player shares the result.
        finish(alive.size());
    }

    /**
     * Marks the game over before any messages, so over() reports it from now on.
     */
    private void finish(int winningCount) {
        finished = true;
        winners = winningCount;
        phase = Phase.DONE;
        bar.m_142711_(1f);
        bar.m_6451_(BossEvent.BossBarColor.GREEN);
        // Survivor names in join order; this local shadows the names field.
        List<String> names = new ArrayList<>();
        for (UUID id : alive) {
            names.add(this.names.getOrDefault(id, "?"));
        }
        Component head;
        Component sub;
        // One survivor is the only case that records a win in the file.
        if (winningCount == 1) {
            head = Component.m_237113_("Victoire de " + names.get(0) + " !").m_130944_(
                    new ChatFormatting[] {ChatFormatting.GOLD, ChatFormatting.BOLD});
            sub = Component.m_237113_("dernier survivant de Jacques a dit").m_130940_(ChatFormatting.YELLOW);
            countWin(names.get(0));
        } else if (winningCount > 1) {
            head = Component.m_237113_("Égalité").m_130944_(
                    new ChatFormatting[] {ChatFormatting.GOLD, ChatFormatting.BOLD});
            sub = Component.m_237113_(String.join(", ", names)).m_130940_(ChatFormatting.YELLOW);
        } else {
            head = Component.m_237113_("Fin de partie").m_130944_(
                    new ChatFormatting[] {ChatFormatting.GOLD, ChatFormatting.BOLD});
            sub = Component.m_237113_("personne ne l'emporte").m_130940_(ChatFormatting.YELLOW);
        }
        bar.m_6456_(head);
        for (ServerPlayer player : viewers()) {
            title(player, head, sub, 5, 80, 20);
            // The same result goes to chat as plain text.
            player.m_213846_(ChatLine.info().text(head.getString() + " ").text(sub.getString() + ".").build());
            sound(player, SoundEvents.f_12496_, 0.8f, 1f);
        }
        // Celebration then lasts resultSeconds minus one second: 10 s gives 180 ticks.
        for (UUID id : alive) {
            ServerPlayer player = player(id);
            if (player != null) {
                level.m_8767_(ParticleTypes.f_123815_, player.m_20185_(),
                        player.m_20186_() + 1, player.m_20189_(), 80, 0.6, 1.0, 0.6, 0.25);
                JacquesShow.column(level, JacquesShow.GOLD, player.m_20182_(), 4.0, 16);
                if (winningCount == 1) {
                    sound(player, SoundEvents.f_12275_, 1f, 1f);
                }
            }
        }
        // Celebrate for the result screen, minus one second; nothing when nobody won.
        celebrate = winningCount > 0 ? Math.max(0, config.resultSeconds * 20 - 20) : 0;
        EvbenoEvents.LOGGER.info("[EvbenoEvents] jacques over after {} rounds, winners {}", round, names);
    }

    // Win counter. ------------------------------------------------------------------------

    /** Win counts per player name, saved to disk. */
    public static final class Wins {
        /**
         * Map from player name to win count, serialised to the JSON file.
         */
        public Map<String, Integer> wins = new LinkedHashMap<>();
    }

    private static final String FILE = "jacques-wins.json";

    private static void countWin(String name) {
        // Falls back to a new Wins when the file gives none.
        Wins wins = JsonFile.load(FILE, Wins.class, Wins::new);
        if (wins.wins == null) {
            wins.wins = new LinkedHashMap<>();
        }
        // Keyed by name, so the same player under another name gets a separate count.
        wins.wins.merge(name, 1, Integer::sum);
        // The whole map is rewritten after each win.
        JsonFile.save(FILE, wins);
    }

    // Plumbing. ---------------------------------------------------------------------------

    private ServerPlayer player(UUID id) {
        // Resolves by UUID through the level's server; null before the first level is set or when
        // the player is offline.
        return level == null ? null : level.m_7654_().m_6846_().m_11259_(id);
    }

    private List<ServerPlayer> viewers() {
        // Every online player in the minigame, eliminated spectators included.
        return MiniGames.online();
    }

    private static int ticks(double seconds) {
        // Rounds to the nearest tick: 0.33 s gives 7 ticks.
        return (int) java.lang.Math.round(seconds * 20.0);
    }

    private static void title(ServerPlayer player, Component title, Component subtitle,
            int in, int stay, int out) {
        // Timing is sent before the subtitle and title texts.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(in, stay, out));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
    }

    private static void sound(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        player.m_6330_(sound, SoundSource.MASTER, volume, pitch);
    }

    // Hooks. ------------------------------------------------------------------------------

    /** Imposes the next order (and whether Jacques said it). */
    public void force(String id, boolean said) {
        // Takes effect at the next nextRound(), which clears it; an unknown id still forces the
        // said flag.
        this.forcedId = id;
        this.forcedSays = said;
    }

    /** Would this player pass the current order? */
    public boolean obeys(ServerPlayer player) {
        // Evaluates the current order now, without the trap or already-obeyed rules used at the
        // buzzer.
        return order != null && order.obeyed(this, player);
    }

    public String orderId() {
        return order == null ? null : order.id();
    }

    public boolean said() {
        return says;
    }

    public String phaseName() {
        return phase.name();
    }

    public int round() {
        return round;
    }

    public boolean isAlive(UUID id) {
        return alive.contains(id);
    }

    public boolean isOut(UUID id) {
        return out.contains(id);
    }

    public net.minecraft.world.phys.Vec3 spotOf(String colour) {
        return arena.spotOf(colour);
    }

    public List<String> colours() {
        return arena.colours();
    }

    /** All the order ids. */
    public List<String> orderIds() {
        // Fixed ids first, then the current arena's colour ids.
        List<String> ids = new ArrayList<>();
        FIXED.forEach(order -> ids.add(order.id()));
        colourOrders().forEach(order -> ids.add(order.id()));
        return ids;
    }

    /** The current window in seconds. */
    public double currentWindow() {
        // Computed from the current round and alive count, so it changes as players are
        // eliminated.
        return window();
    }
}
