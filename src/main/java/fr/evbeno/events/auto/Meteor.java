/*
 * Runs a timed meteor event in the overworld. start picks a free spot near a host player, chooses
 * a random launch point and schedules the impact after the warning delay. tick advances age: it
 * sends the falling fireball, warning sounds and shakes before impact, calls impact once, then
 * emits smoke until endAt. impact rechecks the claim, carves the bowl and fills an ore core below
 * it. level, ground, age, fallAt and endAt are set by start, and tick, status, onJoin and impact
 * read them, so start must succeed first.
 */
package fr.evbeno.events.auto;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.network.EventFxS2C;
import fr.evbeno.events.network.Net;
import fr.evbeno.events.raid.RaidFx;
import fr.evbeno.events.text.ChatLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A meteor falls near a player on a free, unclaimed spot, carves a crater and leaves a core
 * made mostly of ore. The ores are scanned from block tags and the registry, so modded ores
 * show up on their own.
 */
final class Meteor implements AutoEvent {

    private static final String FILE = "meteor.json";
    /**
     * The fireball is sent this many ticks before fallAt, so its flight of 80 ticks ends on the
     * impact tick.
     */
    private static final int FALL_TICKS = 16 * 5;
    private static final int COLOR = 0xFF7A2A;

    /** Settings read from meteor.json. */
    static final class Config {
        int warnSeconds = 15;
        int minDistance = 24;
        int maxDistance = 64;
        int craterRadius = 7;
        int craterDepth = 4;
        int copiesMin = 1;
        int copiesMax = 3;
        int smokeSeconds = 60;
        int claimMargin = 32;

        /** Never placed, even if the scanner finds them. */
        List<String> blacklist = new ArrayList<>(List.of("minecraft:ancient_debris"));

        /** Blocks added to the scanned list, one copy each. */
        List<String> extra = new ArrayList<>();
    }

    /**
     * Matches "ore" only as a whole underscore-separated word: "iron_ore" and "deepslate_iron_ore"
     * match, "core_block" does not.
     */
    private static final Pattern ORE_NAME = Pattern.compile("(^|_)ore($|_)");
    /**
     * Searched anywhere in the path, so any id containing one of these words is rejected even when
     * it carries the ore tag.
     */
    private static final Pattern NOT_ORE =
            Pattern.compile("infested|budding|brick|polished|slab|stair|wall|lamp|smooth|chiseled");

    /** Filler placed around the ore in the core. */
    private static final BlockState[] ROCK = {Blocks.f_50730_.m_49966_(), Blocks.f_50137_.m_49966_(),
            Blocks.f_50450_.m_49966_(), Blocks.f_50080_.m_49966_(), Blocks.f_50730_.m_49966_()};

    /**
     * Crater floor blocks, one picked per column; the repeated last entry gets two chances in
     * five.
     */
    private static final BlockState[] LINING = {Blocks.f_50730_.m_49966_(), Blocks.f_50137_.m_49966_(),
            Blocks.f_50450_.m_49966_(), Blocks.f_50546_.m_49966_(), Blocks.f_50546_.m_49966_()};

    private Config config = new Config();
    private boolean running;
    private ServerLevel level;
    private BlockPos ground;
    private Vec3 from;
    /**
     * Ticks since start, raised by one in each tick call and compared against fallAt and endAt.
     */
    private long age;
    /**
     * Tick of impact; endAt is the tick at which the smoke stops and the event ends.
     */
    private long fallAt;
    private long endAt;
    /**
     * Ore blocks actually placed by core, shown in status and in the impact announcement.
     */
    private int placed;

    @Override public String id() {
        return "meteor";
    }

    @Override public boolean running() {
        return running;
    }

    @Override public void reload() {
        config = JsonFile.load(FILE, Config.class, Config::new);
    }

    /**
     * Returns null on success, otherwise a reason for the caller; all event state is reset here
     * before running is set.
     */
    @Override public String start(MinecraftServer server, ServerPlayer near) {
        ServerPlayer host = AutoEvents.host(server, near);
        if (host == null) return "no player in the overworld";
        level = server.m_129783_();
        // The spot must be clear for the crater radius plus two, the same extent impact rechecks
        // against claims.
        ground = Spots.near(level, host.m_20182_(), config.minDistance, config.maxDistance, config.craterRadius + 2,
                config.claimMargin, 60);
        if (ground == null) return "no free natural spot near " + host.m_36316_().getName();
        RandomSource random = level.f_46441_;
        double angle = random.m_188500_() * Math.PI * 2.0;
        // Launch point is 140 blocks away horizontally at a random angle and 170 blocks above the
        // spot.
        from = Vec3.m_82512_(ground).m_82520_(Math.cos(angle) * 140.0, 170.0, Math.sin(angle) * 140.0);
        age = 0;
        // The warning is clamped to at least 5 seconds, so fallAt is at least 100 and fallAt -
        // FALL_TICKS stays positive. With the default 15 s, fallAt = 300, the fireball leaves at
        // tick 220, and endAt = 300 + 1200 = 1500.
        fallAt = 20L * Math.max(5, config.warnSeconds);
        endAt = fallAt + 20L * config.smokeSeconds;
        placed = 0;
        running = true;
        // The warning gives coordinates rounded to tens; the exact position is only announced at
        // impact.
        AutoEvents.announce(server, ChatLine.info()
                .text("Un ").key("météore").text(" fonce vers ")
                .key(round(ground.m_123341_()) + " " + round(ground.m_123343_()))
                .text(". Impact dans ").key(fallAt / 20 + " secondes")
                .text(", ses minerais seront à vous.").build());
        for (ServerPlayer player : level.m_6907_())
            RaidFx.sound(player, SoundEvents.f_11738_, 1f, 0.5f);
        EvbenoEvents.LOGGER.info("[EvbenoEvents] Meteor heading for {} {} {}.",
                ground.m_123341_(), ground.m_123342_(), ground.m_123343_());
        return null;
    }

    /** Rounds a coordinate to the nearest ten for the announcement. */
    private static int round(int value) {
        // Example: 1234 gives 123.4, rounded to 123, so 1230; -15 gives -1.5, which Math.round
        // takes to -1, so -10.
        return Math.round(value / 10f) * 10;
    }

    /**
     * Only after impact does each player in the level get a beacon message with duration 0 at the
     * core. running is cleared in every case.
     */
    @Override public void stop(MinecraftServer server) {
        if (level != null && ground != null) {
            if (age >= fallAt) {
                Vec3 core = Vec3.m_82512_(ground);
                for (ServerPlayer player : level.m_6907_())
                    Net.toClient(player, EventFxS2C.beacon(core, 0, COLOR, 1.2f));
            }
        }
        running = false;
    }

    @Override public String status() {
        if (!running) return "idle";
        // Seconds are truncated: 39 ticks left shows as 1 s.
        return (age < fallAt ? "falling in " + (fallAt - age) / 20 + " s" : "crater smoking, " + placed + " ore blocks")
                + " at " + ground.m_123344_();
    }

    @Override public void onJoin(ServerPlayer player) {
        // A player joining the same level after impact gets the beacon for the remaining endAt -
        // age ticks.
        if (age >= fallAt && player.m_9236_() == level)
            Net.toClient(player, EventFxS2C.beacon(
                    Vec3.m_82512_(ground), (int) (endAt - age), COLOR, 1.2f));
    }

    @Override public void tick(MinecraftServer server) {
        age++;
        // Effects aim at the same point impact uses as its center.
        Vec3 target = Vec3.m_82539_(ground.m_7494_());
        // Sent once, to players closer than 400 to the target.
        if (age == fallAt - FALL_TICKS)
            for (ServerPlayer player : level.m_6907_())
                if (player.m_20182_().m_82554_(target) < 400.0)
                    Net.toClient(player, EventFxS2C.fireball(from, target, FALL_TICKS, COLOR, 3.0f));
        // Before impact, a sound and a light shake every 40 ticks for players closer than 160.
        if (age < fallAt && age % 40 == 0)
            for (ServerPlayer player : level.m_6907_())
                if (player.m_20182_().m_82554_(target) < 160.0) {
                    RaidFx.sound(player, SoundEvents.f_12030_, 1f, 0.5f);
                    RaidFx.shake(player, 0.08f, 20);
                }
        // age rises by exactly one per tick, so this equality fires impact exactly once.
        if (age == fallAt) impact(server);
        if (age > fallAt) {
            // Smoke every 4 ticks, with a second particle every 20 ticks.
            if (age % 4 == 0) {
                Vec3 top = target.m_82520_(0, 1.5, 0);
                RaidFx.far(level, ParticleTypes.f_123778_, top.f_82479_, top.f_82480_, top.f_82481_, 2, 1.2, 0.3, 1.2, 0.01);
                if (age % 20 == 0)
                    RaidFx.far(level, ParticleTypes.f_123756_, top.f_82479_, top.f_82480_, top.f_82481_, 3, 1.5, 0.2, 1.5, 0.0);
            }
        }
        if (age >= endAt) running = false;
    }

    private void impact(MinecraftServer server) {
        RandomSource random = level.f_46441_;
        Vec3 center = Vec3.m_82539_(ground.m_7494_());
        // A player may have claimed the spot while the meteor was falling: no crater then.
        if (!Spots.unclaimed(level, ground, config.craterRadius + 2 + Math.max(0, config.claimMargin))) {
            RaidFx.far(level, ParticleTypes.f_123755_, center.f_82479_, center.f_82480_ + 6, center.f_82481_, 80, 2.0, 2.0, 2.0, 0.05);
            AutoEvents.announce(server, ChatLine.line("Le ", "météore", " s'est consumé avant l'impact."));
            EvbenoEvents.LOGGER.info("[EvbenoEvents] Meteor spot {} got claimed, no crater.", ground.m_123344_());
            endAt = age;
            running = false;
            return;
        }
        // ExplosionInteraction.NONE keeps the explosion from breaking blocks; the bowl comes from
        // carve.
        level.m_254849_(null, center.f_82479_, center.f_82480_, center.f_82481_, 4.0f, Level.ExplosionInteraction.NONE);
        // carve must run before core, since carve clears every column up to ten blocks above
        // ground and would wipe core cells placed earlier.
        carve(random);
        placed = core(random);
        RaidFx.far(level, ParticleTypes.f_123812_, center.f_82479_, center.f_82480_ + 1, center.f_82481_, 6, 3.0, 1.0, 3.0, 0.0);
        RaidFx.near(level, ParticleTypes.f_123756_, center.f_82479_, center.f_82480_ + 1, center.f_82481_, 40, 3.0, 1.0, 3.0, 0.0);
        RaidFx.near(level, RaidFx.dust(COLOR, 3.0f), center.f_82479_, center.f_82480_ + 2, center.f_82481_, 80, 5.0, 2.0, 5.0, 0.1);
        // Rings of radius 3, 7, 11 and 15, with three particles per block of radius.
        for (int ring = 3; ring <= 15; ring += 4)
            RaidFx.nearRing(level, ParticleTypes.f_123777_, center.m_82520_(0, 0.5, 0), ring, ring * 3, 0.05);
        for (ServerPlayer player : level.m_6907_()) {
            double distance = player.m_20182_().m_82554_(center);
            if (distance < 400.0)
                Net.toClient(player, EventFxS2C.beacon(
                        Vec3.m_82512_(ground), 20 * config.smokeSeconds, COLOR, 1.2f));
            if (distance < 200.0) {
                // Loudness and shake fall off linearly: at 50 blocks near = 0.75, so the first
                // sound plays at volume 3. Beyond 180 blocks the clamp holds near at 0.1.
                float near = (float) Mth.m_14008_(1.0 - distance / 200.0, 0.1, 1.0);
                player.m_6330_(SoundEvents.f_11913_, SoundSource.AMBIENT, 4f * near, 0.5f);
                player.m_6330_(SoundEvents.f_12090_, SoundSource.AMBIENT, 2f * near, 0.6f);
                RaidFx.shake(player, 1.2f * near, 30);
            }
        }
        AutoEvents.announce(server, ChatLine.info()
                .text("Le ").key("météore").text(" s'est écrasé en ")
                .key(ground.m_123341_() + " " + ground.m_123342_() + " " + ground.m_123343_())
                .text(". Son cœur renferme ").key(placed + " minerais").text(".").build());
        EvbenoEvents.LOGGER.info("[EvbenoEvents] Meteor landed at {}, {} ore blocks.",
                ground.m_123344_(), placed);
    }

    /** A noisy bowl with a lined floor and a scattered rim. */
    private void carve(RandomSource random) {
        int r = config.craterRadius;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -r - 1; dx <= r + 1; dx++)
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                // Up to 0.6 of random noise on the distance roughens the edges. Columns beyond r +
                // 1 are skipped, and those between r and r + 1 form the rim.
                double d = Math.sqrt(dx * dx + dz * dz) + random.m_188500_() * 0.6;
                if (d > r + 1) continue;
                int x = ground.m_123341_() + dx;
                int z = ground.m_123343_() + dz;
                if (d > r) {
                    BlockPos top = Spots.surface(level, x, z);
                    // One rim column in three gets a block on top of its surface, only where that
                    // space is replaceable.
                    if (top != null && random.m_188503_(3) == 0 && level.m_8055_(top.m_7494_()).m_247087_())
                        level.m_7731_(top.m_7494_(), Blocks.f_50546_.m_49966_(), 3);
                    continue;
                }
                double t = d / (double) r;
                // Parabolic depth: with r = 7 and craterDepth 4, d = 3.5 gives t = 0.5 and depth
                // 3, while d = 6.9 rounds to depth 0.
                int depth = (int) Math.round(config.craterDepth * (1.0 - t * t));
                int floor = ground.m_123342_() - depth;
                // Clears from just above the floor to ten blocks above ground, then lines the
                // floor itself.
                for (int y = floor + 1; y <= ground.m_123342_() + 10; y++) {
                    pos.m_122178_(x, y, z);
                    breakBlock(pos, Blocks.f_50016_.m_49966_());
                }
                pos.m_122178_(x, floor, z);
                breakBlock(pos, LINING[random.m_188503_(LINING.length)]);
            }
    }

    /**
     * Fills a ball under the crater floor: the ore copies shuffled among ROCK filler.
     * Returns how many ore blocks were placed.
     */
    private int core(RandomSource random) {
        List<BlockState> ores = new ArrayList<>();
        for (Block ore : ores()) {
            // copiesMin is raised to at least 1, so every listed ore gets at least one copy.
            int lo = Math.max(1, config.copiesMin);
            int copies = Mth.m_216271_(random, lo, Math.max(lo, config.copiesMax));
            for (int i = 0; i < copies; i++) ores.add(ore.m_49966_());
        }
        // Radius of a ball about 1.6 times the ore count in volume, plus one.
        int radius = Mth.m_14045_((int) Math.ceil(Math.cbrt((ores.size() * 1.6 * 3.0) / (4.0 * Math.PI))) + 1,
                2, config.craterRadius - 1);
        // The ball is centered craterDepth - 1 below ground and raised when needed so it stays
        // above the level's minimum height.
        BlockPos center = ground.m_6625_(config.craterDepth - 1);
        int lowest = level.m_141937_() + radius + 1;
        if (center.m_123342_() < lowest) center = center.m_175288_(lowest);
        List<BlockPos> cells = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++)
            for (int dy = -radius; dy <= radius; dy++)
                for (int dz = -radius; dz <= radius; dz++)
                    if (dx * dx + dy * dy + dz * dz <= radius * radius + radius)
                        cells.add(center.m_7918_(dx, dy, dz));
        // Shuffled with a seed drawn from the level random.
        Collections.shuffle(cells, new Random(random.m_188505_()));
        int count = 0;
        for (int i = 0; i < cells.size(); i++) {
            BlockState state = i < ores.size() ? ores.get(i) : ROCK[random.m_188503_(ROCK.length)];
            // Only ore placements that succeed are counted; refused cells and filler are not.
            if (breakBlock(cells.get(i), state) && i < ores.size()) count++;
        }
        return count;
    }

    /** Replaces the block unless it's unbreakable or outside the build height. */
    private boolean breakBlock(BlockPos pos, BlockState state) {
        BlockState old = level.m_8055_(pos);
        // Negative hardness marks an unbreakable block; those and positions outside the build
        // height are left untouched.
        if (old.m_60800_(level, pos) < 0 || level.m_151570_(pos)) return false;
        return level.m_7731_(pos, state, 3);
    }

    /**
     * Every ore block in the registry (by ore tag or name), minus decorative variants, block
     * entities, the blacklist and non-solid blocks, plus the config's extras. The plain variant
     * wins over its deepslate twin.
     */
    List<Block> ores() {
        // LinkedHashMap keeps registry order, so the result is stable between runs.
        Map<String, Block> found = new LinkedHashMap<>();
        for (Block block : BuiltInRegistries.f_256975_) {
            ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(block);
            String path = key.m_135815_();
            BlockState state = block.m_49966_();
            if (!state.m_204336_(Spots.ORES) && !ORE_NAME.matcher(path).find()) continue;
            if (NOT_ORE.matcher(path).find()) continue;
            if (block instanceof EntityBlock) continue;   // spawners etc.
            if (config.blacklist.contains(key.toString())) continue;
            // Must be a full cube, tested against an empty getter at the origin.
            if (!state.m_60838_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_)) continue;   // must be a full cube
            // Strips the deepslate marker: "minecraft:deepslate_iron_ore" and "minecraft:iron_ore"
            // share the key "minecraft:iron_ore".
            String same = key.m_135827_() + ":" + path.replace("deepslate_", "").replace("_deepslate", "");
            Block before = found.get(same);
            // An earlier entry is kept unless it is a deepslate one, so the plain ore wins in
            // either registry order.
            if (before != null && !BuiltInRegistries.f_256975_.m_7981_(before).m_135815_().contains("deepslate")) continue;
            found.put(same, block);
        }
        List<Block> ores = new ArrayList<>(found.values());
        // Extras skip the filters and the blacklist, so one can repeat a scanned ore; ids that
        // fail to parse or aren't registered are dropped.
        for (String id : config.extra) {
            ResourceLocation key = ResourceLocation.m_135820_(id);
            if (key != null && BuiltInRegistries.f_256975_.m_7804_(key))
                ores.add(BuiltInRegistries.f_256975_.m_7745_(key));
        }
        return ores;
    }
}
