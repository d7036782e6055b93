/*
 * Writes a complete arena into the world around a center point in one synchronous pass. build
 * turns palette ids into block states. It then sweeps a square of columns and sorts each one by
 * horizontal distance from the center into floor, wall ring, barrier ring or stands, writing it
 * from below the floor up to the ceiling. Fixed features (pillars, arches, fires, ruins, braziers,
 * chains, wall lights) are stamped afterwards, so later passes overwrite earlier ones where they
 * overlap. Every placement goes through set, and all randomness comes from one RandomSource seeded
 * from the center and the floor id.
 */
package fr.evbeno.events.arena;

import fr.evbeno.events.arena.config.ArenaConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Procedurally carves one full arena ring (floor + boundary walls + rim) at the chosen origin. */
public final class ArenaBuilder {

    /**
     * The floor radius in blocks, the absolute Y of the floor layer, and the height above FLOOR_Y
     * where the barrier ceiling is placed (absolute y 104).
     */
    public static final int RADIUS = 32;
    public static final int FLOOR_Y = 64;
    public static final int CEILING = 40;

    private static final int WALL_HEIGHT = 14;
    private static final int WALL_THICKNESS = 3;
    /**
     * 24 buttresses means one every 15 degrees; isButtress, buildButtressFires and buildWallLights
     * all take their spacing from this count.
     */
    private static final int BUTTRESSES = 24;
    private static final int PILLARS = 12;
    private static final int PILLAR_RADIUS = 22;
    private static final int PILLAR_HEIGHT = 10;
    private static final int BRAZIERS = 8;
    private static final int CHAINS = 18;
    private static final int TERRACE = 6;
    private static final int STANDS = 10;
    private static final int STAND_TIERS = 5;
    private static final int ARCH_RISE = 4;
    private static final int FLAGS = 18;

    private ArenaBuilder() {}

    public static void build(ServerLevel level, BlockPos center, ArenaConfig.Palette p) {
        // Each palette id falls back to a fixed block when it is absent or unknown; the step state
        // is looked up as a slab variant of the floor id.
        BlockState floor = block(p.floor, Blocks.f_50222_);
        BlockState accent = block(p.floorAccent, Blocks.f_50225_);
        BlockState wall = block(p.wall, Blocks.f_50222_);
        BlockState wallTop = block(p.wallTop, Blocks.f_50609_);
        BlockState pillar = block(p.pillar, Blocks.f_50387_);
        BlockState light = block(p.light, Blocks.f_50681_);
        BlockState hanging = block(p.hanging, Blocks.f_50184_);
        BlockState brazier = block(p.brazier, Blocks.f_50683_);
        BlockState rubble = block(p.rubble, Blocks.f_50033_);
        BlockState glow = block(p.glow, Blocks.f_50701_);
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState step = variant(p.floor, "_slab", Blocks.f_50411_);
        BlockState barrier = Blocks.f_50375_.m_49966_();
        // The same center and floor id always give the same seed, so rubble, floor speckle, ruins
        // and chains repeat exactly. Because the sweep, buildRuins and buildChains draw from this
        // one source in sequence, reordering them changes the layout.
        RandomSource random = RandomSource.m_216335_(center.m_121878_() ^ p.floor.hashCode());

        // outer = 35, so the wall ring covers 32 < d <= 35.
        int outer = RADIUS + WALL_THICKNESS;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // reach = 47 covers the wall, a 1.5-block barrier shell and 10 blocks of stands; corner
        // columns of the square beyond reach are left untouched.
        int reach = outer + 2 + STANDS;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                int x = center.m_123341_() + dx;
                int z = center.m_123343_() + dz;
                // Shifted into 0..360 so the modulo tests in isButtress, floorBlock and the crenel
                // pattern never see negative angles; 0 and 360 lie along -x.
                double angle = Math.toDegrees(Math.atan2(dz, dx)) + 180.0;

                // Inside the playable radius the whole column is rebuilt, from a wall block under
                // the floor up to the barrier ceiling, clearing everything in between.
                if (d <= RADIUS) {
                    set(level, pos.m_122178_(x, FLOOR_Y - 1, z), wall);
                    set(level, pos.m_122178_(x, FLOOR_Y, z), floorBlock(d, angle, dx, dz, floor, accent, wall, glow, random));
                    // With RADIUS 32 and TERRACE 6, terrace means d > 26. Its innermost band (26 <
                    // d <= 27) gets the slab step, and ledge adds an accent strip at y 2 for d >
                    // 30.5.
                    boolean terrace = d > RADIUS - TERRACE;
                    boolean edge = terrace && d <= RADIUS - TERRACE + 1;
                    boolean ledge = d > RADIUS - 1.5;
                    for (int y = 1; y < CEILING; y++) {
                        BlockState s = air;
                        if (y == 1 && terrace) s = edge ? step : wall;
                        else if (y == 2 && ledge) s = accent;
                        set(level, pos.m_122178_(x, FLOOR_Y + y, z), s);
                    }
                    set(level, pos.m_122178_(x, FLOOR_Y + CEILING, z), barrier);
                    // Rubble lands only on open floor beyond d = 16, at about 1.2% of those
                    // columns. The random draw is short-circuited for every other column, so
                    // changing these conditions shifts all later random results.
                    if (!terrace && d > RADIUS / 2.0 && random.m_188501_() < 0.012f) {
                        set(level, pos.m_122178_(x, FLOOR_Y + 1, z), rubble);
                    }
                } else if (d <= outer) {
                    // Buttress columns rise two blocks higher (16 instead of 14) and use the
                    // pillar block throughout; plain wall gets accent bands at y 5 and 10.
                    boolean buttress = isButtress(angle);
                    int top = buttress ? WALL_HEIGHT + 2 : WALL_HEIGHT;
                    for (int y = -1; y < top; y++) {
                        boolean band = y == 5 || y == 10;
                        BlockState s = buttress ? pillar : band ? accent : wall;
                        set(level, pos.m_122178_(x, FLOOR_Y + y, z), s);
                    }
                    // Only the outermost block (d > 34) gets crenels, alternating every 3 degrees
                    // of angle; buttresses are capped with accent. Above the cap, the column is
                    // barrier up to the ceiling.
                    boolean crenel = d > outer - 1 && ((int) (angle / 3) % 2 == 0);
                    set(level, pos.m_122178_(x, FLOOR_Y + top, z), buttress ? accent : crenel ? wallTop : air);
                    for (int y = top + 1; y <= CEILING; y++) {
                        set(level, pos.m_122178_(x, FLOOR_Y + y, z), barrier);
                    }
                } else if (d <= outer + 1.5) {
                    // A 1.5-block barrier shell from below the floor to the ceiling seals the gap
                    // between the wall and the stands.
                    for (int y = -1; y <= CEILING; y++) {
                        set(level, pos.m_122178_(x, FLOOR_Y + y, z), barrier);
                    }
                } else if (d <= reach) {
                    // d is rebased so the stands see 0 at the outer edge of the barrier shell and
                    // about 10.5 at reach.
                    buildStands(level, pos, x, z, d - outer - 1.5, angle,
                            wall, accent, wallTop, light, air);
                }
            }
        }

        // These passes overwrite the sweep. Buttress fires replace the barrier at y 17, and wall
        // lights, placed last, replace the lowest ruin block at the angles the two share (22.5
        // degrees plus multiples of 45).
        buildPillars(level, center, pos, pillar, accent, light);
        buildArches(level, center, pos, pillar, accent, light);
        buildButtressFires(level, center, pos, brazier);
        buildRuins(level, center, pos, pillar, rubble, random);
        buildBraziers(level, center, pos, pillar, brazier);
        buildChains(level, center, pos, hanging, light, random);
        buildWallLights(level, center, pos, light);
    }

    /**
     * Checks cases in priority order: center glow, an accent disc below 2.5, a ring at 5, and
     * accent rings at rounded distances 6, 14, 15 and 24, with ring 14 glowing within 2.5 degrees
     * of each 45-degree spoke. After that come eight accent spokes, a checkerboard inside 14, and
     * random speckle everywhere else.
     */
    private static BlockState floorBlock(double d, double angle, int dx, int dz, BlockState floor,
                                         BlockState accent, BlockState alt, BlockState glow, RandomSource random) {
        int ring = (int) Math.round(d);
        if (dx == 0 && dz == 0) return glow;
        if (d < 2.5) return accent;
        if (d < 5.5) return ring == 5 ? accent : floor;
        if (ring == 6 || ring == 14 || ring == 15 || ring == 24) {
            return (ring == 14 && Math.abs((angle + 22.5) % 45.0 - 22.5) < 2.5) ? glow : accent;
        }
        // Takes the angular offset from the nearest multiple of 45 degrees and turns it into arc
        // length at distance d. At d = 20, a 1-degree offset is about 0.35 blocks (accent), while
        // 3 degrees is about 1.05 (not), so the spokes keep a roughly constant width.
        double spoke = Math.abs(((angle + 22.5) % 45.0) - 22.5) * Math.PI / 180.0 * d;
        if (spoke < 0.7 && d > 6) return accent;
        // Adding 1000 keeps the operands positive so integer division floors consistently. Without
        // it, dx = -1 and dx = 1 both give 0 and the cells along the axis would be doubled; with
        // it, the cells are 2x2.
        if (d < 14.0 && (((dx + 1000) / 2) + ((dz + 1000) / 2)) % 2 == 0) return alt;
        // Only columns that reach this line draw a random value; about 7% of them get alt.
        return random.m_188501_() < 0.07f ? alt : floor;
    }

    /**
     * True within 2.2 degrees on either side of each multiple of 15, so each buttress is about 4.4
     * degrees wide and widens in blocks toward the outer edge.
     */
    private static boolean isButtress(double angle) {
        double step = 360.0 / BUTTRESSES;
        double m = angle % step;
        return m < 2.2 || m > step - 2.2;
    }

    private static void buildPillars(ServerLevel level, BlockPos c, BlockPos.MutableBlockPos pos,
                                     BlockState pillar, BlockState accent, BlockState light) {
        // The result of this check on the light state at the center chooses between one light
        // above each pillar or that light plus one beside each face.
        boolean fullLight = light.m_60838_(level, c);
        for (int i = 0; i < PILLARS; i++) {
            // Pillars stand on half-step angles (15, 45, 75 ... degrees) at radius 22, each a 2x2
            // column spreading toward +x and +z from the rounded point.
            double a = 2 * Math.PI * (i + 0.5) / PILLARS;
            int px = c.m_123341_() + (int) Math.round(Math.cos(a) * PILLAR_RADIUS);
            int pz = c.m_123343_() + (int) Math.round(Math.sin(a) * PILLAR_RADIUS);
            for (int ox = 0; ox <= 1; ox++) {
                for (int oz = 0; oz <= 1; oz++) {
                    set(level, pos.m_122178_(px + ox, FLOOR_Y, pz + oz), accent);
                    for (int y = 1; y <= PILLAR_HEIGHT; y++) {
                        boolean band = y == 1 || y == PILLAR_HEIGHT;
                        set(level, pos.m_122178_(px + ox, FLOOR_Y + y, pz + oz), band ? accent : pillar);
                    }
                }
            }
            // ly is two blocks below the pillar top, so ly + 3 sits one above the top band; the
            // four side lights sit just outside each face of the 2x2 footprint.
            int ly = FLOOR_Y + PILLAR_HEIGHT - 2;
            if (fullLight) {
                set(level, pos.m_122178_(px, ly + 3, pz), light);
            } else {
                set(level, pos.m_122178_(px - 1, ly, pz), light);
                set(level, pos.m_122178_(px + 2, ly, pz + 1), light);
                set(level, pos.m_122178_(px + 1, ly, pz - 1), light);
                set(level, pos.m_122178_(px, ly, pz + 2), light);
                set(level, pos.m_122178_(px, ly + 3, pz), light);
            }
        }
    }

    private static void buildBraziers(ServerLevel level, BlockPos c, BlockPos.MutableBlockPos pos,
                                      BlockState pedestal, BlockState brazier) {
        for (int i = 0; i < BRAZIERS; i++) {
            // Eight braziers at 0, 45, 90 ... degrees and radius 28, on the terrace; the pedestal
            // replaces the terrace block at y 1.
            double a = 2 * Math.PI * i / BRAZIERS;
            int x = c.m_123341_() + (int) Math.round(Math.cos(a) * 28);
            int z = c.m_123343_() + (int) Math.round(Math.sin(a) * 28);
            set(level, pos.m_122178_(x, FLOOR_Y + 1, z), pedestal);
            set(level, pos.m_122178_(x, FLOOR_Y + 2, z), brazier);
        }
    }

    private static void buildChains(ServerLevel level, BlockPos c, BlockPos.MutableBlockPos pos,
                                    BlockState chain, BlockState light, RandomSource random) {
        // If the light block has this boolean property, it is set true here; any other block is
        // used as is.
        BlockState lamp = light.m_61138_(BlockStateProperties.f_61435_)
                ? light.m_61124_(BlockStateProperties.f_61435_, true) : light;
        // Chains hang down from y 39 above the floor, one block below the barrier ceiling.
        int top = FLOOR_Y + CEILING - 1;
        for (int i = 0; i < CHAINS; i++) {
            // Each chain draws four random values in a fixed order. The distance falls in [6, 28)
            // and the length in 8..21, so the lamp ends 18 to 31 blocks above the floor.
            double a = random.m_188500_() * Math.PI * 2;
            double d = 6 + random.m_188500_() * (RADIUS - 10);
            int x = c.m_123341_() + (int) Math.round(Math.cos(a) * d);
            int z = c.m_123343_() + (int) Math.round(Math.sin(a) * d);
            int length = 8 + random.m_188503_(14);
            for (int y = 0; y < length; y++) {
                set(level, pos.m_122178_(x, top - y, z), chain);
            }
            set(level, pos.m_122178_(x, top - length, z), lamp);
        }
    }

    private static void buildWallLights(ServerLevel level, BlockPos c, BlockPos.MutableBlockPos pos, BlockState light) {
        // Same property as in buildChains, but set false for these wall-level lamps.
        BlockState lamp = light.m_61138_(BlockStateProperties.f_61435_)
                ? light.m_61124_(BlockStateProperties.f_61435_, false) : light;
        for (int i = 0; i < BUTTRESSES; i++) {
            // 24 lamps on half-step angles (7.5, 22.5 ... degrees) at radius 29 and y 2, which
            // places them on the terrace, inside the ledge strip.
            double a = 2 * Math.PI * (i + 0.5) / BUTTRESSES;
            int x = c.m_123341_() + (int) Math.round(Math.cos(a) * (RADIUS - 3));
            int z = c.m_123343_() + (int) Math.round(Math.sin(a) * (RADIUS - 3));
            set(level, pos.m_122178_(x, FLOOR_Y + 2, z), lamp);
        }
    }

    private static void buildStands(ServerLevel level, BlockPos.MutableBlockPos pos, int x, int z, double d,
                                    double angle, BlockState wall, BlockState accent, BlockState wallTop,
                                    BlockState light, BlockState air) {
        // Stepped seating: the tier is d/2 capped at 4, and each tier is 2 higher, so top runs
        // from 10 to 18. For d = 5 the tier is 2, with blocks at y 10..14 and an accent cap at 14.
        // For d = 10 it is the back row, solid from 14 to 22 with wallTop at 23.
        int tier = Math.min(STAND_TIERS - 1, (int) (d / 2.0));
        int top = WALL_HEIGHT - 4 + (tier * 2);
        boolean back = d > STANDS - 0.5;
        int solidTo = back ? top + 4 : top;
        for (int y = top - 4; y <= solidTo; y++) {
            BlockState s = (y == top && !back) ? (tier % 2 == 0 ? accent : wall) : wall;
            set(level, pos.m_122178_(x, FLOOR_Y + y, z), s);
        }
        // Lamps go only on the front rows of the top tier (d 8 to 9.5), in the first 4-degree
        // sector of every 20: angles 0-4, 20-24 and so on.
        boolean lamp = !back && tier == STAND_TIERS - 1 && ((int) (angle / 4.0) % 5 == 0);
        set(level, pos.m_122178_(x, FLOOR_Y + solidTo + 1, z), lamp ? light : back ? wallTop : air);
        // Clears the rest of the column up to the ceiling height.
        for (int y = solidTo + 2; y <= CEILING; y++) {
            set(level, pos.m_122178_(x, FLOOR_Y + y, z), air);
        }
    }

    /**
     * Each arch links a pillar to the next; for i = 11, a1 is the first pillar's angle plus a full
     * turn, so the ring closes.
     */
    private static void buildArches(ServerLevel level, BlockPos c, BlockPos.MutableBlockPos pos,
                                    BlockState pillar, BlockState accent, BlockState light) {
        BlockState lamp = light.m_61138_(BlockStateProperties.f_61435_)
                ? light.m_61124_(BlockStateProperties.f_61435_, true) : light;
        int crown = WALL_HEIGHT;
        for (int i = 0; i < PILLARS; i++) {
            double a0 = 2 * Math.PI * (i + 0.5) / PILLARS;
            double a1 = 2 * Math.PI * (i + 1.5) / PILLARS;
            // Adding 1 moves to the shared corner at the center of the 2x2 pillar footprint.
            double x0 = c.m_123341_() + Math.round(Math.cos(a0) * PILLAR_RADIUS) + 1;
            double z0 = c.m_123343_() + Math.round(Math.sin(a0) * PILLAR_RADIUS) + 1;
            double x1 = c.m_123341_() + Math.round(Math.cos(a1) * PILLAR_RADIUS) + 1;
            double z1 = c.m_123343_() + Math.round(Math.sin(a1) * PILLAR_RADIUS) + 1;
            int steps = 48;
            // 49 samples along the straight chord give an unbroken line of columns. The underside
            // follows a sine curve from 8 at the ends to 13 at midspan while the top stays at 14,
            // so the ends overlap the pillar tops at 10.
            for (int k = 0; k <= steps; k++) {
                double t = k / (double) steps;
                int x = (int) Math.floor(x0 + (x1 - x0) * t);
                int z = (int) Math.floor(z0 + (z1 - z0) * t);
                int under = 8 + (int) Math.round(Math.sin(Math.PI * t) * 5.0);
                for (int y = under; y <= crown; y++) {
                    set(level, pos.m_122178_(x, FLOOR_Y + y, z), y == crown || y == under ? accent : pillar);
                }
                // The lamp hangs one block below the arch at midspan (k = 24).
                if (k == steps / 2) {
                    set(level, pos.m_122178_(x, FLOOR_Y + under - 1, z), lamp);
                }
            }
        }
    }

    private static void buildButtressFires(ServerLevel level, BlockPos c, BlockPos.MutableBlockPos pos,
                                           BlockState brazier) {
        // Every second buttress gets a fire, 12 in all. The extra 180 degrees matches build's
        // shifted angle, so these land on buttresses. Radius 34 is inside the wall ring, and y 17
        // is just above the buttress cap at 16, replacing a barrier block.
        for (int i = 0; i < BUTTRESSES; i += 2) {
            double a = Math.toRadians(360.0 * i / BUTTRESSES + 180.0);
            int x = c.m_123341_() + (int) Math.round(Math.cos(a) * (RADIUS + 2));
            int z = c.m_123343_() + (int) Math.round(Math.sin(a) * (RADIUS + 2));
            set(level, pos.m_122178_(x, FLOOR_Y + WALL_HEIGHT + 2 + 1, z), brazier);
        }
    }

    private static void buildRuins(ServerLevel level, BlockPos c, BlockPos.MutableBlockPos pos, BlockState pillar,
                                   BlockState rubble, RandomSource random) {
        // Eight broken stubs on half-step angles (22.5, 67.5 ... degrees) at radius 29, each 1 to
        // 3 blocks tall from y 2 on the terrace.
        for (int i = 0; i < 8; i++) {
            double a = 2 * Math.PI * (i + 0.5) / 8.0;
            int x = c.m_123341_() + (int) Math.round(Math.cos(a) * (RADIUS - 3));
            int z = c.m_123343_() + (int) Math.round(Math.sin(a) * (RADIUS - 3));
            int h = 1 + random.m_188503_(3);
            for (int y = 2; y < 2 + h; y++) set(level, pos.m_122178_(x, FLOOR_Y + y, z), pillar);
            // Rubble goes to a random neighbour within one block; a zero offset is skipped so it
            // never lands on the stub itself.
            int rx = x + random.m_188503_(3) - 1;
            int rz = z + random.m_188503_(3) - 1;
            if (rx != x || rz != z) set(level, pos.m_122178_(rx, FLOOR_Y + 2, rz), rubble);
        }
    }

    /**
     * Appends suffix to the path, then to the path with a trailing s removed, then with _bricks or
     * _tiles made singular, and returns the first candidate that is registered. Floor
     * stone_bricks, for example, tries stone_bricks_slab and then stone_brick_slab. With no id, or
     * none that parses, it returns the fallback.
     */
    private static BlockState variant(String id, String suffix, Block fallback) {
        ResourceLocation rl = id == null ? null : ResourceLocation.m_135820_(id);
        if (rl != null) {
            String path = rl.m_135815_();
            for (String base : new String[]{path, path.replaceAll("s$", ""), path.replace("_bricks", "_brick"),
                    path.replace("_tiles", "_tile")}) {
                ResourceLocation v = new ResourceLocation(rl.m_135827_(), base + suffix);
                if (BuiltInRegistries.f_256975_.m_7804_(v)) {
                    return BuiltInRegistries.f_256975_.m_7745_(v).m_49966_();
                }
            }
        }
        return fallback.m_49966_();
    }

    /**
     * Writes only when the current state differs by identity, so rebuilding over an area that
     * already matches issues few writes.
     */
    private static void set(ServerLevel level, BlockPos pos, BlockState state) {
        if (level.m_8055_(pos) != state) {
            level.m_7731_(pos, state, 2 | 16);
        }
    }

    /**
     * A null id, one that doesn't parse, one missing from the registry, or one resolving to the
     * block build uses for air all yield the fallback's default state.
     */
    private static BlockState block(String id, Block fallback) {
        ResourceLocation rl = id == null ? null : ResourceLocation.m_135820_(id);
        Block b = rl == null ? null : BuiltInRegistries.f_256975_.m_6612_(rl).orElse(null);
        return (b == null || b == Blocks.f_50016_ ? fallback : b).m_49966_();
    }
}
