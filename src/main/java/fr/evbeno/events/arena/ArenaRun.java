/*
 * Runs one arena run as a per-tick state machine over Phase. start forces the slot's chunks and
 * builds the pen. tick, called once per server tick, then moves from TELEPORT to INTRO, then
 * WAVE_PREP, an optional BOSS_INTRO, and FIGHT, looping through INTERMISSION until the last wave,
 * and ends in VICTORY or DEFEAT. finish then sets DONE. The sets alive, gone and mobs are the
 * shared state: alive feeds wipe detection and target choice, gone marks participants dropped for
 * good, and mobs holds every tracked spawn, so an empty set ends a wave. Spawns get health and
 * damage modifiers scaled by effective level and party size, and a win is recorded in
 * ArenaSavedData by credit.
 */
package fr.evbeno.events.arena;

import fr.evbeno.events.arena.config.ArenaConfig;
import fr.evbeno.events.arena.data.ArenaSavedData;
import fr.evbeno.events.arena.net.Cinematic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One run of one arena for one party. Every boss/summoned mob
 * carries {@link #MOB_TAG} and is despawned on run end.
 */
public final class ArenaRun {

    /**
     * Fixed ids for the health and damage scaling modifiers; modify passes the same id to the call
     * made before adding and to the new modifier, so each scaling modifier is filed under a known
     * id.
     */
    private static final UUID HEALTH_ID = UUID.fromString("5f0b7a52-3c1e-4a8e-9d55-1c0a6a1f7a01");
    private static final UUID DAMAGE_ID = UUID.fromString("5f0b7a52-3c1e-4a8e-9d55-1c0a6a1f7a02");
    /**
     * Put on every spawn before it enters the world; fight checks it to spot arena mobs that
     * target each other.
     */
    public static final String MOB_TAG = "recraftarenas_mob";

    /**
     * TELEPORT_TICKS (120), INTRO_TICKS and BOSS_INTRO_TICKS each size both a phase wait in tick
     * and the matching cinematic, so the camera path and the phase end together; DEATH_TICKS,
     * (int) 90.0 = 90, sizes only the death cinematic.
     */
    private static final int TELEPORT_TICKS = 6 * 20;
    private static final int DEATH_TICKS = (int) (4.5 * 20);
    private static final int INTRO_TICKS = 150;       // the opening orbit shot
    private static final int WAVE_PREP_TICKS = 40;
    private static final int BOSS_INTRO_TICKS = 100;  // boss reveal shot
    private static final int END_TICKS = 100;         // victory/defeat auto-leave after 5 s
    /**
     * Counted in phaseTicks of a single FIGHT phase, so it restarts with each wave rather than
     * with the run.
     */
    private static final int GLOW_AFTER_TICKS = 900;  // 45 s: mobs start glowing

    /**
     * Declaration order matters: the guard at the end of tick selects WAVE_PREP through
     * INTERMISSION by ordinal range, so a constant inserted inside that span falls under the wipe
     * and timeout checks.
     */
    enum Phase {TELEPORT, INTRO, WAVE_PREP, BOSS_INTRO, FIGHT, INTERMISSION, VICTORY, DEFEAT, DONE}

    final int arena;
    final ArenaConfig.Theme theme;
    final ArenaConfig.Band band;
    final int level;
    /**
     * Offset by the theme; this, not level, drives mob count and scaling, while level + 1 is what
     * titles and clear records show.
     */
    final int effectiveLevel;
    final int slot;
    /**
     * Each slot gets its own pen 1000 blocks apart on x at z 0, e.g. slot 0 at x 1000 and slot 2
     * at x 3000; releaseSlots repeats this formula, so both must change together.
     */
    final BlockPos center;

    private final ServerLevel world;
    private final MinecraftServer server;
    private final ArenaConfig cfg = ArenaConfig.get();
    private final RandomSource random = RandomSource.m_216327_();

    /**
     * Fixed at construction; players who leave stay in this list and are filtered through gone
     * instead.
     */
    final List<UUID> participants;
    /**
     * Filled in teleportIn only with players online at that moment, and emptied by downs and
     * departures; empty during the fight phases means a wipe. Its insertion order is the candidate
     * order in randomAlive.
     */
    private final Set<UUID> alive = new LinkedHashSet<>();
    /**
     * Nothing ever removes from this set; once it holds every participant the run finishes.
     */
    private final Set<UUID> gone = new HashSet<>();
    /**
     * Only spawns the world accepted, boss included; fight prunes dead entries and treats an empty
     * set as a cleared wave.
     */
    private final Set<UUID> mobs = new HashSet<>();
    /**
     * Current boss or mini-boss, also present in mobs; cleared by fight once the entity is gone
     * and by clearMobs.
     */
    private UUID boss;
    private ServerBossEvent bossBar;
    private final ArenaAmbience ambience;

    private Phase phase = Phase.TELEPORT;
    /**
     * Reset only by setPhase and incremented before the switch in tick, so a phase's first tick
     * sees 1.
     */
    private int phaseTicks;
    /**
     * Counts every phase from the first tick; compared against the run time limit.
     */
    private int totalTicks;
    /**
     * 0 during TELEPORT and INTRO, then 1-based after the first nextWave.
     */
    private int wave;

    /**
     * Derives theme, band and effective level from the config and fixes the slot's center; nothing
     * is built or moved until start.
     */
    ArenaRun(MinecraftServer server, ServerLevel world, int arena, int level, int slot,
             List<UUID> participants) {
        this.server = server;
        this.world = world;
        this.arena = arena;
        this.theme = cfg.arena(arena);
        this.level = level;
        this.effectiveLevel = level + theme.levelOffset;
        this.band = theme.band(level);
        this.slot = slot;
        this.center = new BlockPos(1000 * (slot + 1), ArenaBuilder.FLOOR_Y, 0);
        // Copied, so later changes to the caller's list cannot change who belongs to the run.
        this.participants = List.copyOf(participants);
        this.ambience = new ArenaAmbience(world, center, this::participantsInArena);
    }

    boolean isDone() {
        return phase == Phase.DONE;
    }

    boolean involves(UUID id) {
        // A downed player who became a spectator is still involved; only departure through
        // onPlayerGone ends involvement.
        return participants.contains(id) && !gone.contains(id);
    }

    /** True during the phases in which the party is not in a fair fight. */
    boolean isProtected() {
        // WAVE_PREP, FIGHT and INTERMISSION are absent, so the party is exposed between waves as
        // well as during them; DONE is also unprotected.
        return phase == Phase.TELEPORT || phase == Phase.INTRO
            || phase == Phase.BOSS_INTRO || phase == Phase.VICTORY || phase == Phase.DEFEAT;
    }

    // ---- lifecycle ----------------------------------------------------------

    void start() {
        // Chunks are forced and the pen built before anyone moves, so the area exists when
        // teleportIn runs after TELEPORT_TICKS.
        forceChunks(true);
        ArenaBuilder.build(world, center, band.palette);
        // Only online participants get the sound, effect and cinematic; everyone stays where they
        // are until teleportIn.
        for (ServerPlayer p : online()) {
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12288_, SoundSource.PLAYERS, 0.6f, 1.2f);
            // Slow the party down while the teleport plays out
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, TELEPORT_TICKS, 4, false, false));
            teleportOutCinematic(p).send(p);
        }
    }

    void tick() {
        totalTicks++;
        phaseTicks++;
        // Runs first so players found in another dimension are marked gone before the phase logic
        // and the wipe check read alive.
        checkPresence();
        // No ambience while the party is still home in TELEPORT or after DONE.
        if (phase != Phase.TELEPORT && phase != Phase.DONE) {
            ambience.tick();
        }

        switch (phase) {
            case TELEPORT -> {
                for (ServerPlayer p : online()) {
                    // Density grows with time: n = 6 + phaseTicks / 4, so at tick 60 n is 21 and 7
                    // sparks are sent. The ring radius below shrinks from about 2.0 to 2.0 - 120 *
                    // 0.012 = 0.56 by the last tick.
                    int n = 6 + phaseTicks / 4;
                    ServerLevel l = (ServerLevel) p.m_9236_();
                    l.m_8767_(ArenaParticles.SPARK, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                        n / 3, 0.7, 1.0, 0.7, 0.01);
                    // Converging rune ring around the rising column
                    double rad = 2.0 - phaseTicks * 0.012;
                    // Three particles per tick, 120 degrees apart, rotating 0.12 radians and
                    // rising 0.015 blocks each tick.
                    for (int s = 0; s < 3; s++) {
                        double a = phaseTicks * 0.12 + s * Math.PI * 2 / 3;
                        l.m_8767_(ArenaParticles.RUNE,
                            p.m_20185_() + Math.cos(a) * rad, p.m_20186_() + 0.2 + phaseTicks * 0.015,
                            p.m_20189_() + Math.sin(a) * rad, 1, 0, 0, 0, 0);
                    }
                    // Risers with a climbing pitch
                    if (phaseTicks % 30 == 0) {
                        // Pitch 0.6 + phaseTicks / 120 steps through 0.85, 1.1, 1.35 and 1.6 at
                        // ticks 30, 60, 90 and 120.
                        l.m_5594_(null, p.m_20183_(), SoundEvents.f_11737_, SoundSource.PLAYERS,
                            1.0f, 0.6f + phaseTicks / 120f);
                    }
                    if (phaseTicks == 95) {
                        l.m_5594_(null, p.m_20183_(), SoundEvents.f_12287_, SoundSource.PLAYERS, 0.35f, 1.4f);
                    }
                }
                // On tick 120 the effects above still play at home first, then teleportIn moves
                // the party and switches to INTRO.
                if (phaseTicks >= TELEPORT_TICKS) teleportIn();
            }
            case INTRO -> {
                // INTRO waits exactly as long as the intro cinematic before announcing the first
                // wave.
                if (phaseTicks >= INTRO_TICKS) nextWave();
            }
            case WAVE_PREP -> {
                if (phaseTicks >= WAVE_PREP_TICKS) beginWave();
            }
            case BOSS_INTRO -> {
                if (phaseTicks >= BOSS_INTRO_TICKS) releaseBoss();
            }
            case FIGHT -> fight();
            case INTERMISSION -> {
                if (phaseTicks >= cfg.intermissionTicks) nextWave();
            }
            case VICTORY, DEFEAT -> {
                // Victory or defeat is taken from the phase, with no refund; finish sets DONE
                // itself.
                if (phaseTicks >= END_TICKS) finish(phase == Phase.VICTORY, false);
            }
            default -> { }
        }

        // Global fight guards: a wipe or the hard timeout ends the run
        if (phase.ordinal() >= Phase.WAVE_PREP.ordinal() && phase.ordinal() <= Phase.INTERMISSION.ordinal()) {
            // Checked after the switch, for WAVE_PREP, BOSS_INTRO, FIGHT and INTERMISSION only.
            // The limit counts totalTicks from the very first tick, teleport and intro included,
            // e.g. a 600 s limit ends the run after tick 12000.
            if (alive.isEmpty()) {
                defeat(Msg.text("run.wiped"));
            } else if (totalTicks > cfg.runTimeLimitSeconds * 20) {
                defeat(Msg.text("run.timeout"));
            }
        }
    }

    // ---- phases -------------------------------------------------------------

    private void teleportIn() {
        // Return points are written before the teleport, from each player's home dimension,
        // position, rotation and game mode; checkPresence later restores the game mode from them.
        ArenaSavedData data = ArenaSavedData.get(server);
        List<ServerPlayer> players = online();
        // Index i picks each player's mark in playerSpawn; participants offline at this moment are
        // skipped and never join alive.
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer p = players.get(i);
            data.player(p.m_20148_()).returnPoint = new ArenaSavedData.ReturnPoint(
                p.m_9236_().m_46472_().m_135782_().toString(),
                p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_(),
                p.f_8941_.m_9290_().m_46392_());
            Vec3 spawn = playerSpawn(i, players.size());
            // Each player is turned to face the pen center from their mark.
            float yaw = yawTowards(spawn, Vec3.m_82539_(center));
            p.m_8999_(world, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, yaw, 0);
            p.m_143403_(GameType.ADVENTURE);
            p.m_21195_(MobEffects.f_19597_);
            alive.add(p.m_20148_());
        }
        // Saved data is marked dirty once, after all return points are written.
        data.m_77762_();
        world.m_5594_(null, center, SoundEvents.f_11852_, SoundSource.PLAYERS, 1f, 0.6f);
        ambience.arrival();
        for (ServerPlayer p : players) introCinematic(p).send(p);
        // With "cinematics": false there is no camera to title after — send it now
        if (!cfg.cinematics) {
            // With cinematics on, the intro cinematic carries this title instead.
            for (ServerPlayer p : players) {
                title(p, Msg.key(theme.name), Msg.text("run.level", level + 1, band.style));
            }
        }
        // INTRO starts only now, so its wait counts from the arrival.
        setPhase(Phase.INTRO);
    }

    /**
     * The only place wave changes; beginWave and releaseBoss recompute the boss flags from it.
     */
    private void nextWave() {
        wave++;
        // The last wave is always the boss wave, even if miniBossWave names it too. E.g. with 5
        // waves and miniBossWave 3, waves 1, 2 and 4 are regular, 3 is mini and 5 is boss.
        boolean bossWave = wave == cfg.wavesPerRun;
        boolean miniWave = wave == cfg.miniBossWave && !bossWave;
        Component sub = bossWave ? Msg.keyTr("wave.boss")
            : miniWave ? Msg.keyTr("wave.miniboss") : Component.m_237119_();
        for (ServerPlayer p : participantsInArena()) {
            title(p, Msg.text("wave.title", wave, cfg.wavesPerRun), sub);
        }
        world.m_5594_(null, center, SoundEvents.f_11880_, SoundSource.HOSTILE, 0.5f, 1.4f);
        ambience.waveStart(wave, bossWave);

        // Two seconds pass between the title and the spawn.
        setPhase(Phase.WAVE_PREP);
    }

    private void beginWave() {
        boolean bossWave = wave == cfg.wavesPerRun;
        boolean miniWave = wave == cfg.miniBossWave && !bossWave;
        // If no living boss comes back after the retries, the wave falls through to ordinary adds
        // below, and the fallback zombie guarantees at least one mob.
        if (bossWave || miniWave) {
            List<String> pool = bossWave ? band.bosses : band.miniBosses;
            // Bosses spawn 25 blocks toward negative z from the center and one block up;
            // releaseBoss reuses this mark.
            Vec3 pos = Vec3.m_82539_(center).m_82520_(0, 1, -25);
            // Rank 2 for the final boss and 1 for a mini-boss; any rank above 0 selects the party
            // boss health bonus and the larger spark plume in spawn.
            Entity e = spawnBoss(pool, pos, bossWave ? 2 : 1);
            if (e instanceof LivingEntity living) {
                boss = e.m_20148_();
                // releaseBoss calls the same method with false once the intro ends.
                if (e instanceof Mob mob) mob.m_21557_(true);
                ambience.bossArrival(e.m_20182_());
                // Red bar for the final boss, purple for a mini-boss; it goes only to players in
                // the arena now, and fight keeps its progress in step with health.
                bossBar = new ServerBossEvent(Msg.key(e.m_5446_()),
                    bossWave ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PURPLE,
                    BossEvent.BossBarOverlay.NOTCHED_10);
                for (ServerPlayer p : participantsInArena()) bossBar.m_6543_(p);
                SoundEvent sound = bossWave ? SoundEvents.f_12563_ : SoundEvents.f_12355_.m_203334_();
                world.m_5594_(null, center, sound, SoundSource.HOSTILE, bossWave ? 0.8f : 3.0f, 1.0f);
                Component role = bossWave ? Msg.text("wave.boss") : Msg.text("wave.miniboss");
                for (ServerPlayer p : participantsInArena()) {
                    bossCinematic(p, living, role).send(p);
                    if (!cfg.cinematics) {
                        title(p, Msg.key(e.m_5446_()), role);
                    }
                }
                // No adds yet; releaseBoss spawns them after the intro.
                setPhase(Phase.BOSS_INTRO);
                return;
            }
        }
        // Regular wave: the full waveSize with divisor 1.
        spawnAdds(1);
        setPhase(Phase.FIGHT);
    }

    private void releaseBoss() {
        // Looked up again by UUID because the entity may have been removed during the 100-tick
        // intro.
        Entity e = boss == null ? null : world.m_8791_(boss);
        if (e == null || e.m_213877_()) {
            // The boss vanished during its intro: spawn a replacement at the intro mark.
            ArenaEvents.LOGGER.warn("Arena boss vanished during its intro ({}), respawning",
                e == null ? "missing" : e.m_146911_());
            boolean bossWave = wave == cfg.wavesPerRun;
            Vec3 pos = Vec3.m_82539_(center).m_82520_(0, 1, -25);
            // Same pool, mark and rank as the first spawn; if every try fails, boss becomes null
            // and the fight goes on with adds alone.
            e = spawnBoss(bossWave ? band.bosses : band.miniBosses, pos, bossWave ? 2 : 1);
            boss = e == null ? null : e.m_20148_();
            // The bar keeps its color but takes the replacement's name.
            if (e != null && bossBar != null) bossBar.m_6456_(e.m_5446_());
        }
        // With no standing player in the arena, no target is set.
        if (e instanceof Mob mob) {
            mob.m_21557_(false);
            ServerPlayer target = randomAlive();
            if (target != null) mob.m_6710_(target);
        }
        // Fewer adds share a boss fight: waveSize / 3 on the boss wave and waveSize / 2 on a
        // mini-boss wave, e.g. 7 gives 2 and 3.
        spawnAdds(wave == cfg.wavesPerRun ? 3 : 2);
        setPhase(Phase.FIGHT);
    }

    private void fight() {
        // The checks below run on every 10th tick of FIGHT, twice a second.
        if (phaseTicks % 10 != 0) return;

        // Prune dead/removed summons; escaped ones are dragged back to the pen
        mobs.removeIf(id -> world.m_8791_(id) == null || world.m_8791_(id).m_213877_());
        // Leash radius in blocks, measured horizontally from the middle of the center block (hence
        // the 0.5 offsets). The vertical band runs from 3 below the center to 39 above it, and a
        // mob outside either is moved to a fresh mobSpawn point.
        double maxDist = 33;
        for (UUID id : mobs) {
            Entity e = world.m_8791_(id);
            if (e == null) continue;
            // Arena mobs that turned on each other are pointed back at the party
            if (e instanceof Mob mob && mob.m_5448_() != null
                && mob.m_5448_().m_19880_().contains(MOB_TAG)) {
                // Any tracked mob whose target carries MOB_TAG is pointed at a random standing
                // player.
                mob.m_6710_(randomAlive());
            }
            double dx = e.m_20185_() - center.m_123341_() - 0.5;
            double dz = e.m_20189_() - center.m_123343_() - 0.5;
            if (dx * dx + dz * dz > maxDist * maxDist
                    || e.m_20186_() < center.m_123342_() - 3
                    || e.m_20186_() > center.m_123342_() + 40 - 1) {
                Vec3 back = mobSpawn();
                e.m_6021_(back.f_82479_, back.f_82480_, back.f_82481_);
            }
            // After 45 s of one fight phase, every tracked living mob gets a 40-tick effect;
            // renewed every 10 ticks, it never lapses while the wave lasts.
            if (phaseTicks >= GLOW_AFTER_TICKS && e instanceof LivingEntity le) {
                le.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false));
            }
        }
        if (bossBar != null) {
            Entity b = boss == null ? null : world.m_8791_(boss);
            if (b instanceof LivingEntity le && !le.m_213877_()) {
                // Health fraction clamped to 0..1, e.g. 30 of 120 gives 0.25.
                bossBar.m_142711_(Mth.m_14036_(le.m_21223_() / le.m_21233_(), 0, 1));
            } else {
                // A dead or missing boss removes the bar and forgets the boss, while the adds
                // fight on.
                bossBar.m_7706_(); bossBar = null; boss = null;
            }
        }

        // Reached only after pruning, so the wave ends on the first check that finds no tracked
        // mob. The test uses >=, so any wave at or past the count wins.
        if (mobs.isEmpty()) {
            if (wave >= cfg.wavesPerRun) {
                victory();
            } else {
                for (ServerPlayer p : participantsInArena()) {
                    // Seconds are intermissionTicks / 20 in integer division, e.g. 250 ticks shows
                    // 12.
                    p.m_213846_(Msg.info("wave.cleared", wave, cfg.intermissionTicks / 20));
                }
                ambience.waveCleared();
                setPhase(Phase.INTERMISSION);
            }
        }
    }

    private void victory() {
        // Nothing is cleared here; finish clears the pen after END_TICKS.
        ambience.victory();
        for (ServerPlayer p : participantsInArena()) {
            title(p, Msg.keyTr("run.victory"), Msg.text("run.level", level + 1, band.style));
        }
        setPhase(Phase.VICTORY);
    }

    private void defeat(Component reason) {
        // Mobs go first, so nothing keeps fighting while the defeat titles play.
        clearMobs();
        ambience.defeat();
        for (ServerPlayer p : participantsInArena()) {
            title(p, Msg.keyTr("run.defeat"), reason);
        }
        setPhase(Phase.DEFEAT);
    }

    // ---- teardown -----------------------------------------------------------

    /**
     * Tears the run down: removes all arena mobs, sends the party home and
     * grants clear progress on a win.
     */
    void finish(boolean victory, boolean refund) {
        // Repeat calls after DONE do nothing, so onPlayerGone and the end phases cannot tear down
        // twice.
        if (phase == Phase.DONE) return;
        clearMobs();
        ambience.stopMusic(online());
        ArenaSavedData data = ArenaSavedData.get(server);
        for (UUID id : participants) {
            // Refunds reach every participant, including those already gone, before the gone and
            // offline checks skip the rest.
            if (refund) data.refundAttempt(id);
            if (gone.contains(id)) continue;
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null) continue;
            // A player still in the teleport phase never left home
            if (phase != Phase.TELEPORT) ArenaManager.sendHome(p);
            // Credit goes only to participants still in the run and online now.
            if (victory) credit(p, data);
        }
        // Chunk tickets are dropped last, after mobs are removed and players moved out.
        forceChunks(false);
        phase = Phase.DONE;
    }

    private void credit(ServerPlayer p, ArenaSavedData data) {
        ArenaSavedData.PlayerRecord r = data.player(p.m_20148_());
        // Read before clears changes, so the unlock message below fires only when this clear flips
        // the next arena from locked to unlocked; arenas 2 and above have no next arena to check.
        boolean wasLocked = arena < 2 && !data.isUnlocked(p.m_20148_(), arena + 1);
        // Keeps the best 1-based level: clearing level index 2 stores 3 unless a higher value is
        // already there.
        r.clears[arena] = Math.max(r.clears[arena], level + 1);
        data.m_77762_();
        Rewards.give(p, theme, level);
        // The message gets clears + 1, e.g. 4 after a record of 3.
        p.m_213846_(Msg.info("run.progress", theme.name, r.clears[arena] + 1));
        if (wasLocked && data.isUnlocked(p.m_20148_(), arena + 1)) {
            p.m_213846_(Msg.info("run.unlocked", cfg.arena(arena + 1).name));
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1f, 0.8f);
        }
    }

    // ---- death & disconnect -------------------------------------------------

    void onPlayerDown(ServerPlayer p) {
        // The player leaves alive but is not marked gone, so they stay involved, still receive
        // arena titles, and finish sends them home with the rest.
        alive.remove(p.m_20148_());
        p.m_21153_(p.m_21233_());
        p.m_21219_();
        p.m_20095_();
        p.m_143403_(GameType.SPECTATOR);

        // The cinematic starts at the eye position at the moment of the down and ends at the point
        // 8 blocks above the center where the player is moved.
        Vec3 fall = p.m_146892_();
        Vec3 view = Vec3.m_82539_(center).m_82520_(0, 8, 0);
        deathCinematic(fall, view).send(p);
        world.m_8767_(ArenaParticles.WISP, fall.f_82479_, fall.f_82480_ - 1, fall.f_82481_, 25, 0.4, 0.6, 0.4, 0.02);
        world.m_5594_(null, BlockPos.m_274446_(fall), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.4f, 1.6f);

        // The cinematic flies FROM the body; the player then materializes
        // high above the pen center.
        p.m_8999_(world, view.f_82479_, view.f_82480_, view.f_82481_, p.m_146908_(), 60);
        for (ServerPlayer other : participantsInArena()) {
            // Compared by identity, so the downed player is not told about themselves.
            if (other != p) other.m_213846_(Msg.info("run.down_other", p.m_5446_()));
        }
    }

    void onPlayerGone(UUID id) {
        // A departed player also loses the boss bar if still online.
        gone.add(id);
        alive.remove(id);
        if (bossBar != null) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) bossBar.m_6539_(p);
        }
        // When the last participant leaves, the run ends as a loss without refund.
        if (gone.containsAll(participants)) finish(false, false);
    }

    /** Detects online participants who ended up in another dimension without leaving the run. */
    private void checkPresence() {
        // Skipped during TELEPORT because the party is still in its home dimensions then.
        if (phase == Phase.TELEPORT) return;
        for (UUID id : participants) {
            if (gone.contains(id)) continue;
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // Offline participants are skipped; only online ones in a level other than the arena
            // are handled.
            if (p == null || p.m_9236_() == world) continue;
            // They are in another dimension right now: restore their game mode
            ArenaSavedData.PlayerRecord r = ArenaSavedData.get(server).player(id);
            // The return point is consumed here, so the saved game mode is applied once and the
            // record is marked dirty.
            if (r.returnPoint != null) {
                p.m_143403_(GameType.m_46393_(r.returnPoint.gameMode()));
                r.returnPoint = null;
                ArenaSavedData.get(server).m_77762_();
            }
            // Marking the player gone may finish the run if nobody else remains.
            onPlayerGone(id);
        }
    }

    // ---- spawning -----------------------------------------------------------

    private List<ServerPlayer> online() {
        // Online participants not marked gone, in participants order, wherever they stand.
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID id : participants) {
            if (gone.contains(id)) continue;
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) out.add(p);
        }
        return out;
    }

    private List<ServerPlayer> participantsInArena() {
        List<ServerPlayer> out = online();
        // Narrowed to players in the arena level; titles, boss bars and messages use this list.
        out.removeIf(p -> p.m_9236_() != world);
        return out;
    }

    /**
     * Uniform pick among alive players who are online and in the arena level; null when none
     * qualify.
     */
    private ServerPlayer randomAlive() {
        List<ServerPlayer> list = new ArrayList<>();
        for (UUID id : alive) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null && p.m_9236_() == world) list.add(p);
        }
        return list.isEmpty() ? null : list.get(random.m_188503_(list.size()));
    }

    private int waveSize() {
        // Base, plus scaled level, plus one per wave after the first, then capped: base 4,
        // effective level 3, mobsPerLevel 0.5 and wave 2 give 4 + 1 + 1 = 6.
        int size = cfg.baseMobsPerWave + (int) (effectiveLevel * cfg.mobsPerLevel) + (wave - 1);
        return Math.min(cfg.maxMobsPerWave, size);
    }

    private void spawnAdds(int divisor) {
        // Divisor 1 always spawns at least one mob; larger divisors may spawn none, e.g. waveSize
        // 2 with divisor 3.
        int count = Math.max(divisor == 1 ? 1 : 0, waveSize() / divisor);
        for (int i = 0; i < count; i++) spawn(pick(band.mobs), mobSpawn(), 0);
        // Never strand a wave: an empty roster would clear it instantly
        if (mobs.isEmpty() && boss == null) spawn("minecraft:zombie", mobSpawn(), 0);
    }

    private Entity spawnBoss(List<String> pool, Vec3 pos, int rank) {
        // Validated ids make this unlikely, but a rejected spawn must never
        // leave the round without its boss.
        for (int i = 0; i < 3; i++) {
            // Each attempt picks afresh from the pool, up to three times; null means every attempt
            // failed.
            Entity e = spawn(pick(pool), pos, rank);
            if (e != null) return e;
        }
        return null;
    }

    private Entity spawn(String id, Vec3 pos, int rank) {
        EntityType<?> type = EntityType.m_20632_(id).orElse(null);
        // Unknown ids return null, and entities that are not living are discarded before reaching
        // the world.
        if (type == null) return null;
        Entity e = type.m_20615_(world);
        if (!(e instanceof LivingEntity living)) {
            if (e != null) e.m_146870_();
            return null;
        }
        // Random yaw in 0..360 degrees.
        e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, random.m_188501_() * 360f, 0);
        if (e instanceof Mob mob) {
            // Living entities that are not mobs skip this step.
            mob.m_6518_(world, world.m_6436_(BlockPos.m_274446_(pos)), MobSpawnType.MOB_SUMMONED, null, null);
            // Keep the mob from despawning
            mob.m_21530_();
        }
        // Scale to level and party size, then heal to the new maximum
        double hp = 1 + cfg.healthPerLevel * effectiveLevel;
        // Health multiplier is 1 + healthPerLevel * effectiveLevel, times 1 + bonus per extra
        // player; bosses use partyBossHealthBonus, adds the sum of the two per-player values. E.g.
        // 0.1 at effective level 5 gives 1.5, and three players with a 0.5 boss bonus give 1.5 * 2
        // = 3.0, applied as a MULTIPLY_TOTAL of 2.0.
        int extra = participants.size() - 1;
        hp *= 1 + (rank > 0 ? cfg.partyBossHealthBonus
                            : cfg.healthPerExtraPlayer + cfg.waveHealthPerExtraPlayer) * extra;
        modify(living.m_21051_(Attributes.f_22276_), HEALTH_ID, hp - 1);
        // Damage takes an additive amount instead, damagePerLevel * effectiveLevel +
        // damagePerExtraPlayer * extra, also as MULTIPLY_TOTAL.
        modify(living.m_21051_(Attributes.f_22281_), DAMAGE_ID,
            cfg.damagePerLevel * effectiveLevel + cfg.damagePerExtraPlayer * extra);
        // Set to the new maximum only after both modifiers are in place.
        living.m_21153_(living.m_21233_());
        e.m_20049_(MOB_TAG);
        // Only track a spawn the world accepted and still holds
        if (world.m_8860_(e) && world.m_8791_(e.m_20148_()) != null) {
            mobs.add(e.m_20148_());
            // Adds get a target at once; bosses wait for releaseBoss.
            if (rank == 0 && e instanceof Mob mob) {
                ServerPlayer target = randomAlive();
                if (target != null) mob.m_6710_(target);
            }
            // Arrival rite: a rune flare at the feet, plus a bigger spark
            // plume for bosses.
            world.m_8767_(ArenaParticles.RUNE, pos.f_82479_, pos.f_82480_ + 0.1, pos.f_82481_,
                8, 0.6, 0.05, 0.6, 0);
            world.m_8767_(rank > 0 ? ArenaParticles.SPARK : ArenaParticles.WISP,
                pos.f_82479_, pos.f_82480_ + 0.6, pos.f_82481_,
                rank > 0 ? 40 : 12, 0.5, 0.8, 0.5, 0.03);
            return e;
        }
        ArenaEvents.LOGGER.warn("Arena mob {} was refused by the world", id);
        return null;
    }

    private static void modify(AttributeInstance attr, UUID id, double amount) {
        // A null attribute or a non-positive amount adds nothing, e.g. a solo run at effective
        // level 0 gives 0 for both.
        if (attr == null || amount <= 0) return;
        attr.m_22120_(id);
        // MULTIPLY_TOTAL scales the final value by 1 + amount.
        attr.m_22125_(new AttributeModifier(id, "recraftarenas_scaling", amount,
            AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private String pick(List<String> pool) {
        // Validate at pick time: modpack changes must degrade, not crash
        List<String> valid = new ArrayList<>();
        // Ids that do not parse or name no registered entity type are dropped; an empty or wholly
        // invalid pool falls back to a zombie.
        for (String id : pool) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            if (rl != null && EntityType.m_20632_(id).isPresent()) valid.add(id);
        }
        return valid.isEmpty() ? "minecraft:zombie" : valid.get(random.m_188503_(valid.size()));
    }

    private void clearMobs() {
        // 36 blocks sideways exceeds fight's 33-block leash; every non-player entity in the box is
        // removed, not only tagged ones.
        int r = 36;
        AABB box = new AABB(center).m_82377_(r, 40.0, r);
        for (Entity e : world.m_6249_((Entity) null, box,
                e -> !(e instanceof Player))) {
            e.m_146870_();
        }
        // Tracking and the bar are reset even if their entities were already gone.
        mobs.clear();
        if (bossBar != null) { bossBar.m_7706_(); bossBar = null; }
        boss = null;
    }

    // ---- geometry -----------------------------------------------------------

    /** Teleport marks on a small ring inside the pen. */
    private Vec3 playerSpawn(int index, int count) {
        // Evenly spaced on a 3-block ring whose middle lies 6 blocks toward positive z from the
        // center, starting at +90 degrees. E.g. two players get offsets (0, 1, 9) and (0, 1, 3);
        // max guards a zero count.
        double a = 2 * Math.PI * index / Math.max(1, count) + Math.PI / 2;
        return Vec3.m_82539_(center).m_82520_(Math.cos(a) * 3, 1, Math.sin(a) * 3 + 6);
    }

    /** A spot on a ring around the center, preferring one with two free blocks. */
    private Vec3 mobSpawn() {
        Vec3 pos = null;
        // Up to eight random tries at 9 to 27 blocks out; the first spot whose block and the one
        // above pass the check wins, else the last try is used. The loop runs at least once, so
        // the result is never null.
        for (int i = 0; i < 8; i++) {
            double a = random.m_188500_() * Math.PI * 2;
            double d = 9 + random.m_188500_() * 18;
            pos = Vec3.m_82539_(center).m_82520_(Math.cos(a) * d, 1, Math.sin(a) * d);
            BlockPos b = BlockPos.m_274446_(pos);
            if (world.m_8055_(b).m_60795_() && world.m_8055_(b.m_7494_()).m_60795_()) break;
        }
        return pos;
    }

    private static float yawTowards(Vec3 from, Vec3 to) {
        // atan2(dz, dx) in degrees minus 90 gives the game's yaw, where -180 faces negative z:
        // from (0, 0, 10) toward the origin this is -90 - 90 = -180.
        return (float) (Mth.m_14136_(to.f_82481_ - from.f_82481_, to.f_82479_ - from.f_82479_) * (float) (180 / Math.PI)) - 90;
    }

    // ---- plumbing -----------------------------------------------------------

    private void forceChunks(boolean force) {
        forceSlot(world, center, force);
    }

    private static void forceSlot(ServerLevel world, BlockPos center, boolean force) {
        // Covers every chunk within 50 blocks of the center on x and z: at x 1000 chunks 59..65,
        // at z 0 chunks -4..3 since >> floors, 56 chunks in all.
        int r = 50;
        for (int cx = (center.m_123341_() - r) >> 4; cx <= (center.m_123341_() + r) >> 4; cx++) {
            for (int cz = (center.m_123343_() - r) >> 4; cz <= (center.m_123343_() + r) >> 4; cz++) {
                world.m_8602_(cx, cz, force);
            }
        }
    }

    /** Drops the chunk tickets of every slot. */
    static void releaseSlots(ServerLevel world, int slots) {
        // Same center formula as the constructor, for slots 0 through slots - 1.
        for (int slot = 0; slot < slots; slot++) {
            forceSlot(world, new BlockPos(1000 * (slot + 1), ArenaBuilder.FLOOR_Y, 0), false);
        }
    }

    /**
     * Every phase change goes through here except finish, which sets DONE directly without
     * resetting phaseTicks.
     */
    private void setPhase(Phase next) {
        phase = next;
        phaseTicks = 0;
    }

    private static void title(ServerPlayer p, Component title, Component subtitle) {
        // Timing goes first: 10 ticks fade in, 50 stay, 15 fade out.
        p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 50, 15));
        p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
        p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
    }

    // ---- cinematics ---------------------------------------------------------

    /**
     * Camera lifts away from the party while they dematerialize, and the vortex
     * fades out over the final quarter. Built from where the player stands
     * <em>now</em>, so it matches the first particles the eye sees.
     */
    private static Cinematic teleportOutCinematic(ServerPlayer p) {
        Vec3 eye = p.m_146892_();
        Cinematic c = new Cinematic(TELEPORT_TICKS);
        // The fade begins at tick 90 of 120.
        c.fadeOutStart = TELEPORT_TICKS * 3 / 4;
        // Start out along the player's view, then swing sideways and climb,
        // always looking back down at the player.
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // base is the horizontal heading of the player's look; keys sit at -25, 0 and +25 degrees
        // from it.
        double base = Math.atan2(look.f_82481_, look.f_82479_);
        for (int i = 0; i <= 2; i++) {
            double a = base + Math.toRadians(-25 + i * 25);
            double rad = 4.0 - i * 0.6;
            // Keys at ticks 0, 60 and 120, with radius 4.0, 3.4 and 2.8 and height 0.4, 2.0 and
            // 3.6 above the eye, all aimed 0.3 below the eye.
            c.key(i * TELEPORT_TICKS / 2, eye.m_82520_(Math.cos(a) * rad, 0.4 + i * 1.6, Math.sin(a) * rad),
                eye.m_82520_(0, -0.3, 0));
        }
        return c;
    }

    /** Starts at the body and slowly pulls out up to the spectator view. */
    private static Cinematic deathCinematic(Vec3 fall, Vec3 view) {
        Cinematic c = new Cinematic(DEATH_TICKS);
        c.fadeIn = 15;
        c.title(Msg.keyTr("run.down"), Msg.text("run.down_sub"), 15);
        // Every shot but the last aims 1.2 below the eye point; the last looks from view toward a
        // spot 8 lower and 6 along positive z.
        Vec3 ground = fall.m_82520_(0, -1.2, 0);
        // Keys at ticks 0, 35, 65 and 90 climb from 0.6 to 10 blocks above the eye point before
        // the last reaches view.
        return c.key(0, fall.m_82520_(0.3, 0.6, 0.3), ground)
            .key(35, fall.m_82520_(2, 5, 2), ground)
            .key(65, fall.m_82520_(-3, 10, 4), ground)
            .key(DEATH_TICKS, view, view.m_82520_(0, -8, 6));
    }

    /** Orbit over the pen with descending height, landing on the player's own view. */
    private Cinematic introCinematic(ServerPlayer p) {
        Vec3 c0 = Vec3.m_82539_(center).m_82520_(0, 1, 0);
        int r = ArenaBuilder.RADIUS;
        Cinematic c = new Cinematic(INTRO_TICKS);
        c.fadeIn = 25;
        c.title(Msg.key(theme.name), Msg.text("run.level", level + 1, band.style), 20);
        Vec3 eye = p.m_146892_();
        // Keys at ticks 0, 50 and 100 swing around the pen at heights 18, 11 and 6 above center,
        // closing in with offsets r + 6, r - 2 and r - 6 on both axes, all aimed at the center.
        return c.key(0, c0.m_82520_(r + 6, 18, r + 6), c0)
            .key(50, c0.m_82520_(-(r - 2), 11, r - 2), c0)
            .key(100, c0.m_82520_(-(r - 6), 6, -(r - 6)), c0)
            .key(INTRO_TICKS, eye, eye.m_82549_(p.m_20154_()));
    }

    /**
     * Flies from the player's view up to the boss while it is held still,
     * swings past it and returns to the player.
     */
    private Cinematic bossCinematic(ServerPlayer p, LivingEntity boss, Component role) {
        Vec3 bossEye = boss.m_146892_();
        // Horizontal direction from the boss towards the pen center
        Vec3 toCenter = Vec3.m_82539_(center).m_82520_(0, bossEye.f_82480_ - center.m_123342_(), 0)
            .m_82546_(bossEye).m_82541_();
        // toCenter is a unit vector from the boss's eye toward the center at eye height, so the
        // camera stays level. The stand-off grows with m_20205_(): a value of 0.6 gives 3 + 1.2 =
        // 4.2.
        double dist = 3f + boss.m_20205_() * 2f;
        // Perpendicular to the approach vector for the lateral swing
        Vec3 side = new Vec3(-toCenter.f_82481_, 0, toCenter.f_82479_);
        Vec3 eye = p.m_146892_();
        Cinematic c = new Cinematic(BOSS_INTRO_TICKS);
        c.title(Msg.key(boss.m_5446_()), role, 35);
        // Keys at ticks 0, 40, 80 and 100: from the player's eye to dist + 2 toward the center and
        // 2 to one side, then to dist and 1.5 to the other side, and back to the eye, always
        // framing the boss's eye.
        return c.key(0, eye, bossEye)
            .key(40, bossEye.m_82549_(toCenter.m_82490_(dist + 2)).m_82549_(side.m_82490_(2)).m_82520_(0, 1, 0), bossEye)
            .key(80, bossEye.m_82549_(toCenter.m_82490_(dist)).m_82549_(side.m_82490_(-1.5)).m_82520_(0, -0.3, 0), bossEye)
            .key(BOSS_INTRO_TICKS, eye, bossEye);
    }
}
