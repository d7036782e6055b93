/*
 * Builds an arena as an in-memory plan before anything touches the world: blocks maps a coordinate
 * key to a block state, and after collects callbacks that need a live ServerLevel, such as writing
 * sign text once the sign exists. One seed drives both a java.util.Random, whose results depend on
 * the order of calls, and a hash-based value noise that depends only on the seed and the
 * coordinates. Formation helpers write through set, which overwrites, or soft, which leaves
 * planned cells alone, so the order in which formations are drawn decides which one wins. Static
 * helpers build oriented block states for callers.
 */
package fr.evbeno.events.raid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/** Block plan of an arena, plus actions to run on the level afterwards. */
final class ArenaPlan {

    /**
     * Keys come from BlockPos.m_121882_ on the coordinates; a missing key is an unplanned cell,
     * which get reports as a default state rather than null.
     */
    final Map<Long, BlockState> blocks = new HashMap<>();
    /**
     * Queued in call order and never run by this class; the sign callback returns early when no
     * sign block entity is found, so these only work once the planned blocks are in the level.
     */
    final List<Consumer<ServerLevel>> after = new ArrayList<>();
    /**
     * Shared by every random helper and by floatingRock, so adding or reordering calls shifts all
     * later results for the same seed.
     */
    final Random random;
    private final long seed;

    ArenaPlan(long seed) {
        this.seed = seed;
        this.random = new Random(seed);
    }

    // =========================================================================
    //  Block plan
    // =========================================================================

    void set(int x, int y, int z, BlockState state) {
        blocks.put(BlockPos.m_121882_(x, y, z), state);
    }

    /**
     * Uses the block's default state.
     */
    void set(int x, int y, int z, Block block) {
        set(x, y, z, block.m_49966_());
    }

    BlockState get(int x, int y, int z) {
        BlockState state = blocks.get(BlockPos.m_121882_(x, y, z));
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    boolean empty(int x, int y, int z) {
        return get(x, y, z).m_60795_();
    }

    /** Sets a block only where the plan is still empty. */
    void soft(int x, int y, int z, BlockState state) {
        // Whether a cell is free is decided by empty(), which for unplanned cells tests the
        // default state that get returns.
        if (empty(x, y, z)) {
            set(x, y, z, state);
        }
    }

    void clear(int x, int y, int z) {
        // Drops the entry, so get reports the default state for this cell again.
        blocks.remove(BlockPos.m_121882_(x, y, z));
    }

    void fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        // Corners may be given in any order and both ends are inclusive; for example (2,0,0) to
        // (0,1,0) sets 3 x 2 x 1 = 6 cells.
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    set(x, y, z, state);
                }
            }
        }
    }

    void light(int x, int y, int z, int level) {
        // Goes through soft, so a light never replaces a block already planned there; the level is
        // bounded to 0..15 before being stored.
        soft(x, y, z, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, Mth.m_14045_(level, 0, 15)));
    }

    // =========================================================================
    //  Randomness
    // =========================================================================

    boolean chance(double odds) {
        // nextDouble lies in [0, 1), so odds of 0 or less never succeed and odds of 1 or more
        // always do.
        return random.nextDouble() < odds;
    }

    int between(int min, int max) {
        // Inclusive range: between(3, 5) draws nextInt(3), giving 3, 4 or 5. When max is below min
        // the bound becomes 1, so between(5, 3) always returns 5.
        return min + random.nextInt(Math.max(1, max - min + 1));
    }

    @SafeVarargs
    final <T> T pick(T... options) {
        // An empty options array makes nextInt(0) throw IllegalArgumentException.
        return options[random.nextInt(options.length)];
    }

    /** Deterministic value noise in [0, 1]. */
    double noise(double x, double z, double scale) {
        // The point is scaled into lattice space; the four surrounding lattice corners get hashed
        // values, and the smoothed fractional offsets tx and tz combine them first along x, then
        // along z.
        double fx = x / scale;
        double fz = z / scale;
        int x0 = Mth.m_14107_(fx);
        int z0 = Mth.m_14107_(fz);
        double tx = smooth(fx - x0);
        double tz = smooth(fz - z0);
        double a = hash(x0, z0);
        double b = hash(x0 + 1, z0);
        double c = hash(x0, z0 + 1);
        double d = hash(x0 + 1, z0 + 1);
        return Mth.m_14139_(tz, Mth.m_14139_(tx, a, b), Mth.m_14139_(tx, c, d));
    }

    /** Two octaves of value noise. */
    double noise2(double x, double z, double scale) {
        // Weights sum to 1, so the result keeps the [0, 1] range; the second octave is shifted by
        // (917, -311) and uses a scale 2.7 times smaller, so it samples unrelated, finer cells.
        return noise(x, z, scale) * 0.65 + noise(x + 917, z - 311, scale / 2.7) * 0.35;
    }

    private static double smooth(double t) {
        // Smoothstep: 0 maps to 0, 0.5 to 0.5, 0.25 to 0.15625, with zero slope at both ends so
        // cell edges show no creases.
        return t * t * (3 - 2 * t);
    }

    private double hash(int x, int z) {
        // Mixes only the seed and the lattice cell, never the Random, so noise stays the same for
        // a seed however many random calls were made; long overflow here is part of the mixing.
        long h = seed * 6364136223846793005L + x * 341873128712L + z * 132897987541L;
        h ^= h >>> 29;
        h *= -4658895280553007687L;
        h ^= h >>> 32;
        // The low 24 bits divided by their maximum 0xFFFFFF give a value from 0 to 1 inclusive.
        return (h & 0xFFFFFFL) / 16777215.0;
    }

    // =========================================================================
    //  Orientations
    // =========================================================================

    static Direction facing(double dx, double dz) {
        // Ties go to the z axis: dx = 3, dz = -3 gives NORTH, and dx = dz = 0 also gives NORTH.
        return Math.abs(dx) > Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST)
                : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
    }

    static BlockState stairs(Block block, Direction facing, boolean upsideDown) {
        return block.m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, facing)
                .m_61124_(BlockStateProperties.f_61402_, upsideDown ? Half.TOP : Half.BOTTOM);
    }

    static BlockState slab(Block block, boolean top) {
        return block.m_49966_().m_61124_(BlockStateProperties.f_61397_, top ? SlabType.TOP : SlabType.BOTTOM);
    }

    static BlockState axis(Block block, Direction.Axis axis) {
        return block.m_49966_().m_61124_(BlockStateProperties.f_61365_, axis);
    }

    static BlockState hanging(Block lantern) {
        return lantern.m_49966_().m_61124_(BlockStateProperties.f_61435_, true);
    }

    static BlockState persistent(Block leaves) {
        return leaves.m_49966_().m_61124_(BlockStateProperties.f_61447_, true);
    }

    static BlockState facingState(Block block, Direction facing) {
        BlockState state = block.m_49966_();
        // Tries the first facing property only when the state has it and the axis check passes;
        // otherwise the second property; otherwise returns the default state unchanged.
        if (state.m_61138_(BlockStateProperties.f_61374_) && facing.m_122434_().m_122479_()) {
            return state.m_61124_(BlockStateProperties.f_61374_, facing);
        }
        if (state.m_61138_(BlockStateProperties.f_61372_)) {
            return state.m_61124_(BlockStateProperties.f_61372_, facing);
        }
        return state;
    }

    static BlockState rotation(Block block, int rotation) {
        // floorMod keeps the value in 0..15 for any input: -1 becomes 15 and 17 becomes 1.
        return block.m_49966_().m_61124_(BlockStateProperties.f_61390_, Math.floorMod(rotation, 16));
    }

    static int rotationTowards(double x, double z, double tx, double tz) {
        double yaw = Math.toDegrees(Math.atan2(-(tx - x), tz - z));
        // Converts degrees to sixteenths of a turn: a target due south gives 0, due west atan2(1,
        // 0) = 90 degrees gives 4, and due east -90 degrees gives -4, which floorMod turns into
        // 12.
        return Math.floorMod(Math.round((float) (yaw * 16 / 360)), 16);
    }

    // =========================================================================
    //  Formations
    // =========================================================================

    /** Dripstone column with pointed tip. */
    void dripstone(int x, int top, int z, int length) {
        // The tip test comes before the base test, so length 4 yields BASE, MIDDLE, FRUSTUM, TIP
        // from top down, length 2 yields FRUSTUM, TIP, and length 1 a lone TIP.
        for (int i = 0; i < length; i++) {
            int left = length - 1 - i;
            DripstoneThickness thickness;
            if (left == 0) {
                thickness = DripstoneThickness.TIP;
            } else if (left == 1) {
                thickness = DripstoneThickness.FRUSTUM;
            } else if (i == 0) {
                thickness = DripstoneThickness.BASE;
            } else {
                thickness = DripstoneThickness.MIDDLE;
            }
            soft(x, top - i, z, Blocks.f_152588_.m_49966_()
                    .m_61124_(BlockStateProperties.f_155997_, Direction.DOWN)
                    .m_61124_(BlockStateProperties.f_155998_, thickness));
        }
    }

    /** Tapering spike hanging down from (x, top, z), made of full blocks. */
    void spike(int x, int top, int z, int length, BlockState thick, BlockState thin) {
        for (int i = 0; i < length; i++) {
            // Only spikes longer than 5 get a widened top, a plus shape of five blocks; for length
            // 10, rows 0 to 3 are wide, since 10 - i must exceed 6, and rows 6 to 9 use thin
            // because i must exceed 5.5.
            int width = (length - i) > length * 0.6 && length > 5 ? 1 : 0;
            BlockState state = i > length * 0.55 ? thin : thick;
            for (int dx = -width; dx <= width; dx++) {
                for (int dz = -width; dz <= width; dz++) {
                    if (Math.abs(dx) + Math.abs(dz) <= width) {
                        soft(x + dx, top - i, z + dz, state);
                    }
                }
            }
        }
    }

    /** Chain plus hanging lantern, e.g. under a ceiling. */
    void chainLantern(int x, int top, int z, int length, BlockState lantern) {
        // Chain fills top down to top - length + 1; the lantern goes just below, so length 0 puts
        // the lantern at top itself.
        for (int i = 0; i < length; i++) {
            soft(x, top - i, z, axis(Blocks.f_50184_, Direction.Axis.Y));
        }
        soft(x, top - length, z, lantern.m_61138_(BlockStateProperties.f_61435_)
                ? lantern.m_61124_(BlockStateProperties.f_61435_, true) : lantern);
    }

    /** Small floating rock shaped by noise. */
    void floatingRock(int cx, int cy, int cz, int size, BlockState skin, BlockState body, BlockState core) {
        // Depth ranges from size + 2 to 2 * size + 2 and consumes one random value per rock.
        int depth = size + 2 + random.nextInt(size + 1);
        for (int x = -size - 1; x <= size + 1; x++) {
            for (int z = -size - 1; z <= size + 1; z++) {
                // Noise shifts each column's distance by -0.8 to +0.8, which roughens the outline.
                double d = Math.sqrt(x * x + z * z) + noise(cx + x, cz + z, 3) * 1.6 - 0.8;
                if (d > size) {
                    continue;
                }
                double t = 1 - d / size;
                // The exponent 0.8 keeps the underside full near the centre and thins it toward
                // the rim; a centre column with d near 0 reaches the full depth.
                int down = (int) Math.round(depth * Math.pow(t, 0.8));
                int up = d < size * 0.5 ? 1 : 0;
                for (int y = -down; y <= up; y++) {
                    // The top layer is skin, the lowest 40 percent of the hanging part is core,
                    // and the rest is body.
                    BlockState state = y == up ? skin : (y < -down * 0.6 ? core : body);
                    set(cx + x, cy + y, cz + z, state);
                }
            }
        }
    }

    /** Vertical pillar from y1 to y2. */
    void cylinder(int cx, int cz, int y1, int y2, double radius, BlockState state, boolean hollow) {
        // Cells within radius + 0.3 count; hollow drops those closer than radius - 0.9, so radius
        // 2 keeps the diagonal cells at 1.41 but drops the centre and its four neighbours at
        // distance 1.
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d > radius + 0.3) {
                    continue;
                }
                if (hollow && d < radius - 0.9) {
                    continue;
                }
                for (int y = y1; y <= y2; y++) {
                    set(cx + x, y, cz + z, state);
                }
            }
        }
    }

    /** Waterfall or lava column hanging down from (x, top, z). */
    void fall(int x, int top, int z, int length, Block liquid) {
        soft(x, top, z, liquid.m_49966_());
        // Only the top cell uses the default state; the cells below use the same block with that
        // property set to 8, and length 1 places the top cell alone.
        BlockState falling = liquid.m_49966_().m_61124_(BlockStateProperties.f_61422_, 8);
        for (int i = 1; i < length; i++) {
            soft(x, top - i, z, falling);
        }
    }

    /** Filled disc on a single layer. */
    void disc(int cx, int y, int cz, double radius, BlockState state) {
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // radius 1.5 includes (1, 1) since 2 <= 2.25 but excludes (2, 0) since 4 > 2.25.
                if (x * x + z * z <= radius * radius) {
                    set(cx + x, y, cz + z, state);
                }
            }
        }
    }

    /** Straight line of blocks in 3D. */
    void line(int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        // One block per unit along the axis with the largest change, so the line has no gaps; from
        // (0,0,0) to (4,0,2) there are 4 steps and z at t = 0.25 is 0.5, which Math.round makes 1.
        int steps = Math.max(Math.max(Math.abs(x2 - x1), Math.abs(z2 - z1)), Math.abs(y2 - y1));
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : i / (double) steps;
            set((int) Math.round(Mth.m_14139_(t, x1, x2)),
                    (int) Math.round(Mth.m_14139_(t, y1, y2)), (int) Math.round(Mth.m_14139_(t, z1, z2)), state);
        }
    }

    /** Sign whose first line runs the given command, if any, when clicked. */
    void sign(int x, int y, int z, BlockState sign, String command, Component... text) {
        set(x, y, z, sign);
        BlockPos pos = new BlockPos(x, y, z);
        // The block is planned now, but its text can only be written once the sign exists in a
        // level, so it is deferred to the after list.
        after.add(level -> {
            BlockEntity entity = level.m_7702_(pos);
            if (!(entity instanceof SignBlockEntity blockEntity)) {
                return;
            }
            Component[] lines = new Component[4];
            for (int i = 0; i < 4; i++) {
                // Missing lines are padded up to four, and lines past the fourth are ignored.
                Component line = i < text.length ? text[i] : Component.m_237119_();
                // Only the first line carries the click action, and only when a command was given.
                if (i == 0 && command != null) {
                    line = line.m_6881_().m_130948_(Style.f_131099_.m_131142_(
                            new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)));
                }
                lines[i] = line;
            }
            // The same four lines are used for both SignText arrays and both m_276956_ calls, so
            // the two calls write identical text.
            SignText signText = new SignText(lines, lines, DyeColor.WHITE, true);
            blockEntity.m_276956_(signText, true);
            blockEntity.m_276956_(signText, false);
            blockEntity.m_277031_(true);
            blockEntity.m_6596_();
            // Reports the change to the level with the planned sign state as both old and new
            // state.
            level.m_7260_(pos, sign, sign, 3);
        });
    }
}
