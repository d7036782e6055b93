/*
 * Runs a timed piñata event around one PinataEntity. start picks a spot, spawns the entity, resets
 * the per-event counters and sets how many hits the piñata takes before it bursts. The entity's
 * damage hook calls the static hit method, which finds the event through the static current field.
 * hit applies a per-player cooldown, counts hits per UUID, and either drops a chance treat or
 * calls burst once the target is met. burst drops the rolled loot and runs the top commands for
 * the leading hitter, then calls stop; tick also calls stop when the entity is gone or the time
 * runs out.
 */
package fr.evbeno.events.auto;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.platform.FabricDefaultAttributeRegistry;
import fr.evbeno.events.platform.Reg;
import fr.evbeno.events.raid.RaidFx;
import fr.evbeno.events.text.ChatLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Only the event held in current receives hits, and hit ignores any entity other than that event's
 * pinata, so hits on an older entity are not counted.
 */
final class Pinata implements AutoEvent {
    private static final String FILE = "pinata.json";

    /**
     * Defaults that reload replaces from pinata.json; tick and status turn minutes into ticks at
     * 1200 per minute.
     */
    static final class Config {
        /**
         * Distance band passed to Spots.near when the piñata spawns around the overworld host.
         */
        int minDistance = 10;
        int maxDistance = 28;
        /** Distance band used when spawning next to a player outside the overworld. */
        int nearMinDistance = 4;
        int nearMaxDistance = 12;
        double runSpeed = 0.31;
        double wanderSpeed = 0.12;
        double fleeRadius = 8.0;
        double leash = 14.0;
        /**
         * Added to the spawn height and also handed to the entity through settings.
         */
        double hover = 0.15;
        int minutes = 5;
        /**
         * Base target. With hitsPerPlayer 10 and three players nearby, needed = 30 + 10 * 2 = 50.
         */
        int hits = 30;
        /** Extra hits added for each nearby player beyond the first. */
        int hitsPerPlayer = 10;
        /** Ticks between two hits from the same player, to prevent spam. */
        int hitCooldownTicks = 8;
        /**
         * Chance, per counted hit that does not burst the piñata, of dropping one roll from
         * treats.
         */
        double treatChance = 0.30;
        /**
         * Number of rolls over burst passed to Rewards.roll when the piñata bursts.
         */
        int burstRolls = 18;
        /**
         * Run through Rewards.commands for the top hitter only, and only if that player is online.
         */
        List<String> topCommands = new ArrayList<>(List.of("rebox give {player} tier1"));
        List<Rewards.Loot> treats = new ArrayList<>(List.of(
                new Rewards.Loot("minecraft:cookie", 1, 3, 12),
                new Rewards.Loot("minecraft:cake", 1, 1, 2),
                new Rewards.Loot("minecraft:pumpkin_pie", 1, 2, 6),
                new Rewards.Loot("minecraft:honey_bottle", 1, 1, 5),
                new Rewards.Loot("minecraft:sweet_berries", 2, 6, 8),
                new Rewards.Loot("minecraft:firework_rocket", 1, 3, 6),
                new Rewards.Loot("minecraft:emerald", 1, 2, 4)));
        List<Rewards.Loot> burst = new ArrayList<>(List.of(
                new Rewards.Loot("minecraft:emerald", 2, 6, 12),
                new Rewards.Loot("minecraft:gold_ingot", 2, 5, 10),
                new Rewards.Loot("minecraft:diamond", 1, 2, 4),
                new Rewards.Loot("minecraft:experience_bottle", 4, 10, 10),
                new Rewards.Loot("minecraft:golden_apple", 1, 1, 4),
                new Rewards.Loot("minecraft:cake", 1, 1, 4),
                new Rewards.Loot("minecraft:cookie", 4, 12, 10),
                new Rewards.Loot("minecraft:firework_rocket", 3, 8, 6),
                new Rewards.Loot("minecraft:name_tag", 1, 1, 3),
                new Rewards.Loot("minecraft:music_disc_cat", 1, 1, 1)));
    }

    /**
     * Table sampled by random index for dust particles and firework arguments.
     */
    private static final int[] CONFETTI = {16732067, 16765514, 5235711, 9240410, 11691775, 16742954};

    /** The live pinata, so the entity's damage hook can reach its event. One at a time. */
    private static Pinata current;

    /**
     * Replaced as a whole by reload, so a running event reads the new values, and a changed
     * minutes value shifts its end time.
     */
    private Config config = new Config();
    private boolean running;
    private boolean burst;
    private ServerLevel level;
    private PinataEntity pinata;
    /**
     * Ticks since start, incremented by tick and compared against the configured duration.
     */
    private long age;
    private int hits;
    /**
     * Set once in start from the players near the spawn, and not recomputed when players later
     * arrive or leave.
     */
    private int needed;
    /**
     * Counted hits per player UUID; names keeps the last profile name seen for the burst
     * announcement, and lastHit keeps the game time of each player's last counted hit.
     */
    private final Map<UUID, Integer> hitters = new HashMap<>();
    private final Map<UUID, String> names = new HashMap<>();
    private final Map<UUID, Long> lastHit = new HashMap<>();

    /** Registers the entity type and its attributes. */
    static void registerEntity() {
        // start builds the entity through PinataEntity.PINATA, so this must run before any event
        // starts.
        PinataEntity.PINATA = Reg.register((Registry) BuiltInRegistries.f_256780_, EvbenoEvents.rl("pinata"), EntityType.Builder
                .<PinataEntity>m_20704_(PinataEntity::new, MobCategory.MISC)
                .m_20699_(1.4f, 1.6f)
                .m_20719_()
                .m_20702_(10)
                .m_20717_(1)
                .m_20712_("pinata"));
        FabricDefaultAttributeRegistry.register(PinataEntity.PINATA, () -> Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22278_, 1.0));
    }

    @Override
    public String id() {
        return "pinata";
    }

    @Override
    public boolean running() {
        return running;
    }

    @Override
    public void reload() {
        config = JsonFile.load(FILE, Config.class, Config::new);
    }

    @Override
    public String start(MinecraftServer server, ServerPlayer requester) {
        ServerPlayer player;
        BlockPos pos;
        // A requester who is not m_5833_ and is in a level other than server.m_129783_() gets a
        // piñata next to themselves through openSpot. Anyone else, including a null requester,
        // goes through AutoEvents.host and the overworld distance band.
        boolean requesterOutsideOverworld = requester != null && !requester.m_5833_()
                && requester.m_9236_() != server.m_129783_();
        if (!requesterOutsideOverworld) {
            ServerPlayer host = AutoEvents.host(server, requester);
            if (host == null) return "no player in the overworld";
            level = server.m_129783_();
            pos = Spots.near(level, host.m_20182_(), config.minDistance, config.maxDistance, 2, 60);
            player = host;
        } else {
            // Refuses to spawn when the requester's level identifier, compared here, is
            // "recraftevents"; the returned text names these levels as event dimensions.
            if ("recraftevents".equals(requester.m_9236_().m_46472_().m_135782_().m_135827_()))
                return "not inside an event dimension";
            player = requester;
            level = (ServerLevel) requester.m_9236_();
            pos = openSpot(level, player.m_20182_());
        }
        // Either spot search can return null, and then nothing is spawned or changed.
        if (pos == null) return "no free spot near " + player.m_36316_().getName();
        PinataEntity entity = PinataEntity.PINATA.m_20615_(level);
        if (entity == null) return "the pinata could not be created";
        Vec3 spot = Vec3.m_82539_(pos.m_7494_());
        // Raised by hover and given a random yaw between 0 and 360; anchor stores the spot the
        // entity is leashed to.
        entity.m_7678_(spot.f_82479_, spot.f_82480_ + config.hover, spot.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        entity.anchor(spot);
        entity.settings(config.runSpeed, config.wanderSpeed, config.fleeRadius, config.leash, config.hover);
        this.pinata = entity;
        // current must point here before hits can arrive, since hit reaches the event only through
        // it.
        current = this;
        running = true;
        level.m_7967_(entity);
        burst = false;
        age = 0;
        hits = 0;
        hitters.clear();
        names.clear();
        lastHit.clear();
        // Counts players who are not m_5833_ and whose m_82554_ to the spot is under 96.
        long near = level.m_6907_().stream()
                .filter(p -> !p.m_5833_() && p.m_20182_().m_82554_(spot) < 96.0).count();
        // Zero or one nearby player gives exactly config.hits; the max keeps an empty count from
        // lowering the target. Four players with defaults give 30 + 10 * 3 = 60.
        needed = config.hits + config.hitsPerPlayer * (int) Math.max(0, near - 1);
        confetti(spot.m_82520_(0, 0.8, 0), 90);
        RaidFx.far(level, ParticleTypes.f_123759_, spot.f_82479_, spot.f_82480_ + 0.5, spot.f_82481_, 20, 0.5, 0.3, 0.5, 0.05);
        RaidFx.far(level, ParticleTypes.f_123815_, spot.f_82479_, spot.f_82480_ + 1.0, spot.f_82481_, 30, 0.4, 0.4, 0.4, 0.15);
        level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_11934_, SoundSource.NEUTRAL,
                2f, 1.2f);
        AutoEvents.announce(server, ChatLine.info().text("Une ").key("piñata").text(" gambade vers ")
                .key(pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_())
                .text(". Elle court vite, coincez-la et tapez dessus. Celui qui frappe le plus gagne le gros lot.")
                .build());
        EvbenoEvents.LOGGER.info("[EvbenoEvents] Pinata at {}, {} hits to burst.", pos.m_123344_(), needed);
        return null;
    }

    /**
     * Makes up to 60 random tries in a ring between min and max blocks from origin, for example a
     * span drawn from [4, 12) with defaults. A column is skipped when m_7232_ fails for its chunk
     * coordinates (x >> 4), and the first column where groundNear finds ground wins.
     */
    private BlockPos openSpot(ServerLevel level, Vec3 origin) {
        int min = Math.max(1, config.nearMinDistance);
        int max = Math.max(min, config.nearMaxDistance);
        // Floor of the origin's height; groundNear starts its search one block below it.
        int ceiling = Mth.m_14107_(origin.f_82480_);
        for (int attempt = 0; attempt < 60; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double span = min + level.f_46441_.m_188500_() * (max - min);
            int x = Mth.m_14107_(origin.f_82479_ + Math.cos(angle) * span);
            int z = Mth.m_14107_(origin.f_82481_ + Math.sin(angle) * span);
            if (!level.m_7232_(x >> 4, z >> 4)) continue;
            BlockPos pos = groundNear(level, x, ceiling, z);
            if (pos != null) return pos;
        }
        return null;
    }

    private static BlockPos groundNear(ServerLevel level, int x, int y, int z) {
        // Tries heights in the order y-1, y, y-2, y+1, y-3, up to y+5 and y-7, 13 candidates in
        // all, so ground closest to the player's feet wins.
        for (int offset = 0; offset <= 6; offset++)
            for (int direction = 1; direction >= -1; direction -= 2)
                if (offset != 0 || direction >= 0) {
                    BlockPos pos = new BlockPos(x, y - 1 + offset * direction, z);
                    // Rejects heights at or below m_141937_, and heights where the three blocks
                    // above would reach m_151558_.
                    if (pos.m_123342_() <= level.m_141937_() || pos.m_123342_() + 3 >= level.m_151558_()) continue;
                    BlockState below = level.m_8055_(pos);
                    // The candidate must not be m_60795_, its fluid state must be m_76178_, and it
                    // must pass m_60783_ for its upward face.
                    if (below.m_60795_() || !below.m_60819_().m_76178_() || !below.m_60783_(level, pos, Direction.UP))
                        continue;
                    // The three blocks above must have no collision and no fluid.
                    boolean open = true;
                    for (int i = 1; i <= 3 && open; i++) {
                        BlockState state = level.m_8055_(pos.m_6630_(i));
                        open = state.m_60812_(level, pos.m_6630_(i)).m_83281_() && state.m_60819_().m_76178_();
                    }
                    if (open) return pos;
                }
        return null;
    }

    @Override
    public void stop(MinecraftServer server) {
        // Can be called more than once; burst calls stop, and the running check makes later calls
        // do nothing.
        if (!running) return;
        running = false;
        // Clears current only if it still belongs to this event.
        if (current == this) current = null;
        if (pinata != null && !pinata.m_213877_()) {
            Vec3 pos = pinata.m_20182_();
            RaidFx.far(level, ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 0.7, pos.f_82481_, 30, 0.5, 0.5, 0.5, 0.05);
            pinata.m_146870_();
            // burst sets burst before calling stop, so a burst piñata does not also get the
            // flown-away message.
            if (!burst) AutoEvents.announce(server, ChatLine.line("La ", "piñata", " s'est envolée."));
        }
        pinata = null;
    }

    @Override
    public String status() {
        if (!running || pinata == null) return "idle";
        // Remaining seconds are (1200 * minutes - age) / 20; with 5 minutes and age 600 that is
        // (6000 - 600) / 20 = 270 s.
        return hits + "/" + needed + " hits at " + pinata.m_20183_().m_123344_()
                + ", flies off in " + (1200L * config.minutes - age) / 20 + " s";
    }

    @Override
    public void tick(MinecraftServer server) {
        age++;
        // If the entity was m_213877_ by anything else, the event ends instead of waiting for the
        // timer.
        if (pinata == null || pinata.m_213877_()) {
            stop(server);
            return;
        }
        // With the default 5 minutes the event ends at age 6000.
        if (age >= 1200L * config.minutes) stop(server);
    }

    /** A player hit it. */
    static void hit(ServerLevel level, PinataEntity entity, ServerPlayer player) {
        Pinata event = current;
        // Ignores hits on an entity other than this event's pinata, hits after the event ended,
        // and hits during a burst.
        if (event == null || event.pinata != entity || !event.running || event.burst) return;
        long now = level.m_46467_();
        Long previous = event.lastHit.get(player.m_20148_());
        // Rejected hits do not refresh lastHit. With a cooldown of 8 and a previous hit at 100, a
        // hit at 105 is dropped (5 < 8) and a hit at 108 counts.
        if (previous != null && now - previous < event.config.hitCooldownTicks) return;
        event.lastHit.put(player.m_20148_(), now);
        event.hitters.merge(player.m_20148_(), 1, Integer::sum);
        event.names.put(player.m_20148_(), player.m_36316_().getName());
        event.hits++;
        RandomSource random = level.f_46441_;
        Vec3 spot = entity.m_20182_().m_82520_(0, 0.7, 0);
        entity.flinch(player);
        event.confetti(spot, 18);
        level.m_8767_(ParticleTypes.f_123797_, spot.f_82479_, spot.f_82480_, spot.f_82481_, 10, 0.4, 0.4, 0.4, 0.3);
        level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_12641_, SoundSource.NEUTRAL,
                1f, 0.8f + random.m_188501_() * 0.4f);
        level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_12211_.m_203334_(), SoundSource.NEUTRAL,
                0.6f, 0.5f + 1.5f * event.hits / Math.max(1, event.needed));
        // Checked before the treat roll, so the bursting hit never also drops a treat.
        if (event.hits >= event.needed) {
            event.burst(level.m_7654_(), spot);
            return;
        }
        if (random.m_188500_() < event.config.treatChance)
            Rewards.burst(level, spot, Rewards.roll(event.config.treats, 1, random), 0.2);
    }

    private void burst(MinecraftServer server, Vec3 spot) {
        // Set first so any hit that arrives while the rewards spawn is ignored.
        burst = true;
        RandomSource random = level.f_46441_;
        List<ItemStack> stacks = Rewards.roll(config.burst, config.burstRolls, random);
        Rewards.burst(level, spot, stacks, 0.45);
        confetti(spot, 200);
        RaidFx.far(level, ParticleTypes.f_123815_, spot.f_82479_, spot.f_82480_, spot.f_82481_, 80, 0.6, 0.6, 0.6, 0.3);
        RaidFx.far(level, ParticleTypes.f_123767_, spot.f_82479_, spot.f_82480_, spot.f_82481_, 120, 0.5, 0.5, 0.5, 0.6);
        for (int i = 0; i < 5; i++) {
            // Five fireworks, each offset from the spot by m_188583_ times 2 on x and z.
            double dx = spot.f_82479_ + random.m_188583_() * 2.0;
            double dz = spot.f_82481_ + random.m_188583_() * 2.0;
            RaidFx.firework(level, dx, spot.f_82480_, dz, random,
                    CONFETTI[random.m_188503_(CONFETTI.length)], CONFETTI[random.m_188503_(CONFETTI.length)]);
        }
        level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_11930_, SoundSource.NEUTRAL,
                3f, 1f);
        level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_12275_, SoundSource.NEUTRAL,
                2f, 1.2f);
        UUID topId = null;
        int top = 0;
        // The strict comparison gives ties to whichever entry the HashMap yields first. The top
        // count starts at 0, so with no hitters there is no winner.
        for (Map.Entry<UUID, Integer> entry : hitters.entrySet())
            if (entry.getValue() > top) {
                topId = entry.getKey();
                top = entry.getValue();
            }
        // If the top hitter is offline there is no announcement and no command, but the loot has
        // already dropped.
        ServerPlayer winner = topId == null ? null : server.m_6846_().m_11259_(topId);
        if (winner != null) {
            AutoEvents.announce(server, ChatLine.info().text("La ").key("piñata").text(" a éclaté. ")
                    .key(names.get(topId)).text(" l'a frappée ").key(top + " fois")
                    .text(" et gagne le gros lot.").build());
            Rewards.commands(server, config.topCommands, winner);
        }
        // Removes the entity; because burst is already true, stop announces nothing.
        stop(server);
    }

    /** Spreads dust in three randomly picked confetti colours. */
    private void confetti(Vec3 c, int count) {
        // Integer division splits count over three colours: 90 gives 30 each, 18 gives 6, and 200
        // gives 66 (198 in total).
        for (int i = 0; i < 3; i++)
            RaidFx.near(level, RaidFx.dust(CONFETTI[level.f_46441_.m_188503_(CONFETTI.length)], 1.2f),
                    c.f_82479_, c.f_82480_, c.f_82481_, count / 3, 0.6, 0.6, 0.6, 0.2);
    }

    /**
     * The live piñata, or null when no event holds current.
     */
    static PinataEntity entity() {
        return current == null ? null : current.pinata;
    }
}
