/*
 * Runs one dungeon attempt for a party, from placing the layout's blocks through room fights to a
 * win or a failure, and then removes the blocks again. An outside caller drives it by calling tick
 * once per game tick. Each call moves the run through its states: blocks are placed a budget at a
 * time, the party is brought in, rooms are run on a five-tick cadence, and blocks are cleared a
 * budget at a time. The seeded random source, the alive set, the single boss bar and the per-room
 * RoomState map are shared by every phase.
 */
package fr.evbeno.events.dungeon;

import fr.evbeno.events.dungeon.cinematic.Cinematics;
import fr.evbeno.events.dungeon.config.DungeonConfig;
import fr.evbeno.events.dungeon.config.ThemeDef;
import fr.evbeno.events.dungeon.data.DungeonSavedData;
import fr.evbeno.events.dungeon.text.Msg;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** One dungeon run: builds the layout, runs room state machines, victory/fail flow. */
public final class DungeonInstance {

    /**
     * Normal flow is BUILDING, RUNNING, COMPLETE, CLEANUP, DONE; fail can jump to CLEANUP from an
     * earlier state, and tick does nothing once DONE is reached.
     */
    public enum State { BUILDING, RUNNING, COMPLETE, CLEANUP, DONE }

    public final long slot;
    public final ThemeDef theme;
    public final int tier;
    public final int partySize;
    /**
     * The whole party as it was when the run began; broadcast looks here, so members who have left
     * can still get messages while the state is COMPLETE.
     */
    public final Set<UUID> members = new LinkedHashSet<>();
    /**
     * Shrinks as players die, go offline, leave the level or are eliminated; an empty set ends the
     * run.
     */
    public final Set<UUID> alive = new LinkedHashSet<>();

    private final ServerLevel level;
    private final Layout layout;
    private final RandomSource rand;
    private final List<EntityType<?>> mobs;
    private final List<EntityType<?>> minis;
    private final List<EntityType<?>> bosses;
    /**
     * Keyed by the layout's own Room objects, so lookups rely on those exact instances.
     */
    private final Map<Layout.Room, RoomState> roomStates = new HashMap<>();

    public State state = State.BUILDING;
    /**
     * Counts from creation while building, then enter resets it to zero, so the time limit and
     * every deadline during RUNNING are measured from entry.
     */
    private int ticks;
    /**
     * Walks the layout plan once; its position survives between ticks so construction resumes
     * where it stopped.
     */
    private ObjectIterator<Long2ObjectMap.Entry<BlockState>> buildIt;
    /**
     * Stays null until the first cleanup tick, which is how tickCleanup knows to discard entities
     * exactly once.
     */
    private ObjectIterator<Long2ObjectMap.Entry<BlockState>> clearIt;
    private boolean built;
    private int completeAt;
    /**
     * Only one bar exists at a time; each new boss fight removes the previous bar's players before
     * making a new one.
     */
    private ServerBossEvent bossBar;
    private Mob barMob;
    /**
     * Reset each time a boss is spawned, so each boss can enrage once.
     */
    private boolean enraged;
    private final List<ParticleOptions> ambientParticles;
    private final List<SoundEvent> ambientSounds;

    /**
     * Lets package code take a player off the current bar; does nothing when no fight is shown.
     */
    void dropFromBar(ServerPlayer p) {
        if (bossBar != null) bossBar.m_6539_(p);
    }
    /**
     * Per-player tick at which the next random ambient sound may play; a missing entry means none
     * is scheduled yet.
     */
    private final Map<UUID, Integer> nextAmbient = new HashMap<>();

    /**
     * Uses the same brace markup as the broadcast strings around the theme name and tier.
     */
    public String title() { return "{" + theme.name + "}, palier {" + tier + "}"; }

    DungeonInstance(long slot, ServerLevel level, BlockPos origin, ThemeDef theme, int tier,
                    Set<UUID> party, long seed) {
        this.slot = slot;
        this.level = level;
        this.theme = theme;
        this.tier = tier;
        this.partySize = party.size();
        this.members.addAll(party);
        this.alive.addAll(party);
        // One seeded source feeds layout generation first and then every later spawn, loot and
        // effect roll, so all of them draw from a single sequence.
        this.rand = RandomSource.m_216335_(seed);
        this.layout = Layout.generate(origin, new Palette(theme.palette), rand, tier);
        this.mobs = MobSpawner.resolve(theme.mobs);
        List<EntityType<?>> m = MobSpawner.resolve(theme.minibosses);
        // If none of the theme's mini-boss ids resolve, a ravager is the fallback; bosses fall
        // back to an evoker in the same way.
        this.minis = m.isEmpty() ? MobSpawner.resolve(List.of("minecraft:ravager")) : m;
        List<EntityType<?>> b = MobSpawner.resolve(theme.bosses);
        this.bosses = b.isEmpty() ? MobSpawner.resolve(List.of("minecraft:evoker")) : b;
        for (Layout.Room r : layout.rooms) {
            RoomState rs = new RoomState();
            // Start and treasure rooms begin cleared, so tickRooms never activates them and
            // roomsLeft never counts them.
            rs.cleared = r.type == Layout.RoomType.START || r.type == Layout.RoomType.TREASURE;
            roomStates.put(r, rs);
        }
        this.ambientParticles = Ambience.particles(theme);
        this.ambientSounds = Ambience.sounds(theme);
        // Created last, after the layout exists, so the first BUILDING tick can start placing
        // blocks at once.
        this.buildIt = layout.plan.long2ObjectEntrySet().fastIterator();
    }

    static DungeonSavedData data(ServerLevel level) {
        return DungeonSavedData.get(level.m_7654_());
    }

    /**
     * The counter goes up before the state is handled, so the first call sees ticks equal to 1.
     */
    void tick() {
        ticks++;
        switch (state) {
            case BUILDING -> tickBuilding();
            case RUNNING -> tickRunning();
            // After victory, players who leave are still dropped each tick; once completeAt is
            // reached everyone left is sent back and cleanup begins.
            case COMPLETE -> {
                tickPlayers();
                if (ticks >= completeAt) {
                    evacuateAll();
                    state = State.CLEANUP;
                }
            }
            case CLEANUP -> tickCleanup();
            default -> {}
        }
    }

    // ---- BUILDING ----

    private void tickBuilding() {
        if (!built) {
            // At most this many plan entries are placed per tick; for example, with a budget of
            // 500 a 12,000-block plan takes 24 ticks.
            int budget = DungeonConfig.general().buildBlocksPerTick;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            while (budget-- > 0 && buildIt.hasNext()) {
                Long2ObjectMap.Entry<BlockState> e = buildIt.next();
                pos.m_122188_(e.getLongKey());
                level.m_7731_(pos, e.getValue(), 18); // no neighbour updates during construction
            }
            // The built flag stops this branch from running again, so chests are filled exactly
            // once, right after the last block is placed.
            if (!buildIt.hasNext()) {
                built = true;
                fillChests();
            }
        }
        // effect around the waiting party
        for (UUID id : new ArrayList<>(alive)) {
            ServerPlayer p = player(id);
            // The loop runs over a copy so dead or missing players can be taken out of alive
            // during the loop.
            if (p == null || p.m_21224_()) { alive.remove(id); continue; }
            ServerLevel pl = p.m_284548_();
            pl.m_8767_(ParticleTypes.f_123760_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 25, 0.6, 1.0, 0.6, 0.6);
            if (ticks % 20 == 0)
                pl.m_8767_(ParticleTypes.f_123789_, p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), 40, 1.2, 0.1, 1.2, 0.05);
        }
        // If nobody is left waiting, the run goes straight to cleanup, which removes whatever
        // blocks were already placed.
        if (alive.isEmpty()) { state = State.CLEANUP; return; }
        // Entry needs both a finished build and PORTAL_TICKS since creation, so a slow build
        // delays entry past that minimum.
        if (built && ticks >= PORTAL_TICKS) enter();
    }

    /**
     * Puts each remaining player a quarter turn apart on a 1.5-block circle around the spawn; a
     * fifth player gets angle 2π and lands on the first player's spot.
     */
    private void enter() {
        state = State.RUNNING;
        ticks = 0;
        Layout.Room start = layout.rooms.get(0);
        int i = 0;
        for (UUID id : new ArrayList<>(alive)) {
            ServerPlayer p = player(id);
            if (p == null) { alive.remove(id); continue; }
            double a = i++ * Math.PI / 2;
            double x = layout.spawn.m_123341_() + 0.5 + Math.cos(a) * 1.5;
            double z = layout.spawn.m_123343_() + 0.5 + Math.sin(a) * 1.5;
            p.m_8127_();
            p.m_8999_(level, x, layout.spawn.m_123342_(), z, p.m_146908_(), 0f);
            p.m_6330_(SoundEvents.f_12287_, SoundSource.AMBIENT, 0.4f, 1.2f);
            Ambience.music(p, Ambience.exploreMusic(theme));
            // The arrival shot aims at the middle of the first room in the layout, one block above
            // its base.
            Cinematics.send(p, Cinematics.arrival(
                    new Vec3(start.cx() + 0.5, start.y0 + 1, start.cz() + 0.5),
                    theme.name,
                    "Palier " + tier + (partySize > 1 ? "  •  Groupe de " + partySize : "  •  Solo"),
                    theme.titleColor));
        }
    }

    // ---- RUNNING ----

    private void tickRunning() {
        tickPlayers();
        // Players who left are dropped first, so a party that has fully left fails in the same
        // tick, with no message.
        if (alive.isEmpty()) { fail(null); return; }
        // 1200 ticks make a minute at 20 ticks per second; a 30-minute limit ends the run at tick
        // 36000.
        if (ticks >= DungeonConfig.general().timeLimitMinutes * 1200) {
            fail("Le {temps} est écoulé, le donjon se referme.");
            return;
        }
        int left = DungeonConfig.general().timeLimitMinutes * 1200 - ticks;
        // The counter moves by one each tick, so these warnings fire exactly once, at five minutes
        // and at one minute left.
        if (left == 6000 || left == 1200)
            broadcast("Il reste {" + (left / 1200) + " minute(s)} avant la fermeture du {donjon}.");
        // Rooms are checked every fifth tick and ambience every tenth, which keeps the per-tick
        // work small.
        if (ticks % 5 == 0) tickRooms();
        if (ticks % 10 == 0) tickAmbience();
        if (bossBar != null && barMob != null && ticks % 5 == 0)
            bossBar.m_142711_(Math.max(0f, Math.min(1f, barMob.m_21223_() / barMob.m_21233_())));
    }

    /** Ambient theme particles, random sounds and boss presence effects. */
    private void tickAmbience() {
        for (UUID id : alive) {
            ServerPlayer p = player(id);
            if (p == null) continue;
            // Picks a random theme particle each time, so the ambient particle list must not be
            // empty.
            ParticleOptions part = ambientParticles.get(rand.m_188503_(ambientParticles.size()));
            level.m_8624_(p, part, false, p.m_20185_(), p.m_20186_() + 2.0, p.m_20189_(),
                    6, 7, 3, 7, 0.01);
            Integer next = nextAmbient.get(id);
            // The first visit only schedules a sound 100 to 299 ticks ahead; later sounds come
            // every 160 to 399 ticks, checked only on this ten-tick cadence.
            if (next == null) { nextAmbient.put(id, ticks + 100 + rand.m_188503_(200)); }
            else if (ticks >= next) {
                nextAmbient.put(id, ticks + 160 + rand.m_188503_(240));
                if (!ambientSounds.isEmpty()) {
                    SoundEvent snd = ambientSounds.get(rand.m_188503_(ambientSounds.size()));
                    p.m_6330_(snd, SoundSource.AMBIENT, 0.6f, 0.7f + rand.m_188501_() * 0.4f);
                }
            }
            // heartbeat when the player is low on health
            if (ticks % 20 == 0 && p.m_21223_() < p.m_21233_() * 0.3f)
                p.m_6330_(SoundEvents.f_215762_, SoundSource.PLAYERS, 0.9f, 1.0f);
        }
        // highlight the boss while the fight is live
        if (barMob != null && barMob.m_6084_() && !barMob.m_21525_()) {
            double w = barMob.m_20205_() * 0.6;
            level.m_8767_(ParticleTypes.f_123745_, barMob.m_20185_(), barMob.m_20186_() + 0.2,
                    barMob.m_20189_(), 6, w, 0.1, w, 0.01);
            if (enraged)
                level.m_8767_(ParticleTypes.f_123744_, barMob.m_20185_(),
                        barMob.m_20186_() + barMob.m_20206_() * 0.5, barMob.m_20189_(), 6, 0.5, 0.6, 0.5, 0.02);
            // Enrage happens once per boss, when health first drops below half; 240 * 50 gives
            // 12000 ticks of each effect at the lowest level.
            if (!enraged && barMob.m_21223_() < barMob.m_21233_() * 0.5f) {
                enraged = true;
                barMob.m_7292_(new MobEffectInstance(
                        MobEffects.f_19596_, 240 * 50, 0));
                barMob.m_7292_(new MobEffectInstance(
                        MobEffects.f_19600_, 240 * 50, 0));
                level.m_8767_(ParticleTypes.f_123792_, barMob.m_20185_(),
                        barMob.m_20186_() + barMob.m_20206_(), barMob.m_20189_(), 10, 0.6, 0.4, 0.6, 0);
                level.m_6263_(null, barMob.m_20185_(), barMob.m_20186_(), barMob.m_20189_(),
                        SoundEvents.f_12363_,
                        SoundSource.HOSTILE, 2.0f, 0.7f);
                broadcast("{" + barMob.m_5446_().getString() + "} entre en rage !");
            }
        }
        // chests sparkle until emptied
        if (ticks % 20 == 0) {
            for (Layout.ChestSpot spot : layout.chests) {
                if (level.m_7702_(spot.pos()) instanceof Container c
                        && !c.m_7983_())
                    level.m_8767_(ParticleTypes.f_175829_,
                            spot.pos().m_123341_() + 0.5, spot.pos().m_123342_() + 1.1, spot.pos().m_123343_() + 0.5,
                            2, 0.3, 0.2, 0.3, 0);
            }
        }
    }

    /**
     * Each door cell has a one-in-three chance of a small puff, so the effect looks scattered.
     */
    private void doorFx(Layout.Room r) {
        for (BlockPos d : r.doorCells)
            if (rand.m_188503_(3) == 0)
                level.m_8767_(ParticleTypes.f_123755_, d.m_123341_() + 0.5, d.m_123342_() + 0.5,
                        d.m_123343_() + 0.5, 2, 0.3, 0.3, 0.3, 0.01);
    }

    /**
     * A count of zero makes the spread values a direction, so the 48 particles fly out as a ring
     * spaced 7.5 degrees apart at speed 0.6.
     */
    private void shockwave(Layout.Room r, ParticleOptions part) {
        for (int i = 0; i < 48; i++) {
            double a = i * Math.PI * 2 / 48;
            level.m_8767_(part, r.cx() + 0.5, r.y0 + 1.2, r.cz() + 0.5, 0,
                    Math.cos(a), 0, Math.sin(a), 0.6);
        }
    }

    /** Drop players who went offline or left the dungeon level. */
    private void tickPlayers() {
        for (UUID id : new ArrayList<>(alive)) {
            ServerPlayer p = player(id);
            if (p == null || p.m_9236_() != level) {
                alive.remove(id);
                if (bossBar != null) {
                    if (p != null) bossBar.m_6539_(p);
                }
            }
        }
    }

    // ---- Rooms ----

    private void tickRooms() {
        for (Layout.Room r : layout.rooms) {
            RoomState rs = roomStates.get(r);
            if (rs.cleared) continue;
            if (!rs.activated) {
                for (UUID id : alive) {
                    ServerPlayer p = player(id);
                    // Activation uses containsDeep, while keeping mobs inside uses contains, so
                    // the area that triggers a room and the area that holds its mobs can differ.
                    if (p != null && r.containsDeep(p.m_20185_(), p.m_20186_(), p.m_20189_())) {
                        activate(r, rs);
                        break;
                    }
                }
                continue;
            }
            if (rs.freezeUntil > 0) {
                // intro cinematic: replace the boss if it vanished while frozen
                if (rs.frozen != null && (rs.frozen.m_213877_() || level.m_8791_(rs.frozen.m_20148_()) == null)) {
                    rs.mobs.remove(rs.frozen.m_20148_());
                    respawnBoss(r, rs);
                }
                if (ticks >= rs.freezeUntil) release(r, rs);
                continue;
            }
            List<UUID> vanished = new ArrayList<>();
            // Ids with no entity are noted as vanished, dead ones are dropped, and living mobs
            // outside the room are pulled back to its centre.
            rs.mobs.removeIf(id -> {
                Entity e = level.m_8791_(id);
                if (e == null) { vanished.add(id); return true; }
                if (!e.m_6084_()) return true;
                if (!r.contains(e.m_20185_(), e.m_20186_(), e.m_20189_()))
                    e.m_6021_(r.cx() + 0.5, r.y0 + 1, r.cz() + 0.5); // no escaping the room
                return false;
            });
            // bossRetried limits replacement to one substitute per room; a second loss counts like
            // any other missing mob.
            if (rs.bossId != null && vanished.contains(rs.bossId) && !rs.bossRetried) {
                respawnBoss(r, rs);
                // release the substitute if it is still frozen
                if (rs.frozen != null) release(r, rs);
                continue; // the room continues with a fresh boss next check
            }
            // While mobs remain, the room only checks whether the fight has stalled.
            if (!rs.mobs.isEmpty()) {
                watchStuck(r, rs);
                continue;
            }
            // Resetting the count makes the next watchStuck call restart its idle timer from
            // scratch.
            rs.lastCount = -1;
            if (rs.wavesLeft > 0) {
                // Zero means no wave is scheduled; the next wave comes at least 40 ticks later,
                // and up to 44 because of the five-tick check.
                if (rs.nextWaveAt == 0) rs.nextWaveAt = ticks + 40;
                else if (ticks >= rs.nextWaveAt) {
                    rs.nextWaveAt = 0;
                    spawnWave(r, rs);
                    sound(r, SoundEvents.f_12355_.m_203334_(), 0.6f, 1.2f);
                }
                continue;
            }
            // Reached with no mobs and no waves left; for boss rooms wavesLeft stays zero, so the
            // boss's death clears the room.
            clear(r, rs);
        }
    }

    /**
     * Closes the doors and starts the room's content. Combat rooms get 1 wave below tier 4, 2 from
     * tier 4 and 3 from tier 12, and the first wave spawns at once.
     */
    private void activate(Layout.Room r, RoomState rs) {
        rs.activated = true;
        setDoors(r, true);
        sound(r, SoundEvents.f_12055_, 1.0f, 0.6f);
        doorFx(r);
        switch (r.type) {
            case COMBAT -> {
                rs.wavesLeft = 1 + (tier >= 4 ? 1 : 0) + (tier >= 12 ? 1 : 0);
                spawnWave(r, rs);
            }
            case MINIBOSS, BOSS -> {
                boolean mini = r.type == Layout.RoomType.MINIBOSS;
                BlockPos c = new BlockPos(r.cx(), r.y0 + 1, r.cz());
                Mob boss = MobSpawner.spawn(level, mini ? minis : bosses, c, rand, tier, partySize, mini ? 1 : 2);
                if (boss == null)
                    boss = MobSpawner.spawn(level,
                            MobSpawner.resolve(List.of(mini ? "minecraft:ravager" : "minecraft:evoker")), c, rand, tier, partySize, mini ? 1 : 2);
                // If even the fallback spawn fails, the room counts as cleared and its doors
                // reopen, so the run can go on.
                if (boss == null) { rs.cleared = true; setDoors(r, false); return; }
                boss.m_21557_(true);            // frozen for the cinematic
                boss.m_20331_(true);
                boss.m_7618_(EntityAnchorArgument.Anchor.EYES,
                        new Vec3(r.minX, r.y0 + 2, r.cz()));
                rs.frozen = boss;
                rs.bossId = boss.m_20148_();
                rs.mobs.add(boss.m_20148_());
                // The freeze length is also passed to the intro cinematic, so the boss wakes when
                // the shot ends: 120 ticks for a boss, 80 for a mini-boss.
                int shot = mini ? MINIBOSS_SHOT : BOSS_SHOT;
                rs.freezeUntil = ticks + shot;
                enraged = false;
                // summoning effect around the frozen boss
                level.m_8767_(ParticleTypes.f_123745_, boss.m_20185_(), boss.m_20186_() + 1, boss.m_20189_(),
                        80, 0.6, 2.5, 0.6, 0.02);
                level.m_8767_(ParticleTypes.f_123755_, boss.m_20185_(), boss.m_20186_() + 0.5, boss.m_20189_(),
                        40, 1.5, 0.4, 1.5, 0.02);
                String name = boss.m_5446_().getString();
                for (UUID id : alive) {
                    ServerPlayer p = player(id);
                    if (p == null) continue;
                    Cinematics.send(p, Cinematics.bossIntro(boss.m_20182_(),
                            Math.max(2f, boss.m_20206_()), name,
                            mini ? "Gardien de la salle" : "Seigneur de " + theme.name,
                            mini ? 0xFFAA33 : theme.titleColor, shot, mini));
                    Ambience.music(p, Ambience.bossMusic(theme, mini));
                    p.m_6330_(mini ? SoundEvents.f_11880_ : SoundEvents.f_12563_,
                            SoundSource.HOSTILE, mini ? 0.8f : 0.6f, mini ? 1.2f : 0.8f);
                }
                // The old bar, if any, is dropped before the new one replaces it, so only one bar
                // is shown.
                if (bossBar != null) bossBar.m_7706_();
                bossBar = new ServerBossEvent(Msg.text("{" + boss.m_5446_().getString() + "}"),
                        mini ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.PURPLE,
                        BossEvent.BossBarOverlay.NOTCHED_10);
                barMob = boss;
                // Only players alive when the fight starts are added; later arrivals are not.
                for (UUID id : alive) {
                    ServerPlayer p = player(id);
                    if (p != null) bossBar.m_6543_(p);
                }
            }
            default -> {}
        }
    }

    /** Freeze finished: the boss wakes up and the fight starts. */
    private void release(Layout.Room r, RoomState rs) {
        rs.freezeUntil = 0;
        if (rs.frozen != null && rs.frozen.m_6084_()) {
            rs.frozen.m_21557_(false);
            rs.frozen.m_20331_(false);
        }
        rs.frozen = null;
        // mini-boss rooms, and boss rooms from tier 10, get adds
        if (r.type == Layout.RoomType.MINIBOSS || tier >= 10) {
            // Mini-boss rooms get two regular mobs, and boss rooms at tier 10 or above get one;
            // spawns that fail are skipped.
            int adds = r.type == Layout.RoomType.MINIBOSS ? 2 : 1;
            for (int i = 0; i < adds; i++)
                addMob(r, rs, MobSpawner.spawn(level, mobs, randomFloor(r), rand, tier, partySize, 0));
        }
        sound(r, SoundEvents.f_11894_, 0.5f, 1.4f);
        sound(r, SoundEvents.f_215771_, 0.4f, 0.8f);
        shockwave(r, ParticleTypes.f_123745_);
    }

    /**
     * The wave counter drops before spawning; the size is min(10, 2 + tier / 3), so tier 1 gives 2
     * mobs, tier 9 gives 5 and tier 24 or higher gives 10.
     */
    private void spawnWave(Layout.Room r, RoomState rs) {
        rs.wavesLeft--;
        int count = Math.min(10, 2 + tier / 3);
        sound(r, SoundEvents.f_11868_, 0.6f, 0.9f);
        for (int i = 0; i < count; i++) {
            BlockPos pos = randomFloor(r);
            level.m_8767_(ParticleTypes.f_123746_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    12, 0.3, 0.6, 0.3, 0.02);
            addMob(r, rs, MobSpawner.spawn(level, mobs, pos, rand, tier, partySize, 0));
        }
    }

    private void addMob(Layout.Room r, RoomState rs, Mob m) {
        if (m != null) rs.mobs.add(m.m_20148_());
    }

    /** A random **air** cell above the floor (never spawn inside furniture). */
    private BlockPos randomFloor(Layout.Room r) {
        for (int tries = 0; tries < 30; tries++) {
            int x = r.minX + 2 + rand.m_188503_(Math.max(1, r.maxX - r.minX - 3));
            int z = r.minZ + 2 + rand.m_188503_(Math.max(1, r.maxZ - r.minZ - 3));
            if (!r.inside(x, z)) continue;
            BlockPos p = new BlockPos(x, r.floorY(x, z) + 1, z);
            if (level.m_8055_(p).m_60795_() && level.m_8055_(p.m_7494_()).m_60795_()) return p;
        }
        return new BlockPos(r.cx(), r.y0 + 1, r.cz());
    }

    /** The boss of this room vanished: log it and put a substitute in its place. */
    private void respawnBoss(Layout.Room r, RoomState rs) {
        rs.bossRetried = true;
        boolean mini = r.type == Layout.RoomType.MINIBOSS;
        String id = mini ? "minecraft:ravager" : "minecraft:evoker";
        DungeonEvents.LOG.warn("Boss {} vanished in {} tier {}, replacing it with {}",
                rs.frozen != null ? rs.frozen.m_6095_() : rs.bossId, theme.name, tier, id);
        Mob boss = MobSpawner.spawn(level, MobSpawner.resolve(List.of(id)),
                new BlockPos(r.cx(), r.y0 + 1, r.cz()), rand, tier, partySize, mini ? 1 : 2);
        if (boss == null) { rs.frozen = null; return; }
        if (rs.frozen != null) { // still in the freeze: keep the new boss frozen too
            boss.m_21557_(true);
            boss.m_20331_(true);
        }
        // Keeps the substitute as the frozen mob only while the freeze is still running; during a
        // live fight it starts active.
        rs.frozen = rs.freezeUntil > 0 ? boss : null;
        rs.bossId = boss.m_20148_();
        rs.mobs.add(boss.m_20148_());
        // The bar follows the new boss and takes its name, but the enraged flag keeps its current
        // value.
        barMob = boss;
        if (bossBar != null) bossBar.m_6456_(boss.m_5446_());
    }

    /**
     * Progress means a change in how many mobs the room tracks. Calls come only on ticks that are
     * multiples of 5, so the idle time is always a multiple of 5 and the one-minute check at
     * exactly 1200 is hit.
     */
    private void watchStuck(Layout.Room r, RoomState rs) {
        int n = rs.mobs.size();
        if (n != rs.lastCount) { rs.lastCount = n; rs.lastProgress = ticks; return; }
        int idle = ticks - rs.lastProgress;
        if (idle == 1200) {
            // no progress for a minute: make the remaining mobs glow
            for (UUID id : rs.mobs) {
                Entity e = level.m_8791_(id);
                if (e == null) continue;
                e.m_146915_(true);
                if (e instanceof Mob m) {
                    // Any mob still frozen is woken as well, so it can be fought.
                    if (m.m_21525_() || m.m_20147_()) { // still frozen: unfreeze them
                        m.m_21557_(false);
                        m.m_20331_(false);
                    }
                }
            }
            broadcast("Les dernières {créatures} de la salle sont révélées.");
        } else if (idle >= 3000 && r.type == Layout.RoomType.COMBAT) {
            // still stuck: discard the remaining mobs and reopen the room
            for (UUID id : rs.mobs) {
                Entity e = level.m_8791_(id);
                if (e != null) e.m_146870_();
            }
            rs.mobs.clear();
            // With no mobs and no waves left, the next room check clears the room normally.
            rs.wavesLeft = 0;
            broadcast("La {salle} se rouvre.");
        }
    }

    /**
     * Marks the room done and reopens its doors. For the boss room it goes straight to complete,
     * skipping the normal clear effects and message.
     */
    private void clear(Layout.Room r, RoomState rs) {
        rs.cleared = true;
        setDoors(r, false);
        if (r.type == Layout.RoomType.MINIBOSS || r.type == Layout.RoomType.BOSS) {
            if (bossBar != null) bossBar.m_7706_();
            bossBar = null;
            barMob = null;
        }
        if (r.type == Layout.RoomType.BOSS) { complete(); return; }
        sound(r, SoundEvents.f_12275_, 0.7f, 0.8f);
        sound(r, SoundEvents.f_144243_, 1.0f, 1.0f);
        doorFx(r);
        level.m_8767_(ParticleTypes.f_123767_, r.cx() + 0.5, r.y0 + 2, r.cz() + 0.5,
                60, 1.5, 1.0, 1.5, 0.3);
        if (r.type == Layout.RoomType.MINIBOSS) // resume the halls' music
            for (UUID id : alive) {
                ServerPlayer p = player(id);
                if (p != null) Ambience.music(p, Ambience.exploreMusic(theme));
            }
        broadcast(r.type == Layout.RoomType.MINIBOSS
                ? "Le {gardien} est tombé, la voie est libre."
                : "{Salle} nettoyée.");
    }

    private void setDoors(Layout.Room r, boolean closed) {
        // The door block is drawn from the theme palette on each call, so different door cells may
        // get different variants.
        BlockState door = new Palette(theme.palette).get("door", rand);
        for (BlockPos p : r.doorCells)
            level.m_7731_(p, closed ? door : Blocks.f_50016_.m_49966_(), 3);
    }

    // ---- Completion and abandonment ----

    private void complete() {
        state = State.COMPLETE;
        completeAt = ticks + DungeonConfig.general().exitDelaySeconds * 20;
        Layout.Room boss = layout.rooms.get(layout.rooms.size() - 1);
        for (Layout.Room r : layout.rooms) if (r.type == Layout.RoomType.BOSS) boss = r;
        // celebratory effects in the boss room
        level.m_8767_(ParticleTypes.f_123815_, boss.cx() + 0.5, boss.y0 + 6, boss.cz() + 0.5,
                250, 4, 3, 4, 0.15);
        level.m_8767_(ParticleTypes.f_123767_, boss.cx() + 0.5, boss.y0 + 2, boss.cz() + 0.5,
                120, 3, 1.5, 3, 0.5);
        shockwave(boss, ParticleTypes.f_123810_);
        sound(boss, SoundEvents.f_11930_, 1.0f, 1.0f);
        sound(boss, SoundEvents.f_11934_, 1.0f, 1.0f);
        for (UUID id : alive) {
            ServerPlayer p = player(id);
            if (p == null) continue;
            Cinematics.send(p, Cinematics.banner("VICTOIRE", theme.name + " - Palier " + tier + " vaincu",
                    0xFFD34E, 100));
            // An empty track name is what is passed here to end the dungeon music.
            Ambience.music(p, "");
            p.m_6330_(SoundEvents.f_12496_, SoundSource.MASTER, 1f, 1f);
        }
        // The manager is told of the win before the broadcast, while the state is already
        // COMPLETE, so every online member gets the exit message.
        DungeonManager.onVictory(this);
        broadcast("Retour automatique dans {" + DungeonConfig.general().exitDelaySeconds
                + " secondes} (ou [/donjon quitter]).");
    }

    /**
     * Does nothing once cleanup has started, so repeated failures cannot evacuate twice; a null
     * reason fails quietly, as when the whole party is gone.
     */
    void fail(String reason) {
        if (state == State.CLEANUP || state == State.DONE) return;
        if (reason != null) broadcast(reason);
        evacuateAll();
        state = State.CLEANUP;
    }

    /** Takes a player out of the run and sends them back; they keep their gear. */
    public void eliminate(ServerPlayer p, boolean defeated) {
        if (!alive.remove(p.m_20148_())) return;
        if (bossBar != null) bossBar.m_6539_(p);
        DungeonManager.returnPlayer(p);
        if (defeated) {
            Cinematics.send(p, Cinematics.banner("VAINCU", "Ton équipement est intact, la tentative est perdue.",
                    0xD03030, 80));
            broadcast("{" + p.m_36316_().getName() + "} est tombé au combat.");
        }
    }

    /**
     * Entities are discarded before players are sent back, and the bar is removed after alive is
     * cleared; players who already left are not returned here.
     */
    private void evacuateAll() {
        discardEntities();
        for (UUID id : new ArrayList<>(alive)) {
            ServerPlayer p = player(id);
            if (p != null) DungeonManager.returnPlayer(p);
        }
        alive.clear();
        if (bossBar != null) bossBar.m_7706_();
        bossBar = null;
    }

    /** Remove every non-player entity in and around the dungeon. */
    private void discardEntities() {
        for (AABB box : layout.boxes)
            for (Entity e : level.m_6443_(Entity.class, box.m_82400_(4),
                    e -> !(e instanceof Player)))
                e.m_146870_();
    }

    // ---- Loot ----

    private void fillChests() {
        int rolls = 3 + tier / 4;
        for (Layout.ChestSpot spot : layout.chests) {
            BlockEntity be = level.m_7702_(spot.pos());
            if (!(be instanceof Container c)) continue;
            List<ItemStack> loot = LootRoller.roll(theme.chestLoot, tier, rolls, rand);
            for (ItemStack s : loot) {
                for (int tries = 0; tries < 10; tries++) {
                    int slot = rand.m_188503_(c.m_6643_());
                    if (c.m_8020_(slot).m_41619_()) { c.m_6836_(slot, s); break; }
                }
            }
        }
    }

    // ---- CLEANUP ----

    private void tickCleanup() {
        if (clearIt == null) {
            discardEntities();
            clearIt = layout.plan.long2ObjectEntrySet().fastIterator();
        }
        int budget = DungeonConfig.general().buildBlocksPerTick;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (budget-- > 0 && clearIt.hasNext()) {
            pos.m_122188_(clearIt.next().getLongKey());
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof Container c) c.m_6211_();
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
        }
        // DONE is set only after every planned block has been cleared.
        if (!clearIt.hasNext()) state = State.DONE;
    }

    // ---- helpers ----

    private ServerPlayer player(UUID id) {
        return level.m_7654_().m_6846_().m_11259_(id);
    }

    /**
     * Sends to members who are online and still alive; during COMPLETE it also reaches members who
     * died earlier.
     */
    void broadcast(String msg) {
        for (UUID id : members) {
            ServerPlayer p = player(id);
            if (p != null && (alive.contains(id) || state == State.COMPLETE))
                p.m_213846_(Msg.info(msg));
        }
    }

    private void sound(Layout.Room r, SoundEvent s, float vol, float pitch) {
        // Room sounds play two blocks above the room centre at double the given volume, so they
        // carry across the room.
        level.m_6263_(null, r.cx() + 0.5, r.y0 + 2, r.cz() + 0.5, s, SoundSource.HOSTILE, vol * 2f, pitch);
    }

    /**
     * Counts every room that is not yet cleared, including the boss room.
     */
    public int roomsLeft() {
        int n = 0;
        for (RoomState rs : roomStates.values()) if (!rs.cleared) n++;
        return n;
    }

    /**
     * Whole minutes rounded down, so 1199 ticks left shows 0; outside RUNNING it is always 0.
     */
    public int minutesLeft() {
        return state == State.RUNNING
                ? Math.max(0, (DungeonConfig.general().timeLimitMinutes * 1200 - ticks) / 1200)
                : 0;
    }

    /**
     * Tick lengths of the intro freezes and cinematics; at 20 ticks per second, 120 ticks is six
     * seconds.
     */
    private static final int BOSS_SHOT = 120;

    private static final int MINIBOSS_SHOT = 80;
    /**
     * Minimum number of ticks between the run's creation and entry into the dungeon.
     */
    static final int PORTAL_TICKS = 80;

    /**
     * Per-room progress data, created once for each layout room in the constructor and changed
     * only by the room methods.
     */
    private static final class RoomState {
        boolean activated;
        boolean cleared;
        int wavesLeft;
        /**
         * Tick of the next wave; 0 means no wave is pending.
         */
        int nextWaveAt;
        int freezeUntil; // boss-intro freeze deadline (0 = not frozen)
        Mob frozen;      // the boss held during the freeze
        UUID bossId;     // tracked to detect a vanished boss
        /**
         * Set once a substitute boss has been spawned, which stops any further replacement.
         */
        boolean bossRetried;
        /**
         * A value of -1 makes watchStuck treat the next count it sees as progress and restart its
         * timer.
         */
        int lastCount = -1;
        int lastProgress;
        /**
         * Ids of the mobs this room tracks; the room can only clear once this set is empty.
         */
        final Set<UUID> mobs = new HashSet<>();
    }
}
