package fr.evbeno.events.raid;

import fr.evbeno.events.text.ChatLine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Village defense: attackers arrive in waves through the gates and try to break the Nexus at the village center,
 * while the players hold them off until the last wave is cleared.
 */
final class Defense {

    /** Ticks between spawns while filling a wave. */
    private static final int SPAWN_EVERY = 8;

    /** Ticks between two Nexus strikes by the same attacker. */
    private static final int STRIKE_EVERY = 40;
    /** Nexus health share below which it counts as critical. */
    private static final float CRITICAL = 0.3F;
    /** Finale tick at which the broken Nexus bursts. */
    private static final int BLAST_AT = 50;

    /** Blocks per tick the finale shockwave travels outward from the Nexus. */
    private static final double WAVE_SPEED = 0.8;
    /** Share of blocks the finale wave razes as it passes. */
    private static final double RAZED = 0.9;
    /** Blocks above the floor the finale wave razes. */
    private static final int RAZE_HEIGHT = 32;
    /** Most debris blocks thrown per tick. */
    private static final int DEBRIS_PER_TICK = 7;

    /** The configured crowd scale, never below a quarter. */
    private static double crowd() {
        // The floor keeps the divisors used for spawn interval, health and damage finite. A
        // quarter makes spawns four times slower and attackers four times tougher.
        return Math.max(0.25, config.crowdScale);
    }

    private static final int[] WIN_COLORS = {0xB266FF, 0xFFD84A, 0x7CFF6B, 0xFFFFFF};

    /** One queued arrival: the type, whether it is a mini-boss, its display name, and optional stat scalers. */
    private record Spawn(EntityType<?> type, boolean boss, String name, double health, double baseHealth,
            double damageScale) {
    }

    private static DefenseConfig config = DefenseConfig.defaults();
    /** The Nexus boss bar. */
    static ServerBossEvent nexusBar;
    /** The village Nexus entity raiders must break. */
    private static Nexus nexus;
    /** Nexus hit points remaining. */
    private static int health;

    /** Shockwave expansion radius, or -1 when idle. */
    private static double shockwave = -1;
    private static boolean shockwaveSent;
    /** 1-based wave in progress; or 0 before the first. */
    private static int wave;
    /** Ticks left in the pause between waves; negative while a wave is on. */
    private static int pause = -1;
    /** Ticks with no player in the raid. */
    private static int lonely;
    /** How many are expected in the wave currently on the field (for the HUD). */
    private static int waveSize = 1;
    /** Attackers spawned so far this wave. */
    private static int spawned;
    private static final ArrayDeque<Spawn> queue = new ArrayDeque<>();

    /** Living attackers of this event, mini-boss included. */
    private static final Set<LivingEntity> attackers = new LinkedHashSet<>();
    /** Thrown debris blocks mapped to the tick at which they are removed. */
    private static final java.util.Map<net.minecraft.world.entity.item.FallingBlockEntity, Integer> debris = new HashMap<>();
    /** Last tick each living attacker struck the Nexus, to enforce the cooldown. */
    private static final Map<LivingEntity, Integer> lastStrike = new WeakHashMap<>();
    /** Seconds each player has been stuck inside a block. */
    private static final Map<ServerPlayer, Integer> stuck = new WeakHashMap<>();
    /** Tick each attacker was spawned at, for the glow and recall timing. */
    private static final Map<LivingEntity, Integer> bornAt = new WeakHashMap<>();
    /** Per-attacker damage multiplier from its spawn group, applied when it hits a player. */
    private static final Map<LivingEntity, Double> damageScales = new WeakHashMap<>();
    /** Tick each player last took an attacker hit, to enforce the anti-melt cooldown. */
    private static final java.util.Map<java.util.UUID, Integer> lastStruck = new HashMap<>();
    /** The mini-boss in this wave, when there is one. */
    private static LivingEntity miniBoss;
    private static String miniBossName;

    private static boolean mega;

    private Defense() {}

    // --- config ------------------------------------------------------------------------------------

    /** Loads the wave script. */
    static void load() {
        config = DefenseConfig.load();
    }

    /** Re-reads the wave script and returns a short summary. */
    static String reload() {
        DefenseConfig fresh = DefenseConfig.load();
        // Keep the arena radius while a raid is open.
        if (Raid.state() != Raid.State.CLOSED) {
            fresh.arenaRadius = config.arenaRadius;
        }
        config = fresh;
        return config.waves.size() + " waves";
    }

    static DefenseConfig config() {
        return config;
    }

    /** How many waves this run has. */
    static int waves() {
        // At least 1, so the wave count never shows zero and the last-wave check in waveCleared
        // always has a bound.
        return Math.max(1, list().size());
    }

    /** Waves a script would run, without an active run. */
    static int waves(boolean longOne) {
        return Math.max(1, (longOne ? config.megaWaves : config.waves).size());
    }

    /** The script this run actually plays. */
    private static List<DefenseConfig.Wave> list() {
        // A mega run with an empty mega script plays the normal script.
        return mega && !config.megaWaves.isEmpty() ? config.megaWaves : config.waves;
    }

    static String title() {
        return mega ? "MEGA Défense" : "Défense du village";
    }

    // --- hit bookkeeping ---------------------------------------------------------------------------

    /** The attacker behind a hit (or the owner of a summon), or null when it is not an attacker. */
    private static LivingEntity striker(DamageSource source) {
        net.minecraft.world.entity.Entity by = source.m_7639_();
        if (by instanceof net.minecraft.world.entity.OwnableEntity ownable && ownable.m_269323_() != null)
            by = ownable.m_269323_();
        // A summon's hit is credited to its owner, so a summon counts only when its owner is a
        // live attacker of this event.
        return by instanceof LivingEntity living && attackers.contains(living) ? living : null;
    }

    /** How hard an attacker hits right now: the global scaler times the spawn group's scaler. */
    static double damageScale(DamageSource source) {
        LivingEntity by = striker(source);
        if (by == null) return 1.0;
        Double group = damageScales.get(by);
        // With a global scaler of 1.5 and a group scaler of 2, the attacker hits at 3 times normal
        // damage. An attacker without a stored group scaler counts as 1.
        return Defense.config.attackerDamageScale * (group == null ? 1.0 : group);
    }

    /** The anti-melt cooldown: a player hit by an attacker takes no second hit within the window. */
    static boolean allowHit(ServerPlayer player, DamageSource source) {
        // With no gap configured, or a hit not from an attacker, every hit passes. A refused hit
        // does not restart the window. With hitGapTicks 10, a hit at tick 100 blocks one at 105
        // and allows one at 110.
        if (config.hitGapTicks <= 0 || striker(source) == null) return true;
        int now = Raid.ticks();
        Integer last = lastStruck.get(player.m_20148_());
        if (last != null && now - last < config.hitGapTicks) return false;
        lastStruck.put(player.m_20148_(), now);
        return true;
    }

    static boolean isAttacker(net.minecraft.world.entity.Entity entity) {
        return entity instanceof LivingEntity living && attackers.contains(living);
    }

    /** The current wave's mini-boss. */
    static boolean isMiniBoss(net.minecraft.world.entity.Entity entity) {
        return miniBoss != null && entity == miniBoss;
    }

    /** The event's Nexus. */
    static boolean isNexus(net.minecraft.world.entity.Entity entity) {
        return nexus != null && entity == nexus;
    }

    /** Nexus hit points. */
    static int nexusHealth() {
        return health;
    }

    private static Vec3 core() {
        return VillageStyle.NEXUS.m_82520_(0, 2, 0);
    }

    /** The Nexus as a block position, for block sounds (the entity itself is not a block). */
    private static BlockPos corePos() {
        return BlockPos.m_274446_(core());
    }

    // --- lifecycle ---------------------------------------------------------------------------------

    /** Called when the lobby opens a run of either size. */
    static void open(boolean longOne) {
        reset();
        mega = longOne;
        health = config.nexusHealth;
        nexusBar = new ServerBossEvent(
            Component.m_237113_("Nexus"), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10);
    }

    /** Spawns the Nexus, resets the fight state and douses the braziers. */
    static void prepare(ServerLevel level) {
        int r = config.arenaRadius;

        // Any earlier Nexus is removed first, so only one stands.
        if (nexus != null && !nexus.m_213877_()) nexus.m_146870_();
        nexus = Nexus.NEXUS.m_20615_(level);
        if (nexus != null) {
            Vec3 at = VillageStyle.NEXUS;
            nexus.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
            level.m_7967_(nexus);
            RaidFx.column(level, RaidFx.dust(0xB266FF, 1.6F), at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.8);
            RaidFx.far(level, ParticleTypes.f_123810_,
                at.f_82479_, at.f_82480_ + 2, at.f_82481_, 40, 0.6, 1.2, 0.6, 0.08);
            level.m_5594_(null, corePos(), SoundEvents.f_11736_, SoundSource.BLOCKS, 2, 0.8F);
        }

        health = config.nexusHealth;
        lastStrike.clear();
        stuck.clear();
        wave = 0;
        pause = -1;
        lonely = 0;
        // Braziers start doused; the countdown lights them.
        for (BlockPos fire : VillageStyle.braziers(r)) light(level, fire, false);
    }

    /** Starts the fight: heals every player and launches the first wave. */
    static void begin(ServerLevel level) {
        for (ServerPlayer player : Raid.players()) {
            player.f_19789_ = 0;
            player.m_21153_(player.m_21233_());
            RaidFx.fade(player, 0, 0, 8, RaidFx.FLASH);
            RaidFx.shake(player, 0.5F, 12);
        }
        startWave(level, 1);
    }

    static void reset() {
        mega = false;
        clearDebris();
        for (LivingEntity attacker : attackers) if (!attacker.m_213877_()) attacker.m_146870_();
        attackers.clear();
        lastStrike.clear();
        stuck.clear();
        bornAt.clear();
        shockwave = -1;
        shockwaveSent = false;
        damageScales.clear();
        lastStruck.clear();
        queue.clear();
        if (nexus != null && !nexus.m_213877_()) nexus.m_146870_();
        nexus = null;
        miniBoss = null;
        miniBossName = null;
        if (nexusBar != null) nexusBar.m_7706_();
        nexusBar = null;
        wave = 0;
        pause = -1;
        lonely = 0;
        spawned = 0;
    }

    // --- status ------------------------------------------------------------------------------------

    /** Human summary of the fight. */
    static String status() {
        return String.format("wave %d/%d%s, %d attackers alive, %d queued, nexus %d/%d%s",
            wave, waves(),
            pause >= 0 ? String.format(" (next in %ds)", pause / 20) : "",
            attackers.size(), queue.size(), health, config.nexusHealth,
            nexus != null && !nexus.m_213877_() ? "" : " (gone)");
    }

    // --- countdown effects -------------------------------------------------------------------------

    /** Camera flight around the arena, looking at the Nexus, during the countdown. */
    static void countdownFlight(ServerPlayer player, int ticks) {
        Vec3 center = RaidArena.center();
        double angle = Math.atan2(player.m_20189_() - center.f_82481_, player.m_20185_() - center.f_82479_);
        RaidFx.camera(player, ticks, core(),
            RaidFx.orbit(center, angle, 0.8, config.arenaRadius + 8, 14, 28, 8, 10));
    }

    /** The countdown: the Nexus wakes, the braziers light one after another, the sky darkens and the gates smoke. */
    static void tickCountdown(ServerLevel level, int elapsed, int total, int left) {
        List<ServerPlayer> players = Raid.players();
        Vec3 coreAt = core();

        // three opening beats, rising in pitch
        if (elapsed == 0 || elapsed == 12 || elapsed == 24) {
            level.m_5594_(null, corePos(), SoundEvents.f_276532_, SoundSource.BLOCKS, 2.5F, 0.6F + elapsed / 48F);
            level.m_5594_(null, corePos(), SoundEvents.f_11739_, SoundSource.BLOCKS, 1.2F, 0.8F);
            RaidFx.ring(level, RaidFx.dust(0xB266FF, 1.4F), coreAt.m_82492_(0, 1.5, 0), 2.2, 18, 0);
            RaidFx.ring(level, RaidFx.dust(0xFFD84A, 1.0F), coreAt.m_82492_(0, 1.4, 0), 1.6, 12, 0);
        }

        // light the braziers in sequence; all are lit by the middle of the countdown
        List<BlockPos> fires = VillageStyle.braziers(config.arenaRadius);
        // A brazier's index is lit once the scaled time passes it. elapsed * 2 * n / total reaches
        // n halfway through the countdown, and the long arithmetic keeps the product from
        // overflowing. With 8 braziers and total 200, elapsed 25 gives lit 2.
        int lit = Math.min(fires.size(), (int) ((long) elapsed * 2 * fires.size() / Math.max(1, total)));
        // The same count for the previous tick, so each brazier is lit exactly once, on the tick
        // its index is crossed. At elapsed 25, before is 1 and only index 1 lights. At elapsed 0
        // the division truncates toward zero, and the max(0, before) below guards the start.
        int before = Math.min(fires.size(), (int) ((elapsed - 1) * 2L * fires.size() / Math.max(1, total)));
        for (int i = Math.max(0, before); i < lit; i++) {
            BlockPos fire = fires.get(i);
            light(level, fire, true);
            RaidFx.far(level, ParticleTypes.f_123756_,
                fire.m_123341_() + 0.5, fire.m_123342_() + 0.6, fire.m_123343_() + 0.5, 14, 0.3, 0.3, 0.3, 0);
            RaidFx.far(level, ParticleTypes.f_123744_,
                fire.m_123341_() + 0.5, fire.m_123342_() + 0.8, fire.m_123343_() + 0.5, 20, 0.25, 0.4, 0.25, 0.04);
            for (ServerPlayer player : players)
                RaidFx.sound(player, SoundEvents.f_11874_, 0.7F, 0.7F + 0.8F * i / fires.size());
        }

        // the screen darkens for the rest of the wait
        int darkAt = (int) (total * 0.55F);
        // The tint lasts until 20 ticks before the countdown ends, and at least one tick.
        if (elapsed == darkAt) {
            for (ServerPlayer player : players) {
                RaidFx.tint(player, 0x0C0618, 0.4F, Math.max(1, left - 20));
                RaidFx.sound(player, SoundEvents.f_11689_.m_203334_(), 1, 0.6F);
            }
        }

        // smoke boils out of the four gates
        float progress = (float) elapsed / Math.max(1, total);
        if (progress >= 0.55F && elapsed % 4 == 0) {
            for (int i = 0; i < 4; i++) {
                Vec3 at = VillageStyle.outsideGate(config.arenaRadius, i);
                RaidFx.far(level, ParticleTypes.f_123778_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 3, 1.5, 0.5, 1.5, 0.02);
                RaidFx.far(level, ParticleTypes.f_123762_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 6, 2, 0.3, 2, 0.02);
            }
        }
        if (elapsed == (int) (total * 0.7F))
            for (ServerPlayer player : players)
                RaidFx.sound(player, SoundEvents.f_12355_.m_203334_(), 0.6F, 0.8F);
        // the last three seconds: a note each second
        if (left <= 60 && left % 20 == 0)
            for (ServerPlayer player : players)
                RaidFx.sound(player, SoundEvents.f_215762_, 1, 1);
    }

    /** Lights or douses a campfire brazier. */
    private static void light(ServerLevel level, BlockPos pos, boolean on) {
        BlockState state = level.m_8055_(pos);
        // Only campfire blocks are changed, and only when their lit state differs.
        if (state.m_60734_() instanceof CampfireBlock
            && state.m_61143_(BlockStateProperties.f_61443_) != on)
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61443_, on), 3);
    }

    // --- waves -------------------------------------------------------------------------------------

    /** Builds the spawn queue for wave `number` and starts it. */
    private static void startWave(ServerLevel level, int number) {
        wave = number;
        pause = -1;
        spawned = 0;
        int players = Math.max(1, Raid.players().size());
        // The wave number is 1-based. Past the end of the script the last wave's spec repeats.
        DefenseConfig.Wave spec = list().get(Math.min(number, list().size()) - 1);
        double crowd = crowd();
        int sized = Math.max(1, config.waveSizePlayers);
        // Per-player scalers count players beyond waveSizePlayers and are floored at 0.5 (health)
        // and 0.75 (damage). With 4 sized, 6 present and 0.1 per extra player, healthCrowd is 1.2.
        double healthCrowd = Math.max(0.5, 1 + config.healthPerExtraPlayer * (players - sized));
        double damageCrowd = Math.max(0.75, 1 + config.damagePerExtraPlayer * (players - sized));
        // The multiplier on each ordinary attacker's base health grows linearly per wave and is
        // divided by the crowd scale, so fewer attackers each get tougher. With 0.2 per wave, wave
        // 3, healthCrowd 1.2 and crowd 1, it is 1.4 * 1.2 = 1.68. With crowd 0.5 it doubles to
        // 3.36.
        double scale = (1 + (mega ? config.megaHealthPerWave : config.healthPerWave) * (number - 1)) * healthCrowd / crowd;

        List<Spawn> list = new ArrayList<>();
        for (DefenseConfig.Group group : spec.groups) {
            EntityType<?> type = resolve(group.entity, group.fallback);
            if (type == null) continue;
            // Group size follows waveSizePlayers, not the head count.
            double base = group.count + group.perPlayer * (sized - 1);
            // A positive base never rounds away to zero attackers. With count 3, perPlayer 1 and 4
            // sized players, base is 6; crowd 0.5 makes 3, and crowd 0.1 would still make 1.
            int count = base > 0 ? Math.max(1, (int) Math.round(base * crowd)) : 0;
            for (int i = 0; i < count; i++) list.add(new Spawn(type, false, null,
                scale, group.health, group.damageScale * damageCrowd / crowd));
        }
        // mix the groups with a shuffle seeded from the level's random
        java.util.Collections.shuffle(list, new java.util.Random(level.f_46441_.m_188505_()));
        queue.clear();
        queue.addAll(list);

        if (spec.boss != null) {
            EntityType<?> type = resolve(spec.boss.entity, spec.boss.fallback);
            if (type != null) {
                double health = spec.boss.health * (1 + spec.boss.healthPerPlayer * (players - 1));
                // The mini-boss is queued after the shuffle, so it always arrives last. Its base
                // health of 0 makes spawnOne use the given health as is.
                queue.addLast(new Spawn(type, true, spec.boss.name, health, 0, spec.boss.damageScale));
            }
        }
        // Never below 1, since the wave bar divides by it.
        waveSize = Math.max(1, queue.size());

        // announce the wave; a boss wave turns the bar red and shakes the screen
        if (Raid.bar() != null)
            Raid.bar().m_6451_(spec.boss != null ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PURPLE);
        for (ServerPlayer player : Raid.players()) {
            RaidFx.sound(player, SoundEvents.f_12355_.m_203334_(), 1, spec.boss != null ? 0.7F : 1);
            if (spec.boss != null) {
                RaidFx.shake(player, 0.8F, 25);
                RaidFx.tint(player, RaidFx.RED, 0.2F, 40);
            }
        }
        for (BlockPos fire : VillageStyle.braziers(config.arenaRadius))
            RaidFx.far(level, ParticleTypes.f_123756_,
                fire.m_123341_() + 0.5, fire.m_123342_() + 0.6, fire.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0);
    }

    /** Resolves an entity id, falling back to the second id when the first type is not installed. */
    private static EntityType<?> resolve(String id, String fallback) {
        // An unknown or malformed id resolves to no type rather than throwing.
        EntityType<?> type = id == null ? null : EntityType.m_20632_(id).orElse(null);
        if (type == null && fallback != null && !fallback.isBlank())
            type = EntityType.m_20632_(fallback).orElse(null);
        if (type == null)
            fr.evbeno.events.EvbenoEvents.LOGGER.warn("[EvbenoEvents] Defense attacker {} is not installed and has no fallback.", id);
        return type;
    }

    // --- attackers ---------------------------------------------------------------------------------

    /** Strips a spawned attacker: no attribute modifiers, plain copies of its gear, and no drops of it. */
    static void plain(Mob mob) {
        for (net.minecraft.world.entity.ai.attributes.Attribute attribute
            : net.minecraft.core.registries.BuiltInRegistries.f_256951_) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance instance = mob.m_21051_(attribute);
            if (instance != null) instance.m_22132_();
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = mob.m_6844_(slot);
            // Each piece of gear is replaced by a new stack of the same item and count, and its
            // drop chance is set to 0.
            if (!stack.m_41619_()) mob.m_8061_(slot, new ItemStack(stack.m_41720_(), stack.m_41613_()));
            mob.m_21409_(slot, 0);
        }
    }

    /** Spawns one queued arrival at a gate; a failure costs that one arrival only. */
    private static void spawn(ServerLevel level, Spawn spec) {
        try {
            spawnOne(level, spec);
        } catch (RuntimeException e) {
            fr.evbeno.events.EvbenoEvents.LOGGER.error(
                "[EvbenoEvents] Defense could not spawn {}", spec.type, e);
            // A failed spawn still counts, so the wave's count and gate rotation advance.
            spawned++;
        }
    }

    private static void spawnOne(ServerLevel level, Spawn spec) {
        int r = config.arenaRadius;
        // Arrivals rotate through the four gates in spawn order. Failed and refused spawns also
        // advance the count, so the rotation keeps going.
        int gate = spawned % 4;
        Vec3 at = VillageStyle.outsideGate(r, gate);
        // spread arrivals sideways along the gate
        Vec3 side = new Vec3(-(at.f_82481_ - 0.5), 0, at.f_82479_ - 0.5).m_82541_();
        double offset = (level.f_46441_.m_188500_() - 0.5) * 6;
        double back = level.f_46441_.m_188500_() * 3;
        // and a little way back from it
        Vec3 out = new Vec3(at.f_82479_ - 0.5, 0, at.f_82481_ - 0.5).m_82541_();
        Vec3 pos = at.m_82549_(side.m_82490_(offset)).m_82549_(out.m_82490_(back));

        Entity entity = spec.type.m_20615_(level);
        if (entity instanceof LivingEntity living) {
            // Faces the new arrival toward the arena center.
            float yaw = (float) Math.toDegrees(Math.atan2(pos.f_82479_ - 0.5, -(pos.f_82481_ - 0.5)));
            living.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0);
            if (living instanceof Mob mob) {
                // Spawn finalization runs before plain, so anything it adds (gear, attribute
                // modifiers) is stripped again right after. The mob is also made persistent and
                // barred from picking up loot.
                mob.m_6518_(level, level.m_6436_(BlockPos.m_274446_(pos)), MobSpawnType.EVENT, null, null);
                mob.m_21530_();
                mob.m_21553_(false);
                plain(mob);
            }
            // bosses get a set health, others a multiple of their own (or the group's) base health
            var health = living.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_);
            if (health != null) {
                // Non-boss health is the group's health, when set, or else the type's own base,
                // times the wave multiplier. A 20-health type at multiplier 1.68 gets 33.6. A boss
                // takes its configured health as is, or its own base when that is 0 or less.
                double own = spec.baseHealth > 0 ? spec.baseHealth : health.m_22115_();
                double base = spec.boss
                    ? spec.health > 0 ? spec.health : own
                    : own * spec.health;
                // Capped at one million whatever the script and scalers give.
                health.m_22100_(Math.min(base, 1_000_000));
            }
            living.m_21153_(living.m_21233_());
            // a refused spawn still counts toward the wave
            if (!level.m_7967_(living)) {
                spawned++;
                return;
            }
            // make sure the attacker can follow targets across the arena
            if (living instanceof Mob follower) {
                // Stripped a second time after joining the level, and health is refilled below, so
                // anything added on joining cannot keep changing maximum health.
                plain(follower);
                var follow = follower.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22277_);
                // Follow range is raised to at least aggroRange + 16, so targets handed out by
                // steer stay trackable.
                if (follow != null && follow.m_22115_() < Defense.config.aggroRange + 16)
                    follow.m_22100_(Defense.config.aggroRange + 16);
            }
            living.m_21153_(living.m_21233_());
            // no mounts
            Entity vehicle = living.m_20202_();
            if (vehicle != null) {
                // Any mount is dismounted and removed.
                living.m_8127_();
                vehicle.m_146870_();
            }
            attackers.add(living);
            bornAt.put(living, Raid.ticks());
            // Only a positive scaler other than 1 is stored. Absence reads as 1 in damageScale.
            if (spec.damageScale > 0 && spec.damageScale != 1) damageScales.put(living, spec.damageScale);
            spawned++;
            RaidFx.far(level, ParticleTypes.f_123755_,
                pos.f_82479_, pos.f_82480_ + 0.8, pos.f_82481_, 10, 0.4, 0.6, 0.4, 0.02);
            if (spec.boss) {
                miniBoss = living;
                miniBossName = spec.name;
                // the mini-boss glows for half an hour
                living.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 20 * 60 * 30, 0, false, false));
                RaidFx.far(level, ParticleTypes.f_123812_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 1, 0, 0, 0, 0);
                RaidFx.bolt(level, pos.f_82479_, pos.f_82480_, pos.f_82481_);
                for (ServerPlayer player : Raid.players()) {
                    RaidFx.sound(player, SoundEvents.f_12563_, 0.6F, 1.2F);
                    RaidFx.shake(player, 1, 25);
                }
            }
            return;
        }
        // A type that is not living is discarded but still counted toward the wave.
        if (entity != null) entity.m_146870_();
        spawned++;
    }

    // --- the fight ---------------------------------------------------------------------------------

    static void tickFight(ServerLevel level) {
        int now = Raid.ticks();

        // a minute with no player in the raid is a loss
        if (Raid.players().isEmpty()) {
            // 20 * 60 = 1200 consecutive ticks with no player. Any player present restarts the
            // count.
            if (++lonely >= 20 * 60) {
                Raid.finish(level, false);
                return;
            }
        } else lonely = 0;

        // The Nexus shockwave keeps advancing during the pause between waves.
        if (shockwave >= 0) tickShockwave(level);

        // During the pause nothing spawns or is steered, and the attacker set is not pruned.
        if (pause >= 0) {
            tickPause(level);
            return;
        }

        // trickle in, faster with a larger crowd scale
        if (!queue.isEmpty() && now % Math.max(1, (int) Math.round(SPAWN_EVERY / crowd())) == 0)
            spawn(level, queue.pollFirst());

        // drop dead or removed attackers
        attackers.removeIf(attacker -> attacker.m_213877_() || attacker.m_21224_());
        holdDown(level);

        if (miniBoss != null && (miniBoss.m_213877_() || miniBoss.m_21224_())) {
            Vec3 at = miniBoss.m_20182_();
            RaidFx.far(level, ParticleTypes.f_123812_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 1, 0, 0, 0, 0);
            RaidFx.far(level, ParticleTypes.f_123767_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 60, 1, 1.2, 1, 0.4);
            for (ServerPlayer player : Raid.players()) RaidFx.sound(player, SoundEvents.f_12496_, 0.7F, 1.2F);
            miniBoss = null;
            miniBossName = null;
            if (Raid.bar() != null) Raid.bar().m_6451_(BossEvent.BossBarColor.PURPLE);
        }

        // A Nexus removed by other means counts as broken, as does zero health.
        if (nexus == null || nexus.m_213877_() || health <= 0) {
            breakNexus(level);
            return;
        }

        if (now % 20 == 0) {
            steer(level);
            hitNexus(level);
            // A strike this second may have finished the Nexus, so unstick is skipped and the loss
            // runs at once.
            if (health <= 0) {
                breakNexus(level);
                return;
            }
            unstick(level);
        }
        // the heart's hum
        if (now % 10 == 0) hum(level, now);

        // clear golems, stray summons and old arrows
        if (now % 40 == 0) {
            sendGolemsAway(level);
            thinLeftovers(level);
        }

        // The wave ends only once every queued arrival has spawned and every attacker is gone.
        if (queue.isEmpty() && attackers.isEmpty()) waveCleared(level);
    }

    /** True when another entity of this type would exceed the configured summon limit for it. */
    static boolean overSummonLimit(ServerLevel level, net.minecraft.world.entity.Entity entity) {
        java.util.Map<String, Integer> limits = config.summonLimits;
        if (limits == null || limits.isEmpty()) return false;
        String id = String.valueOf(net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
        Integer limit = limits.get(id);
        if (limit == null || limit < 0) return false;
        if (limit == 0) return true;
        int alive = 0;
        // Counts the other living entities of this type and stops once the limit is reached. With
        // limit 3, two others alive lets this one through; three refuses it. A limit of 0 refuses
        // every one, and a negative or missing limit never refuses.
        for (net.minecraft.world.entity.Entity other : level.m_143280_(entity.m_6095_(),
            o -> o.m_6084_() && o != entity))
            if (++alive >= limit) return true;
        return false;
    }

    /**
     * Removes the oldest stray hostiles over the summon cap and old arrows left around the arena. Owned mobs are
     * not strays.
     */
    private static void thinLeftovers(ServerLevel level) {
        // The box is fixed around the world origin, from y 88 to 152, reaching 16 blocks past the
        // arena radius.
        int reach = config.arenaRadius + 16;
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
            -reach, 88, -reach, reach, 152, reach);

        // A negative cap turns the thinning of strays off. Owned mobs, attackers and the mini-boss
        // are never counted.
        if (config.summonCap >= 0) {
            java.util.List<Mob> summons = new java.util.ArrayList<>(
                level.m_6443_(Mob.class, box, mob -> mob instanceof net.minecraft.world.entity.monster.Enemy
                    && mob.m_6084_() && !attackers.contains(mob) && mob != miniBoss
                    && !(mob instanceof net.minecraft.world.entity.OwnableEntity ownable
                    && ownable.m_21805_() != null)));
            if (summons.size() > config.summonCap) {
                summons.sort(java.util.Comparator.comparingInt((Mob mob) -> mob.f_19797_).reversed());
                for (int i = 0; i < summons.size() - config.summonCap; i++) summons.get(i).m_146870_();
            }
        }

        // arrows older than ten seconds that cannot be picked up; tridents stay
        for (net.minecraft.world.entity.projectile.AbstractArrow arrow : level.m_6443_(
            net.minecraft.world.entity.projectile.AbstractArrow.class, box,
            shot -> shot.f_19797_ > 200
                && !(shot instanceof net.minecraft.world.entity.projectile.ThrownTrident)
                && shot.f_36705_ != net.minecraft.world.entity.projectile.AbstractArrow.Pickup.ALLOWED))
            arrow.m_146870_();
    }

    /** Pulls attackers that float higher than the allowed lift above the ground back down. */
    private static void holdDown(ServerLevel level) {
        double lift = config.attackerMaxLift;
        if (lift <= 0) return;
        for (LivingEntity attacker : attackers) {
            // Skips attackers that are grounded, riding, in water, climbing, or pressed against a
            // wall.
            if (attacker.m_20096_() || attacker.m_20159_() || attacker.m_20069_() || attacker.m_6147_() || attacker.f_19862_)
                continue;
            int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                attacker.m_146903_(), attacker.m_146907_());
            double above = attacker.m_20186_() - ground;
            if (above <= lift) continue;
            // well above the limit: put it back at the allowed height
            if (above > lift + 1.5) attacker.m_6021_(attacker.m_20185_(), ground + lift, attacker.m_20189_());
            Vec3 motion = attacker.m_20184_();
            // Horizontal speed is damped to 60% and vertical speed forced to at least 0.3
            // downward. Fall distance is cleared so the drop cannot hurt it.
            attacker.m_20334_(motion.f_82479_ * 0.6, Math.min(motion.f_82480_, -0.3), motion.f_82481_ * 0.6);
            attacker.f_19864_ = true;
            attacker.f_19789_ = 0;
        }
    }

    /**
     * Every second: keeps attackers inside the arena, makes lingering ones glow, brings far-off idle ones in through
     * the nearest gate, and points each one at the nearest defender in range or else at the Nexus.
     */
    private static void steer(ServerLevel level) {
        int r = config.arenaRadius;
        Vec3 foot = VillageStyle.NEXUS;
        List<LivingEntity> prey = new ArrayList<>();
        for (ServerPlayer player : Raid.players()) {
            Raid.Participant participant = Raid.participant(player);
            if (!player.m_5833_() && player.m_9236_() == level
                && (participant == null || !participant.downed)) prey.add(player);
        }
        // Both distances are squared. The leash multiplier 2.25 is 1.5², so a player chase is
        // dropped past 1.5 times the aggro range. With aggro 16 that is 256 and 576, or 16 and 24
        // blocks.
        double reach = config.aggroRange * config.aggroRange;
        double leash = reach * 2.25;
        for (LivingEntity attacker : attackers) {
            Vec3 pos = attacker.m_20182_();
            // Below y 80, or more than 24 blocks past the arena edge, the attacker is moved back
            // to a random gate and its motion and fall distance are cleared.
            if (pos.f_82480_ < 80 || !RaidArena.inArena(pos, r + 24)) {
                // fell below the arena or left it: put it back at a random gate
                Vec3 gate = VillageStyle.outsideGate(r, level.f_46441_.m_188503_(4));
                attacker.m_6021_(gate.f_82479_, gate.f_82480_, gate.f_82481_);
                attacker.m_20256_(Vec3.f_82478_);
                attacker.f_19789_ = 0;
                continue;
            }
            // attackers that linger start glowing
            int age = Raid.ticks() - bornAt.getOrDefault(attacker, Raid.ticks());
            if (age >= config.glowSeconds * 20 && !attacker.m_21023_(MobEffects.f_19619_))
                attacker.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 20 * 60 * 10, 0, false, false));

            if (attacker instanceof Mob mob) {
                LivingEntity target = mob.m_5448_();
                boolean onNexus = target != null && target == nexus;
                boolean lost = target == null || !target.m_6084_() || target.m_5833_()
                    || target.m_9236_() != level
                    // fighting another mob rather than the Nexus
                    || target instanceof Mob && !onNexus
                    || target instanceof ServerPlayer && (!prey.contains(target) || target.m_20280_(attacker) > leash);
                // far from the Nexus with no player to fight: bring it in through the nearest gate
                if (age >= config.glowSeconds * 2 * 20 && pos.m_82554_(foot) > 24
                    && (lost || onNexus)) {
                    Vec3 inside = nearestGateInside(pos, r);
                    RaidFx.far(level, ParticleTypes.f_123760_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 20, 0.3, 0.6, 0.3, 0.2);
                    attacker.m_6021_(inside.f_82479_, inside.f_82480_, inside.f_82481_);
                    // Setting the spawn tick back leaves the attacker exactly glowSeconds old. It
                    // keeps glowing, but must wait another glowSeconds before it can be recalled
                    // again. With glowSeconds 30, the first recall comes at 60 s and the next no
                    // sooner than 30 s later.
                    bornAt.put(attacker, Raid.ticks() - config.glowSeconds * 20);
                }
                if (lost || onNexus) {
                    LivingEntity nearest = null;
                    double best = reach;
                    for (LivingEntity candidate : prey) {
                        if (candidate.m_213877_() || !candidate.m_6084_()) continue;
                        double d = candidate.m_20280_(attacker);
                        if (d < best) {
                            best = d;
                            nearest = candidate;
                        }
                    }
                    if (nearest != null) mob.m_6710_(nearest);
                    else if (!onNexus) goForNexus(mob, pos, foot);
                    else walkUp(mob, pos, foot);
                }
                approach(mob, pos, foot);
            }
        }
    }

    /** Paths a mob toward its target when it is far away or cannot see it. */
    private static void approach(Mob mob, Vec3 pos, Vec3 foot) {
        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_()) return;
        boolean onNexus = target == nexus;
        Vec3 to = onNexus ? foot : target.m_20182_();
        double distance = pos.m_82554_(to);
        // a mob already in reach must not be re-pathed every second
        if ((distance > (onNexus ? 8 : 14) || !mob.m_21574_().m_148306_(target)) && distance > 2.5)
            mob.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, 1.0);
    }

    /** No defender in reach: aim it at the Nexus and walk. */
    private static void goForNexus(Mob mob, Vec3 pos, Vec3 foot) {
        if (nexus != null && !nexus.m_213877_()) mob.m_6710_(nexus);
        walkUp(mob, pos, foot);
    }

    private static void walkUp(Mob mob, Vec3 pos, Vec3 foot) {
        if (mob.m_5448_() != nexus && pos.m_82554_(foot) > 2.5)
            mob.m_21573_().m_26519_(foot.f_82479_, foot.f_82480_, foot.f_82481_, 1.0);
    }

    /** The spot just inside the gate nearest to a position. */
    private static Vec3 nearestGateInside(Vec3 pos, int r) {
        Vec3 best = null;
        for (int i = 0; i < 4; i++) {
            Direction out = VillageStyle.gate(i);
            // Four blocks inside the arena edge on the gate's axis, at y 101.
            Vec3 inside = new Vec3(0.5 + out.m_122429_() * (r - 4), 101, 0.5 + out.m_122431_() * (r - 4));
            if (best == null || inside.m_82557_(pos) < best.m_82557_(pos)) best = inside;
        }
        return best;
    }

    /**
     * Attackers right at the Nexus and not busy with a player strike it; a landed strike shows as a swing with the
     * attacker looking at the core.
     */
    private static void hitNexus(ServerLevel level) {
        Vec3 coreAt = core();
        for (LivingEntity attacker : new ArrayList<>(attackers)) {
            // within 3.6 blocks around the Nexus and 3 up or down
            double dx = attacker.m_20185_() - VillageStyle.NEXUS.f_82479_;
            double dz = attacker.m_20189_() - VillageStyle.NEXUS.f_82481_;
            double dy = attacker.m_20186_() - VillageStyle.NEXUS.f_82480_;
            // Horizontal distance is compared squared against 3.6², and vertical distance within 3
            // blocks.
            if (dx * dx + dz * dz > 3.6 * 3.6 || Math.abs(dy) > 3) continue;
            // attackers chasing a player do not strike
            if (attacker instanceof Mob mob && mob.m_5448_() instanceof ServerPlayer) continue;
            if (strikeNexus(level, attacker, false)) {
                attacker.m_6674_(InteractionHand.MAIN_HAND);
                if (attacker instanceof Mob pawn) pawn.m_21563_().m_24946_(coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_);
            }
        }
    }

    /** Attacker types that shrug off arrows; player arrows hurt them directly instead. */
    private static final java.util.Set<String> ARROWPROOF = java.util.Set.of("trials:breeze", "rottencreatures:immortal");

    /**
     * During the fight, a player's arrow (not a trident) hitting an arrowproof attacker or boss deals its damage
     * directly as a player attack and is removed. Returns whether the hit was handled here.
     */
    static boolean shotAtArrowproof(net.minecraft.world.entity.projectile.Projectile projectile,
                                    net.minecraft.world.entity.Entity target) {
        if (Raid.state() != Raid.State.FIGHT) return false;
        if (!(projectile instanceof net.minecraft.world.entity.projectile.AbstractArrow arrow)
            || arrow instanceof net.minecraft.world.entity.projectile.ThrownTrident
            || !(arrow.m_19749_() instanceof ServerPlayer shooter)
            || !(target instanceof LivingEntity living)
            || !((attackers.contains(living) || Raid.isBoss(living))
            && ARROWPROOF.contains(net.minecraft.world.entity.EntityType.m_20613_(target.m_6095_()).toString()))) return false;
        // damage from the arrow's speed and base damage, capped at 1000
        float damage = (float) Math.ceil(Math.min(arrow.m_20184_().m_82553_() * arrow.m_36789_(), 1e3));
        living.m_6469_(living.m_269291_().m_269075_(shooter), Math.max(1, damage));
        arrow.m_146870_();
        return true;
    }

    /** Damages the Nexus for one attacker's strike; blasts skip the cooldown. Returns whether the strike landed. */
    static boolean strikeNexus(ServerLevel level, Entity by, boolean blast) {
        if (Raid.state() != Raid.State.FIGHT || health <= 0 || nexus == null
            || !(by instanceof LivingEntity attacker)) return false;
        int now = Raid.ticks();
        Integer last = lastStrike.get(attacker);
        // one strike per attacker every STRIKE_EVERY ticks, unless it is a blast
        if (!blast && last != null && now - last < STRIKE_EVERY) return false;
        lastStrike.put(attacker, now);
        // A crowd scale below 1 raises each ordinary strike, since fewer attackers must still
        // threaten the Nexus. Above 1 the divisor is capped at 1, so per-hit damage never drops.
        // With nexusDamage 5: crowd 0.5 gives 10, crowd 2 gives 5. The mini-boss always deals
        // bossNexusDamage.
        int damage = attacker == miniBoss
            ? config.bossNexusDamage
            : Math.max(1, (int) Math.round(config.nexusDamage / Math.min(1, crowd())));
        health -= damage;
        nexus.flinch();

        Vec3 coreAt = core();
        float share = (float) Math.max(0, health) / Math.max(1, config.nexusHealth);
        // every hit the Nexus takes: a thunk and a flash in the heart, lower in pitch as it weakens
        level.m_5594_(null, corePos(), SoundEvents.f_144245_, SoundSource.BLOCKS, 2, 0.5F + share * 0.6F);
        level.m_5594_(null, corePos(), SoundEvents.f_144050_, SoundSource.BLOCKS, 0.6F, 0.6F + share * 0.6F);
        RaidFx.far(level, ParticleTypes.f_123797_, coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_, 14, 0.5, 0.8, 0.5, 0.4);
        RaidFx.far(level, RaidFx.dust(RaidFx.RED, 1.4F), coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_, 10, 0.6, 0.9, 0.6, 0);
        RaidFx.far(level, RaidFx.dust(0xB266FF, 1.2F), coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_, 8, 0.7, 1, 0.7, 0);

        // the shockwave fires once, when health first drops to the configured share
        if (!shockwaveSent && config.shockwaveAt > 0 && health > 0 && share <= config.shockwaveAt)
            sendShockwave(level);

        // critical: the Nexus changes mood and every player is warned
        if (share < CRITICAL) {
            if (nexus.mood() != Nexus.CRITICAL) {
                nexus.setMood(Nexus.CRITICAL);
                level.m_5594_(null, corePos(), SoundEvents.f_11738_,
                    SoundSource.BLOCKS, 2, 0.6F);
            }
            for (ServerPlayer player : Raid.players()) {
                RaidFx.sound(player, SoundEvents.f_215762_, 0.9F, 1.2F);
                RaidFx.vignette(player, RaidFx.RED, 30);
            }
        }
        return true;
    }

    /** Sets off the one-time shockwave from the Nexus. */
    private static void sendShockwave(ServerLevel level) {
        shockwaveSent = true;
        shockwave = 0;
        Vec3 at = core();
        level.m_5594_(null, corePos(), SoundEvents.f_215771_, SoundSource.HOSTILE, 4, 0.7F);
        level.m_5594_(null, corePos(), SoundEvents.f_11739_, SoundSource.BLOCKS, 3, 0.5F);
        RaidFx.far(level, ParticleTypes.f_235902_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        RaidFx.far(level, ParticleTypes.f_123789_, at.f_82479_, at.f_82480_, at.f_82481_, 80, 0.8, 1.2, 0.8, 0.6);
        for (ServerPlayer player : Raid.players()) {
            RaidFx.shake(player, 1.2F, 30);
            RaidFx.tint(player, 0xB266FF, 0.35F, 30);
        }
    }

    /**
     * Moves the shockwave ring outward by three blocks a tick; ordinary attackers it passes outside the safe radius
     * die.
     */
    private static void tickShockwave(ServerLevel level) {
        Vec3 foot = VillageStyle.NEXUS;
        // The ring grows 3 blocks a tick, from the old radius to the new one.
        double from = shockwave, to = from + 3.0;
        shockwave = to;

        // About five particles per block of radius, kept between 16 and 96.
        int points = (int) Math.min(96, Math.max(16, to * 5));
        for (int i = 0; i < points; i++) {
            double a = Math.PI * 2 * i / points;
            double x = foot.f_82479_ + Math.cos(a) * to, z = foot.f_82481_ + Math.sin(a) * to;
            RaidFx.far(level, RaidFx.dust(0xB266FF, 2), x, foot.f_82480_ + 0.6, z, 1, 0.1, 0.3, 0.1, 0);
            if (i % 4 == 0)
                RaidFx.far(level, ParticleTypes.f_123771_, x, foot.f_82480_ + 1.2, z, 1, 0.1, 0.4, 0.1, 0);
        }
        for (LivingEntity attacker : List.copyOf(attackers)) {
            // the mini-boss and boss-like attackers stand through it
            if (attacker.m_213877_() || attacker.m_21224_() || attacker == miniBoss || bossLike(attacker)) continue;
            double dx = attacker.m_20185_() - foot.f_82479_, dz = attacker.m_20189_() - foot.f_82481_;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Only attackers inside the band the ring crossed this tick are hit, so each is struck
            // at most once per pass. Anything within shockwaveSafeRadius is always spared.
            if (d > from && d <= to && d > config.shockwaveSafeRadius) {
                RaidFx.far(level, RaidFx.dust(0xB266FF, 1.5F),
                    attacker.m_20185_(), attacker.m_20186_() + 1, attacker.m_20189_(), 12, 0.3, 0.6, 0.3, 0);
                attacker.m_6074_();
            }
        }
        // The ring stops 24 blocks past the arena radius and returns to idle (-1).
        if (to > config.arenaRadius + 24) shockwave = -1;
    }

    // Attackers with at least 100 max health count as bosses, whatever their class.
    private static boolean bossLike(LivingEntity entity) {
        // Any attacker with 100 or more maximum health counts as boss-like.
        return entity.m_21233_() >= 100;
    }

    /** A Nexus entity was broken: a stale one is just removed, the current one ends the Nexus's health. */
    static void breakNexus(Nexus which) {
        // A broken Nexus that is not the current one is removed with no effect on health.
        if (which != nexus) {
            which.m_146870_();
            return;
        }
        health = 0;
        // During the fight the current entity is left in place. The next fight tick sees zero
        // health and runs the loss.
        if (Raid.state() != Raid.State.FIGHT) which.m_146870_();
    }

    /** Nexus at zero: the raid is lost. */
    private static void breakNexus(ServerLevel level) {
        health = 0;
        if (nexus != null && !nexus.m_213877_()) nexus.setMood(Nexus.OVERLOAD);
        level.m_5594_(null, corePos(), SoundEvents.f_11738_, SoundSource.BLOCKS, 3, 0.5F);
        level.m_5594_(null, corePos(), SoundEvents.f_276532_, SoundSource.BLOCKS, 3, 0.5F);
        for (ServerPlayer player : Raid.players()) {
            RaidFx.sound(player, SoundEvents.f_215772_, 1, 0.8F);
            RaidFx.tint(player, RaidFx.RED, 0.3F, 50);
        }
        Raid.finish(level, false);
    }

    /** The heart's hum: glow and rising particles, sparks and a quicker chime when critical. */
    private static void hum(ServerLevel level, int now) {
        Vec3 coreAt = core();
        float share = (float) health / Math.max(1, config.nexusHealth);
        boolean critical = share < CRITICAL;
        RaidFx.far(level, RaidFx.dust(critical ? RaidFx.RED : 0xB266FF, 1.2F),
            coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_, 4, 0.7, 1.4, 0.7, 0);
        RaidFx.far(level, ParticleTypes.f_123810_,
            coreAt.f_82479_, coreAt.f_82480_ + 1.2, coreAt.f_82481_, 1, 0.3, 0.4, 0.3, 0.02);
        if (now % 40 == 0)
            RaidFx.far(level, RaidFx.dust(0xFFD84A, 1), coreAt.f_82479_, coreAt.f_82480_ - 1.4, coreAt.f_82481_, 6, 1.2, 0.1, 1.2, 0);
        if (critical)
            RaidFx.far(level, ParticleTypes.f_175830_, coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_, 3, 0.5, 1, 0.5, 0.2);
        if (now % (critical ? 40 : 80) == 0)
            level.m_5594_(null, corePos(), SoundEvents.f_11737_,
                SoundSource.BLOCKS, 1.4F, critical ? 1.4F : 0.9F);
    }

    /** Anti-softlock: a player stuck inside a block for two seconds is moved to their square spot. */
    private static void unstick(ServerLevel level) {
        List<ServerPlayer> players = Raid.players();
        // square spots are handed out by position in the player list
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer player = players.get(i);
            if (player.m_5833_() || player.m_9236_() != level) {
                stuck.remove(player);
                continue;
            }
            if (!player.m_5830_()) {
                stuck.remove(player);
                continue;
            }
            int seconds = stuck.merge(player, 1, Integer::sum);
            if (seconds >= 2) {
                stuck.remove(player);
                Vec3 spot = VillageStyle.squareSpot(i, Math.max(1, players.size()));
                RaidFx.far(level, ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 20, 0.3, 0.6, 0.3, 0.2);
                Raid.move(player, level, spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), player.m_146909_());
                player.f_19789_ = 0;
                RaidFx.sound(player, SoundEvents.f_11757_, 0.8F, 1.2F);
            }
        }
    }

    /** Removes iron golems from around the arena. */
    private static void sendGolemsAway(ServerLevel level) {
        int reach = config.arenaRadius + 30;
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
            -reach, 70, -reach, reach, 160, reach);
        for (net.minecraft.world.entity.animal.IronGolem golem : level.m_45976_(
            net.minecraft.world.entity.animal.IronGolem.class, box)) {
            RaidFx.far(level, ParticleTypes.f_123759_, golem.m_20185_(), golem.m_20186_() + 1, golem.m_20189_(), 10, 0.5, 0.8, 0.5, 0.02);
            golem.m_146870_();
        }
    }

    private static void waveCleared(ServerLevel level) {
        if (wave >= waves()) {
            Raid.finish(level, true);
            return;
        }
        // At least 20 ticks even when pauseSeconds is 0 or negative.
        pause = Math.max(20, config.pauseSeconds * 20);
        // tell the shop and give the Nexus some health back
        DefenseShop.onWaveCleared();
        health = Math.min(config.nexusHealth, health + config.nexusRegenPerWave);
        // Mood returns to normal only if the regenerated health is back at or above the critical
        // share.
        if (nexus != null && (float) health / Math.max(1, config.nexusHealth) >= CRITICAL)
            nexus.setMood(Nexus.IDLE);
        Raid.standUpAll(level);
        Vec3 coreAt = core();
        RaidFx.far(level, ParticleTypes.f_123767_, coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_, 40, 0.8, 1.2, 0.8, 0.4);
        RaidFx.column(level, RaidFx.dust(0x7CFF6B, 1.2F), VillageStyle.NEXUS.f_82479_, VillageStyle.NEXUS.f_82480_, VillageStyle.NEXUS.f_82481_, 4, 1.2);
        level.m_5594_(null, corePos(), SoundEvents.f_11739_, SoundSource.BLOCKS, 2.5F, 1.4F);
        level.m_5594_(null, corePos(), SoundEvents.f_144243_, SoundSource.BLOCKS, 2.5F, 1.2F);
        for (ServerPlayer player : Raid.players()) {
            RaidFx.sound(player, SoundEvents.f_12275_, 0.6F, 1.1F);
            RaidFx.vignette(player, RaidFx.RED, 0);
        }
        if (Raid.bar() != null) Raid.bar().m_6451_(BossEvent.BossBarColor.GREEN);
    }

    /** Between waves: count down to the next one, with a chime for each of the last three seconds. */
    private static void tickPause(ServerLevel level) {
        // A chime at 3, 2 and 1 seconds left, pitch 0.8, 1.0 and 1.2.
        if (pause <= 60 && pause % 20 == 0 && pause > 0)
            level.m_5594_(null, corePos(), SoundEvents.f_276532_, SoundSource.BLOCKS, 2,
                0.8F + 0.2F * (3 - pause / 20));
        if (Raid.ticks() % 10 == 0) hum(level, Raid.ticks());
        if (Raid.ticks() % 20 == 0) unstick(level);
        // Decrement comes before the test, so a 20-tick pause starts the next wave on its 20th
        // tick.
        if (--pause <= 0) startWave(level, wave + 1);
    }

    // --- end ---------------------------------------------------------------------------------------

    /**
     * Called when the raid finishes: a win pays every participant a bonus for the Nexus health left. The attackers
     * are removed either way, and a loss douses the braziers.
     */
    static void onEnd(ServerLevel level, boolean won) {
        if (won) {
            double share = (double) Math.max(0, health) / Math.max(1, config.nexusHealth);
            // nexusPoints scaled by the health share left: 500 points at 60 of 100 health give
            // each participant 300.
            int bonus = (int) Math.round(config.nexusPoints * share);
            for (Raid.Participant participant : Raid.participants()) participant.bonus += bonus;
            if (nexus != null) nexus.setMood(Nexus.TRIUMPH);
        }

        queue.clear();
        for (LivingEntity attacker : attackers) {
            if (attacker.m_213877_()) continue;
            Vec3 at = attacker.m_20182_();
            RaidFx.far(level, ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 20, 0.5, 0.8, 0.5, 0.03);
            attacker.m_146870_();
        }
        attackers.clear();
        miniBoss = null;
        if (!won) {
            // a lost village goes dark
            for (BlockPos fire : VillageStyle.braziers(config.arenaRadius)) {
                light(level, fire, false);
                RaidFx.far(level, ParticleTypes.f_123755_,
                    fire.m_123341_() + 0.5, fire.m_123342_() + 0.8, fire.m_123343_() + 0.5, 12, 0.2, 0.6, 0.2, 0.03);
            }
        }
    }

    /**
     * The finale. On a win: chimes, rings, sparks and fireworks around the Nexus. On a loss: the Nexus shudders,
     * bursts at tick 50, and a shockwave razes the village around it.
     */
    static void tickFinale(ServerLevel level, int age, boolean won) {
        Vec3 coreAt = core();
        if (won) {
            // Rings alternate between the first two win colours, and the pitch cycles through four
            // steps of 0.15.
            if (age % 12 == 0 && age < 120) {
                level.m_5594_(null, corePos(), SoundEvents.f_144243_, SoundSource.BLOCKS, 2.5F,
                    1 + (age / 12 % 4) * 0.15F);
                RaidFx.ring(level, RaidFx.dust(WIN_COLORS[age / 12 % 2], 1.4F), coreAt.m_82492_(0, 1.5, 0), 2.4, 16, 0);
            }
            if (age % 4 == 0 && age < 160)
                RaidFx.far(level, ParticleTypes.f_123810_,
                    coreAt.f_82479_, coreAt.f_82480_ + 1.5, coreAt.f_82481_, 4, 0.4, 0.8, 0.4, 0.12);
            if (age % 14 == 0 && age < 150) {
                int n = WIN_COLORS.length;
                // fireworks on a ring 8 to 14 blocks around the Nexus
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                double radius = 8 + level.f_46441_.m_188500_() * 6;
                RaidFx.firework(level, 0.5 + Math.cos(angle) * radius, 102, 0.5 + Math.sin(angle) * radius,
                    level.f_46441_, WIN_COLORS[level.f_46441_.m_188503_(n)], WIN_COLORS[level.f_46441_.m_188503_(n)]);
            }
            return;
        }
        // the Nexus shudders, louder and harder as the burst nears
        if (age < BLAST_AT) {
            if (age % 2 == 0) {
                RaidFx.far(level, ParticleTypes.f_175830_, coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_, 6, 0.8, 1.4, 0.8, 0.3);
                RaidFx.far(level, ParticleTypes.f_123789_, coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_, 8, 1.6, 1.6, 1.6, 0.05);
            }
            if (age % 10 == 0) {
                level.m_5594_(null, corePos(), SoundEvents.f_11737_, SoundSource.BLOCKS,
                    2, 0.8F + age / 50F);
                for (ServerPlayer player : Raid.players())
                    RaidFx.shake(player, 0.2F + 0.6F * age / BLAST_AT, 10);
            }
            return;
        }
        // the burst, and the Nexus entity goes
        if (age == BLAST_AT) {
            RaidFx.far(level, ParticleTypes.f_123812_, coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_, 3, 1, 1, 1, 0);
            RaidFx.far(level, ParticleTypes.f_123747_, coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_, 1, 0, 0, 0, 0);
            RaidFx.far(level, RaidFx.dust(0xB266FF, 2.5F), coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_, 80, 3, 2, 3, 0);
            RaidFx.far(level, RaidFx.dust(0xFFD84A, 2), coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_, 60, 3, 2, 3, 0);
            RaidFx.far(level, ParticleTypes.f_123810_, coreAt.f_82479_, coreAt.f_82480_, coreAt.f_82481_, 60, 0.5, 0.5, 0.5, 0.6);
            level.m_5594_(null, corePos(), SoundEvents.f_11913_, SoundSource.BLOCKS, 4, 0.6F);
            level.m_5594_(null, corePos(), SoundEvents.f_11983_, SoundSource.BLOCKS, 3, 0.5F);
            level.m_5594_(null, corePos(), SoundEvents.f_144050_, SoundSource.BLOCKS, 3, 0.5F);
            for (ServerPlayer player : Raid.players()) {
                RaidFx.shake(player, 1.6F, 30);
                RaidFx.fade(player, 0, 0, 8, RaidFx.FLASH);
                RaidFx.sound(player, SoundEvents.f_11892_, 1, 0.7F);
            }
            if (nexus != null && !nexus.m_213877_()) nexus.m_146870_();
            return;
        }
        // the shockwave rolls out, with embers around the core for a while
        shockwave(level, age - BLAST_AT);
        if (age < 170 && age % 5 == 0) {
            RaidFx.far(level, ParticleTypes.f_123777_, coreAt.f_82479_, coreAt.f_82480_ - 1, coreAt.f_82481_, 6, 2.5, 0.5, 2.5, 0.04);
            RaidFx.far(level, RaidFx.dust(0xB266FF, 1), coreAt.f_82479_, coreAt.f_82480_ - 1.5, coreAt.f_82481_, 3, 1.5, 0.2, 1.5, 0);
        }
    }

    // --- shockwave debris --------------------------------------------------------------------------

    /**
     * One tick of the finale shockwave: razes most blocks above the floor in the ring it crosses this tick,
     * throwing a few of them as debris, with particles, explosions, rumbles and screen shake.
     */
    private static void shockwave(ServerLevel level, int since) {
        expireDebris(level);

        int reach = config.arenaRadius + 2;
        // The wave front advances WAVE_SPEED blocks a tick. At since 10 it covers radii 8 to 8.8.
        double from = since * WAVE_SPEED, to = (since + 1) * WAVE_SPEED;
        // Once the front passes the arena radius plus 2, the wave only expires debris.
        if (from > reach) return;

        Vec3 foot = VillageStyle.NEXUS;
        // The scan square reaches one block past the outer radius so no column of the ring is
        // missed.
        int floor = RaidArena.FLOOR_Y, edge = (int) Math.ceil(to) + 1;
        int thrown = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -edge; dx <= edge; dx++)
            for (int dz = -edge; dz <= edge; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Only columns in this tick's band [from, to) and within reach are razed, so each
                // column is visited once.
                if (d < from || d >= to || d > reach) continue;
                int x = (int) Math.floor(foot.f_82479_) + dx, z = (int) Math.floor(foot.f_82481_) + dz;
                for (int y = floor + 1; y <= floor + RAZE_HEIGHT; y++) {
                    at.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(at);
                    // Air is skipped, and each other block has a RAZED chance of going.
                    if (state.m_60795_() || level.f_46441_.m_188500_() >= RAZED) continue;
                    // a few blocks without fluid are thrown, the rest simply vanish
                    if (thrown < DEBRIS_PER_TICK && state.m_60819_().m_76178_() && level.f_46441_.m_188503_(12) == 0) {
                        thrown++;
                        throwDebris(level, at.m_7949_(), state, dx, dz, d);
                    } else level.m_7731_(at, Blocks.f_50016_.m_49966_(), 50);
                }
            }

        // smoke and flame along the wave front
        double radius = Math.max(1, from);
        // Front particles scale with radius, at least 6. A radius of 20 gives 12.
        int points = Math.max(6, (int) (radius * 0.6));
        for (int i = 0; i < points; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double x = foot.f_82479_ + Math.cos(angle) * radius, z = foot.f_82481_ + Math.sin(angle) * radius;
            double y = floor + 1 + level.f_46441_.m_188500_() * 4;
            RaidFx.far(level, ParticleTypes.f_123744_, x, y, z, 6, 0.6, 1.2, 0.6, 0.08);
            RaidFx.far(level, ParticleTypes.f_123755_, x, y + 1, z, 3, 0.6, 1, 0.6, 0.05);
            if (i % 3 == 0) RaidFx.far(level, ParticleTypes.f_123813_, x, y, z, 1, 0.5, 0.5, 0.5, 0);
            if (i % 5 == 0) RaidFx.far(level, RaidFx.dust(0xB266FF, 2.5F), x, y, z, 6, 0.8, 1, 0.8, 0);
        }

        int baseY = floor + 2;

        // an explosion somewhere on the wave front every fourth tick
        if (since % 4 == 0) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double x = foot.f_82479_ + Math.cos(angle) * radius, z = foot.f_82481_ + Math.sin(angle) * radius;
            RaidFx.far(level, ParticleTypes.f_123812_, x, baseY, z, 1, 0, 0, 0, 0);
            level.m_5594_(null, BlockPos.m_274561_(x, baseY, z), SoundEvents.f_11913_,
                SoundSource.BLOCKS, 4, 0.5F + level.f_46441_.m_188501_() * 0.3F);
        }

        // rumbles, and shake and tint for every player, harder near the wave front
        if (since % 10 == 0)
            level.m_5594_(null, corePos(), SoundEvents.f_215771_, SoundSource.BLOCKS, 4, 0.6F);
        if (since % 5 == 0)
            for (ServerPlayer player : Raid.players()) {
                double near = Math.abs(player.m_20182_().m_82554_(
                    new Vec3(foot.f_82479_, player.m_20186_(), foot.f_82481_)) - radius);
                RaidFx.shake(player, near < 8 ? 2.2F : 1.2F, 10);
                RaidFx.tint(player, 0xFF6A1A, near < 8 ? 0.45F : 0.25F, 8);
                if (since % 15 == 0)
                    RaidFx.sound(player, SoundEvents.f_11892_, 0.8F, 0.5F + level.f_46441_.m_188501_() * 0.3F);
            }
    }

    /** Throws one razed block outward from the Nexus as a falling block that is removed after a while. */
    private static void throwDebris(ServerLevel level, BlockPos pos, BlockState state, int dx, int dz, double d) {
        net.minecraft.world.entity.item.FallingBlockEntity block
            = net.minecraft.world.entity.item.FallingBlockEntity.m_201971_(level, pos, state);
        // it must neither place itself nor drop as an item when it lands
        ((fr.evbeno.events.mixin.FallingBlockAccessor) block).setCancelDrop(true);
        block.f_31943_ = false;
        // thrown outward from the Nexus, straight up with a random sideways push at the center
        double out = 0.6 + level.f_46441_.m_188500_() * 0.6;
        // A block at the center has no outward direction, so it gets a random sideways push.
        double nx = d < 0.5 ? level.f_46441_.m_188583_() : dx / d;
        double nz = d < 0.5 ? level.f_46441_.m_188583_() : dz / d;
        block.m_20334_(nx * out, 0.7 + level.f_46441_.m_188500_() * 0.8, nz * out);
        block.f_19864_ = true;
        // removed after 50 to 79 ticks
        debris.put(block, Raid.ticks() + 50 + level.f_46441_.m_188503_(30));
    }

    /** Removes debris whose time is up, with a puff of smoke. */
    private static void expireDebris(ServerLevel level) {
        if (debris.isEmpty()) return;
        int now = Raid.ticks();
        debris.entrySet().removeIf(entry -> {
            net.minecraft.world.entity.item.FallingBlockEntity block = entry.getKey();
            // Debris already gone is just dropped from the map.
            if (block.m_213877_()) return true;
            if (now < entry.getValue()) return false;
            RaidFx.far(level, ParticleTypes.f_123755_,
                block.m_20185_(), block.m_20186_() + 0.5, block.m_20189_(), 4, 0.3, 0.3, 0.3, 0.02);
            block.m_146870_();
            return true;
        });
    }

    /** Removes all debris. */
    static void clearDebris() {
        debris.keySet().forEach(net.minecraft.world.entity.Entity::m_146870_);
        debris.clear();
    }

    // --- boss bars ---------------------------------------------------------------------------------

    static void showBars(ServerPlayer player) {
        if (nexusBar != null) nexusBar.m_6543_(player);
    }

    static void hideBars(ServerPlayer player) {
        if (nexusBar != null) nexusBar.m_6539_(player);
    }

    static void updateBars(ServerBossEvent bar, boolean fight) {
        if (nexusBar != null) {
            float share = Math.max(0, Math.min(1, (float) health / Math.max(1, config.nexusHealth)));
            nexusBar.m_142711_(share);
            nexusBar.m_6451_(share < CRITICAL ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.YELLOW);
            nexusBar.m_6456_(ChatLine.plain().key("Nexus").text("  ").key(Math.round(share * 100) + "%").build());
        }
        if (!fight || bar == null) return;
        if (pause >= 0) {
            bar.m_6456_(ChatLine.plain().text("Vague ").key(String.valueOf(wave + 1)).text(" sur " + waves()).build());
            // Fills as the pause runs down; 60 ticks left of a 200-tick pause shows 0.7.
            bar.m_142711_(Math.max(0, Math.min(1, 1 - (float) pause / Math.max(20, config.pauseSeconds * 20))));
        } else {
            ChatLine name = ChatLine.plain().text("Vague ").key(String.valueOf(wave)).text(" sur " + waves());
            if (miniBoss != null && miniBossName != null) {
                name.text("  ").key(miniBossName);
            }
            bar.m_6456_(name.build());
            // the bar shows how much of the wave is left
            int left = attackers.size() + queue.size();
            // The share still to come, alive or queued. Twelve expected and three left shows 0.25.
            bar.m_142711_(Math.max(0, Math.min(1, (float) left / waveSize)));
        }
    }
}
