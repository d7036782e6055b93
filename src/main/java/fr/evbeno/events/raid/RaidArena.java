/*
 * Builds and maintains the raid dimension: an arena island around the origin and a domed waiting
 * lobby at LOBBY. startBuild has a style fill an ArenaPlan and wraps it in a Job stored in the one
 * static job field. Each tickBuild call then writes up to COLUMNS_PER_TICK columns, nearest the
 * centre first. When the last column is done, settle reshapes connecting blocks and runs the
 * plan's after actions, and loose items are removed. The lobby uses the same plan type but is laid
 * at once by layNow, and the cleanup and chunk helpers share the arena and lobby bounds derived
 * from radius + CLEAR_MARGIN.
 */
package fr.evbeno.events.raid;

import fr.evbeno.events.EvbenoEvents;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The raid dimension: the arena island and the waiting lobby. The arena is
 * built column by column over several ticks; cells are only written when
 * they differ from what the plan wants.
 */
final class RaidArena {
    /**
     * The class holds only static members, so no instance is made.
     */
    private RaidArena() {
    }

    /**
     * Key of the raid level; level(server) resolves it on the running server.
     */
    static final ResourceKey<Level> DIMENSION = ResourceKey.m_135785_(
        Registries.f_256858_, EvbenoEvents.rl("raid"));

    /** The boss floor's top surface (players stand at y = FLOOR_Y + 1). */
    static final int FLOOR_Y = 100;
    /** Waiting lobby origin. */
    static final BlockPos LOBBY = new BlockPos(0, FLOOR_Y, 400);

    /**
     * Radius of the lobby hall's floor disc and wall drum. layNow covers three more blocks than
     * this, and boxes() pads it by four.
     */
    private static final int LOBBY_RADIUS = 15;

    /**
     * Extra horizontal reach past the arena radius, shared by the Job's column disc, the arena
     * cleanup box and the forced chunks. A radius of 30 gives a reach of 70.
     */
    private static final int CLEAR_MARGIN = 40;
    /**
     * Vertical padding of the lobby box in boxes().
     */
    private static final int CLEAR_UP = 64;
    /**
     * Column budget of each tickBuild call. A reach of 70 gives roughly π·70² ≈ 15,400 columns, so
     * about 70 calls.
     */
    private static final int COLUMNS_PER_TICK = 220;
    /**
     * Passed unchanged to every block write in this class.
     */
    private static final int PLACE_FLAGS = 50;

    static ServerLevel level(MinecraftServer server) {
        return server.m_129880_(DIMENSION);
    }

    static Vec3 center() {
        // The 0.5 offsets put a player in the middle of block (0, 0), standing on the floor at
        // FLOOR_Y + 1.
        return new Vec3(0.5, FLOOR_Y + 1, 0.5);
    }

    static Vec3 lobby() {
        // Ten blocks south of the lobby origin: past the basin rim (3.6) and short of the south
        // doorway at z + 14.
        return new Vec3(LOBBY.m_123341_() + 0.5, FLOOR_Y + 1, LOBBY.m_123343_() + 10.5);
    }

    /** Spreads players on a ring inside the arena. */
    static Vec3 startSpot(int radius, int i, int n) {
        // Player i of n sits at angle 2πi/n; for n = 4 that gives 0°, 90°, 180° and 270°. Math.max
        // keeps n = 0 from dividing by zero.
        double a = 2 * Math.PI * i / Math.max(1, n);
        // Six blocks inside the edge, but never under 4. A radius of 30 gives 24, and a radius of
        // 8 gives 4, not 2.
        double r = Math.max(4, radius - 6);
        return new Vec3(0.5 + Math.cos(a) * r, FLOOR_Y + 1, 0.5 + Math.sin(a) * r);
    }

    /** Yaw facing the arena centre. */
    static float yawTowardsCenter(Vec3 from) {
        double dx = 0.5 - from.f_82479_;
        double dz = 0.5 - from.f_82481_;
        // Subtracting 90° turns the atan2 angle into Minecraft yaw, where 0 faces +z. From x =
        // 10.5, z = 0.5, dx = -10 and dz = 0, so atan2 is 180° and the yaw is 90°, which faces -x,
        // toward the centre.
        return (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
    }

    static boolean inArena(Vec3 pos, int radius) {
        double dx = pos.f_82479_ - 0.5;
        double dz = pos.f_82481_ - 0.5;
        // Only the horizontal distance counts, and y is ignored. The bound allows one block past
        // the radius. The double cast keeps the squared bound from overflowing int for a large
        // radius.
        return dx * dx + dz * dz <= (double) (radius + 1) * (radius + 1);
    }

    /**
     * One incremental arena build. It holds packed (x, z) columns sorted centre-out, the planned y
     * span per column and a cursor into the columns.
     */
    private static final class Job {
        final ServerLevel level;
        final ArenaPlan plan;
        final long[] columns;
        /**
         * Per column, the lowest and highest y the plan holds there. A column absent from this map
         * has nothing planned and is cleared to air over its whole height.
         */
        final Map<Long, int[]> spans = new HashMap<>();
        final int minY;
        final int maxY;
        /**
         * Next column to process. progress() also reads it, and it equals columns.length once
         * every column is written.
         */
        int index;

        Job(ServerLevel level, ArenaPlan plan, int reach) {
            this.level = level;
            this.plan = plan;
            Set<Long> set = new LinkedHashSet<>();
            // Starts with every column in a disc of radius reach, so stray blocks there are
            // removed even where the plan places nothing. The LinkedHashSet drops duplicates when
            // plan columns are added below.
            for (int x = -reach; x <= reach; x++) {
                for (int z = -reach; z <= reach; z++) {
                    if (x * x + z * z <= reach * reach) {
                        set.add(column(x, z));
                    }
                }
            }
            // Cells the plan doesn't cover are reset to air. Per column, keep
            // the vertical span the plan actually occupies so that empty
            // sections outside it can be skipped.
            int high = FLOOR_Y + 64;
            // Plan keys are packed block positions. Adding their column makes sure planned blocks
            // outside the disc are still visited.
            for (long key : plan.blocks.keySet()) {
                long col = column(BlockPos.m_121983_(key), BlockPos.m_122015_(key));
                set.add(col);
                int y = BlockPos.m_122008_(key);
                // high starts at FLOOR_Y + 64, so clearing reaches at least that far up even when
                // the plan is lower. A taller plan raises it.
                high = Math.max(high, y);
                // The first block of a column seeds the span as [y, y], and later blocks widen it.
                int[] span = spans.computeIfAbsent(col, k -> new int[]{y, y});
                span[0] = Math.min(span[0], y);
                span[1] = Math.max(span[1], y);
            }
            minY = level.m_141937_();
            // The scan runs from the level's bottom up to the lower of high and the level's top -
            // 1.
            maxY = Math.min(level.m_151558_() - 1, high);
            // Centre out, so the spawn spot appears first.
            var ordered = new ArrayList<>(set);
            // Sorts by squared distance from the origin. The high half gives x, and intValue
            // recovers z, including negative z: column(-3, 5) sorts with key 9 + 25 = 34.
            // List.sort is stable, so ties keep set order.
            ordered.sort(Comparator.comparingLong(c -> {
                long cx = (int) (c >> 32);
                long cz = c.intValue();
                return cx * cx + cz * cz;
            }));
            this.columns = ordered.stream().mapToLong(Long::longValue).toArray();
        }

        static long column(int x, int z) {
            // z is masked to its low 32 bits. Without the mask, a negative z such as -1 would
            // sign-extend to all ones and overwrite x's bits.
            return ((long) x << 32) | (z & 0xffffffffL);
        }

        /**
         * Writes up to budget columns from index and returns false while columns remain. After the
         * final column it runs settle and returns true.
         */
        boolean step(int budget) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            BlockState air = Blocks.f_50016_.m_49966_();
            // The sum is taken in long because finishBuild passes Integer.MAX_VALUE, and index +
            // budget would overflow int.
            int end = (int) Math.min(columns.length, (long) index + budget);
            while (index < end) {
                int x = (int) (columns[index] >> 32);
                // The int cast keeps the low 32 bits, which restores the signed z packed by
                // column().
                int z = (int) columns[index];
                int[] span = spans.get(columns[index]);
                // Sections that are all air and hold nothing of the plan are
                // skipped without reading a single block.
                LevelChunk chunk = level.m_6325_(x >> 4, z >> 4);
                int y = minY;
                while (y <= maxY) {
                    // y & ~15 rounds down to a multiple of 16, negatives included: y = 100 gives
                    // 96, so the section is 96..111, and y = -64 gives -64..-49.
                    int sectionTop = (y & ~15) + 15;
                    // A section counts as planned when the column's span overlaps it. A span of
                    // [98, 105] overlaps 96..111.
                    boolean planned = span != null && span[0] <= sectionTop && span[1] >= sectionTop - 15;
                    if (!planned && chunk.m_183278_(level.m_151564_(y)).m_188008_()) {
                        // Jumps to the first y of the next section.
                        y = sectionTop + 1;
                        continue;
                    }
                    // Clamped so the last section stops at maxY instead of running to its own top.
                    int top = Math.min(sectionTop, maxY);
                    for (; y <= top; y++) {
                        // Outside the column's planned span, every cell wants air. Inside it,
                        // cells the plan leaves unset want air too.
                        BlockState want = span != null && y >= span[0] && y <= span[1]
                                ? plan.blocks.getOrDefault(BlockPos.m_121882_(x, y, z), air) : air;
                        pos.m_122178_(x, y, z);
                        // Block states are shared instances per state, so identity comparison
                        // finds a differing cell, and unchanged cells are not written.
                        if (chunk.m_8055_(pos) != want) {
                            level.m_7731_(pos, want, PLACE_FLAGS);
                        }
                    }
                }
                // The budget counts columns, not blocks, so a column in a tall span costs the same
                // as an empty one.
                index++;
            }
            if (index < columns.length) {
                return false;
            }
            // Runs only after the last column, so connecting blocks see all their neighbours.
            settle(level, plan);
            return true;
        }
    }

    /**
     * The single build in progress, shared by every level. Starting another build replaces it, and
     * completion or cancel sets it to null.
     */
    private static Job job;

    static void startBuild(ServerLevel level, int radius, ArenaThemes theme) {
        startBuild(level, radius, theme.style());
    }

    static void startBuild(ServerLevel level, int radius, ArenaStyle style) {
        // The style fills a fresh plan for the given radius. The Job then scans radius +
        // CLEAR_MARGIN around the origin, so older arena blocks within that reach are cleared to
        // air.
        ArenaPlan plan = new ArenaPlan(level.m_213780_().m_188505_());
        style.build(plan, radius);
        // Any unfinished job is dropped, without settle or its after actions.
        job = new Job(level, plan, radius + CLEAR_MARGIN);
    }

    static boolean building() {
        return job != null;
    }

    static double progress() {
        // With no job, progress reads as complete. Math.max guards an empty column array. 5,500 of
        // 22,000 columns gives 0.25.
        return job == null ? 1.0 : job.index / (double) Math.max(1, job.columns.length);
    }

    static void tickBuild(ServerLevel level, int radius) {
        // Called once per tick. On completion the job is cleared first, then loose orbs and all
        // dropped items, kit items included, are removed from both boxes of the level passed in.
        if (job != null && job.step(COLUMNS_PER_TICK)) {
            job = null;
            clearLoose(level, radius, true);
        }
    }

    static void finishBuild(ServerLevel level, int radius) {
        if (job != null) {
            // An unlimited budget writes every remaining column and settles within this one call.
            job.step(Integer.MAX_VALUE);
            job = null;
            clearLoose(level, radius, true);
        }
    }

    static void cancelBuild() {
        // Blocks already written stay in place. settle and the plan's after actions do not run for
        // this plan.
        job = null;
    }

    /** Attachables need their shape resolved once their neighbours exist. */
    private static void settle(ServerLevel level, ArenaPlan plan) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (var entry : plan.blocks.entrySet()) {
            Block block = entry.getValue().m_60734_();
            if (!(block instanceof WallBlock) && !(block instanceof CrossCollisionBlock)
                    && !(block instanceof StairBlock)) {
                continue;
            }
            pos.m_122188_(entry.getKey());
            BlockState current = level.m_8055_(pos);
            BlockState shaped = Block.m_49931_(current, level, pos);
            if (shaped != current) {
                level.m_7731_(pos, shaped, PLACE_FLAGS);
            }
        }
        // The plan's after actions run last, in list order, once every block and shape is in
        // place.
        for (var action : plan.after) {
            action.accept(level);
        }
    }

    /** Places a plan right now, synchronously. */
    private static void layNow(ServerLevel level, ArenaPlan plan,
                               int cx, int cz, int reach, int down, int up) {
        // Unlike Job.step, this scans every cell of the box with no section skipping, and any cell
        // the plan leaves unset becomes air. For the lobby's reach of 18, down 4 and up 26, that
        // is 37 × 37 × 31 = 42,439 cells.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int x = cx - reach; x <= cx + reach; x++) {
            for (int z = cz - reach; z <= cz + reach; z++) {
                for (int y = FLOOR_Y - down; y <= FLOOR_Y + up; y++) {
                    BlockState want = plan.blocks.getOrDefault(BlockPos.m_121882_(x, y, z), air);
                    pos.m_122178_(x, y, z);
                    if (level.m_8055_(pos) != want) {
                        level.m_7731_(pos, want, PLACE_FLAGS);
                    }
                }
            }
        }
        settle(level, plan);
    }

    /** Waiting lobby of a boss raid. */
    static void buildLobby(ServerLevel level, RaidConfig.Boss boss,
                           ArenaThemes theme, List<RaidConfig.Kit> classes) {
        // The boss overload fills the kind, note and leaving lines with fixed text, and uses the
        // boss name and theme title for the rest.
        buildLobby(level, "Boss", boss.name, theme.title(),
            "PV x joueurs", "le raid", classes);
    }

    /**
     * Waiting lobby: a domed round hall with one alcove per class, a title
     * sign on the north wall and an exit sign on the south wall.
     */
    static void buildLobby(ServerLevel level, String kind, String name,
                           String place, String note, String leaving,
                           List<RaidConfig.Kit> classes) {
        // The seed is a constant here, unlike the arena build, which draws its seed from the
        // level.
        ArenaPlan plan = new ArenaPlan(42L);
        int cx = LOBBY.m_123341_();
        int cz = LOBBY.m_123343_();
        int y = FLOOR_Y;
        int R = LOBBY_RADIUS;

        // Floor in concentric rings and spokes, a walled drum with windows on
        // the south side, and a dome with an oculus at the top.
        BlockState polished = Blocks.f_152555_.m_49966_();
        BlockState band = Blocks.f_152589_.m_49966_();
        BlockState inlay = Blocks.f_152559_.m_49966_();
        BlockState glass = Blocks.f_50210_.m_49966_();
        BlockState beam = Blocks.f_152593_.m_49966_();

        // The square is scanned one block past R, and the distance test keeps a disc of radius R +
        // 0.5 = 15.5.
        for (int dx = -R - 1; dx <= R + 1; dx++) {
            for (int dz = -R - 1; dz <= R + 1; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > R + 0.5) {
                    continue;
                }
                double ang = Math.atan2(dz, dx);
                BlockState floor;
                // The branches are checked in order, so the two rings win over spokes. Spokes only
                // fall between distance 5 and R - 1, and the outer band covers distance 13.5 and
                // beyond. Every other cell gets a checkerboard from the parity of dx + dz.
                if (ArenaStyle.onRing(dist, 5, 0.5)
                        || ArenaStyle.onRing(dist, 10, 0.5)) {
                    floor = inlay;
                } else if (dist > 5 && dist < R - 1
                        && ArenaStyle.spokeDistance(dist, ang, 8, Math.PI / 8) < 0.55) {
                    // Eight spokes between the rings.
                    floor = band;
                } else if (dist > R - 1.5) {
                    floor = beam;
                } else {
                    floor = ((dx + dz) & 1) == 0 ? polished
                        : Blocks.f_50734_.m_49966_();
                }
                plan.set(cx + dx, y, cz + dz, floor);
                // Two solid layers under the floor, across the whole disc.
                plan.set(cx + dx, y - 1, cz + dz, Blocks.f_152551_.m_49966_());
                plan.set(cx + dx, y - 2, cz + dz, Blocks.f_152551_.m_49966_());

                // The drum is the outermost band, distance 14.5 to 15.5, nine blocks tall from y +
                // 1 to y + 9.
                if (dist > R - 0.5) {
                    // The wall is split into 24 bays; on the south side each
                    // bay gets a window in its middle.
                    double phase = (ang + Math.PI) / (2 * Math.PI) * 24.0;
                    // phase maps the angle from -π..π onto 0..24, and inBay is its fractional
                    // part. Due east the angle is 0, phase is 12 and inBay is 0, so no window.
                    // Panes need dz > 4, inBay between 0.3 and 0.7, and wy from y + 3 to y + 7.
                    double inBay = phase - (int) Math.floor(phase);
                    boolean south = dz > 4;
                    for (int wy = y + 1; wy <= y + 9; wy++) {
                        boolean pane = south && inBay > 0.3 && inBay < 0.7 && wy >= y + 3 && wy <= y + 7;
                        BlockState side;
                        if (pane) {
                            side = glass;
                        } else if (wy == y + 1 || wy == y + 9) {
                            side = polished;
                        } else {
                            side = wy == y + 8 ? beam : band;
                        }
                        plan.set(cx + dx, wy, cz + dz, side);
                    }
                }
            }
        }

        // Dome: glass oculus at the apex, eight ribs, tiles elsewhere.
        double r = R + 0.5;
        for (int dx = -R - 1; dx <= R + 1; dx++) {
            for (int dz = -R - 1; dz <= R + 1; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > r) {
                    continue;
                }
                int top = domeHeight(dist, r, y);
                // 8 ribs from the oculus down to the wall.
                boolean rib = ArenaStyle.spokeDistance(dist, Math.atan2(dz, dx), 8, Math.PI / 8) < 0.6;
                // Only the shell between this column's height and the next
                // one outward is filled, never below the wall top.
                int bottom = Math.max(y + 10, Math.min(top, domeHeight(dist + 1.0, r, y)));
                for (int wy = bottom; wy <= top; wy++) {
                    BlockState s;
                    // The oculus test comes first, so ribs stop at distance 2.2 from the axis.
                    if (dist < 2.2) {
                        s = glass;
                    } else if (rib) {
                        s = polished;
                    } else {
                        s = inlay;
                    }
                    plan.set(cx + dx, wy, cz + dz, s);
                }
            }
        }
        // Eight lanterns hanging on chains from the dome.
        for (int i = 0; i < 8; i++) {
            // The half-step offset puts lanterns at 22.5°, 67.5° and so on, on a ring of R - 6 =
            // 9. Each hangs from one block under the dome surface, and the fourth argument
            // alternates between 4 and 6.
            double a = 2 * Math.PI * (i + 0.5) / 8;
            int dx = (int) Math.round(Math.cos(a) * (R - 6));
            int dz = (int) Math.round(Math.sin(a) * (R - 6));
            int top = domeHeight(Math.sqrt(dx * dx + dz * dz), r, y) - 1;
            plan.chainLantern(cx + dx, top, cz + dz,
                4 + (i % 2) * 2, Blocks.f_50682_.m_49966_());
        }

        // Centre basin with a raised rim and a pillar in the middle.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Cells within 2.6 form the basin. The ring out to 3.6 forms the rim, which is two
                // blocks tall, and corners beyond 3.6 are left as hall floor.
                if (d <= 2.6) {
                    plan.set(cx + dx, y, cz + dz, Blocks.f_49990_.m_49966_());
                    plan.set(cx + dx, y - 1, cz + dz, Blocks.f_50378_.m_49966_());
                } else if (d <= 3.6) {
                    plan.set(cx + dx, y, cz + dz, Blocks.f_50735_.m_49966_());
                    plan.set(cx + dx, y + 1, cz + dz, Blocks.f_50738_.m_49966_());
                }
            }
        }
        // A stacked column at the basin's exact centre, rising to y + 4.
        plan.set(cx, y, cz, Blocks.f_50386_.m_49966_());
        plan.set(cx, y + 1, cz, Blocks.f_50735_.m_49966_());
        plan.set(cx, y + 2, cz, Blocks.f_50711_.m_49966_());
        plan.set(cx, y + 3, cz, Blocks.f_50737_.m_49966_());
        plan.set(cx, y + 4, cz, Blocks.f_49990_.m_49966_());

        // Lights on posts on the four sides of the basin.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Each post stands three blocks out along one horizontal direction, which is on the
            // rim band.
            int bx = cx + d.m_122429_() * 3;
            int bz = cz + d.m_122431_() * 3;
            plan.set(bx, y + 1, bz, Blocks.f_50735_.m_49966_());
            plan.set(bx, y + 2, bz, Blocks.f_50682_.m_49966_());
        }

        // Classes: one alcove per class in the config, spread over the
        // north half of the hall.
        int nc = Math.max(1, classes.size());
        for (int i = 0; i < classes.size(); i++) {
            // Angles run across the negative-z half. With four classes they are -157.5°, -112.5°,
            // -67.5° and -22.5°, and a negative sine puts every one of them north of the centre.
            double a = -Math.PI + Math.PI * (i + 0.5) / nc;
            alcove(plan, cx, cz, y, R, a, classes.get(i));
        }

        // North wall: the title sign, facing into the hall.
        int backZ = cz - R + 1;
        Direction inward = Direction.SOUTH;
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = y + 6; dy <= y + 8; dy++) {
                plan.set(cx + dx, dy, backZ - 1, Blocks.f_50735_.m_49966_());
            }
            plan.set(cx + dx, y + 9, backZ, ArenaPlan.stairs(
                Blocks.f_50739_, Direction.NORTH, true));
        }
        // Passes null where the exit and alcove signs pass a command string.
        plan.sign(cx, y + 7, backZ, ArenaPlan.facingState(
                Blocks.f_50675_, inward),
            null,
            Component.m_237113_(kind).m_130940_(ChatFormatting.GRAY),
            Component.m_237113_(name).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD),
            Component.m_237113_(place).m_130940_(ChatFormatting.LIGHT_PURPLE),
            Component.m_237113_(note).m_130940_(ChatFormatting.DARK_GRAY));
        // Banners flanking the sign, lights beside them.
        plan.set(cx - 2, y + 7, backZ, ArenaPlan.facingState(Blocks.f_50392_, inward));
        plan.set(cx + 2, y + 7, backZ, ArenaPlan.facingState(Blocks.f_50392_, inward));
        plan.set(cx - 3, y + 6, backZ, Blocks.f_50682_.m_49966_());
        plan.set(cx + 3, y + 6, backZ, Blocks.f_50682_.m_49966_());
        plan.set(cx - 3, y + 5, backZ, Blocks.f_50711_.m_49966_());
        plan.set(cx + 3, y + 5, backZ, Blocks.f_50711_.m_49966_());

        // South wall: a framed doorway with the exit sign in front of it.
        int doorZ = cz + R - 1;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = y + 1; dy <= y + 5; dy++) {
                boolean side = Math.abs(dx) == 2 || dy == y + 5;
                plan.set(cx + dx, dy, doorZ + 1, side
                    ? Blocks.f_50723_.m_49966_()
                    : Blocks.f_50080_.m_49966_());
            }
        }
        // Faces north, into the hall, and carries the /raid leave command.
        plan.sign(cx, y + 2, doorZ, ArenaPlan.facingState(
            Blocks.f_50163_, Direction.NORTH), "/raid leave",
            Component.m_237113_("Quitter").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD),
            Component.m_237113_(leaving).m_130940_(ChatFormatting.GRAY),
            Component.m_237119_(),
            Component.m_237113_("équipement rendu").m_130940_(ChatFormatting.DARK_GRAY));
        // Lights on either side of the exit sign.
        plan.set(cx - 1, y + 3, doorZ, ArenaPlan.facingState(Blocks.f_50140_, Direction.NORTH));
        plan.set(cx + 1, y + 3, doorZ, ArenaPlan.facingState(Blocks.f_50140_, Direction.NORTH));

        // Stair seats along the south part of the wall, facing the centre.
        for (int side : new int[]{-1, 1}) {
            for (int k = 4; k <= 8; k++) {
                // dz lies on a circle of radius R - 2.2 = 12.8. k = 4 gives round(√147.84) = 12
                // and k = 8 gives round(√99.84) = 10, so with R = 15 all ten seats pass the dz > 4
                // test.
                int dz = (int) Math.round(Math.sqrt(Math.max(0,
                    (R - 2.2) * (R - 2.2) - side * side * k * k)));
                if (dz > 4) {
                    Direction face = ArenaPlan.facing(-side * k, -dz);
                    plan.soft(cx + side * k, y + 1, cz + dz,
                        ArenaPlan.stairs(Blocks.f_50373_, face.m_122424_(), false));
                }
            }
        }

        // Light sources on a grid, a few blocks above the floor.
        for (int dx = -R + 2; dx <= R - 2; dx += 5) {
            for (int dz = -R + 2; dz <= R - 2; dz += 5) {
                if (dx * dx + dz * dz < (R - 2) * (R - 2)) {
                    plan.light(cx + dx, y + 4, cz + dz, 14);
                }
            }
        }

        // Covers R + 3 = 18 around the origin, from y = 96 to 126, which takes in the dome apex at
        // 121.
        layNow(level, plan, cx, cz, R + 3, 4, 26);
    }

    /**
     * Dome surface height at horizontal distance {@code dist} from the axis,
     * for a dome of radius {@code dome} sitting on the wall top.
     */
    private static int domeHeight(double dist, double dome, int base) {
        // An elliptical profile: 11 blocks above the wall top at the axis, falling to 0 at dist =
        // dome. Math.max keeps larger distances at base + 10 instead of failing the square root.
        double span = 11.0 * Math.sqrt(Math.max(0, 1.0 - (dist / dome) * (dist / dome)));
        return base + 10 + (int) Math.round(span);
    }

    /** Per-class blocks and colour of the lobby alcoves. */
    private record ClassLook(BlockState pedestal, BlockState top, Block banner,
                             BlockState carpetFloor, ChatFormatting color) {
        static ClassLook of(String id) {
            // A null id is switched on as an empty string, so it falls to the default look, as any
            // unknown id does.
            return switch (id == null ? "" : id) {
                case "feu" -> new ClassLook(Blocks.f_50452_.m_49966_(),
                    Blocks.f_50683_.m_49966_(), Blocks.f_50392_,
                    Blocks.f_50301_.m_49966_(), ChatFormatting.RED);
                case "givre" -> new ClassLook(Blocks.f_50354_.m_49966_(),
                    Blocks.f_50568_.m_49966_(), Blocks.f_50433_,
                    Blocks.f_50290_.m_49966_(), ChatFormatting.AQUA);
                case "arcane" -> new ClassLook(Blocks.f_50492_.m_49966_(),
                    ArenaPlan.facingState(Blocks.f_152492_, Direction.UP),
                    Blocks.f_50388_, Blocks.f_50297_.m_49966_(),
                    ChatFormatting.LIGHT_PURPLE);
                case "paladin" -> new ClassLook(Blocks.f_50283_.m_49966_(),
                    Blocks.f_50074_.m_49966_(), Blocks.f_50434_,
                    Blocks.f_50291_.m_49966_(), ChatFormatting.GOLD);
                case "pretre" -> new ClassLook(Blocks.f_152497_.m_49966_(),
                    Blocks.f_152483_.m_49966_()
                        .m_61124_(BlockStateProperties.f_155994_, 4)
                        .m_61124_(BlockStateProperties.f_61443_, true),
                    Blocks.f_50430_, Blocks.f_50287_.m_49966_(),
                    ChatFormatting.WHITE);
                case "guerrier" -> new ClassLook(Blocks.f_50735_.m_49966_(),
                    Blocks.f_50322_.m_49966_(), Blocks.f_50431_,
                    Blocks.f_50288_.m_49966_(), ChatFormatting.GOLD);
                case "voleur" -> new ClassLook(Blocks.f_152559_.m_49966_(),
                    Blocks.f_152524_.m_49966_()
                        .m_61124_(BlockStateProperties.f_155994_, 3)
                        .m_61124_(BlockStateProperties.f_61443_, true),
                    Blocks.f_50393_, Blocks.f_50302_.m_49966_(),
                    ChatFormatting.DARK_GRAY);
                case "archer" -> new ClassLook(ArenaPlan.axis(Blocks.f_50005_, Direction.Axis.Y),
                    Blocks.f_50716_.m_49966_(), Blocks.f_50391_,
                    Blocks.f_50300_.m_49966_(), ChatFormatting.GREEN);
                default -> new ClassLook(Blocks.f_152555_.m_49966_(),
                    Blocks.f_50681_.m_49966_(), Blocks.f_50438_,
                    Blocks.f_50295_.m_49966_(), ChatFormatting.YELLOW);
            };
        }
    }

    /**
     * One alcove per class: a carpeted dais, a pedestal in the class's
     * blocks between two pillars under a lintel, a banner on a back wall,
     * and a sign that picks the class when clicked.
     */
    private static void alcove(ArenaPlan plan, int cx, int cz, int y,
                               int R, double angle, RaidConfig.Kit kit) {
        ClassLook look = ClassLook.of(kit.id);
        // The alcove sits on a ring of R - 3 = 12 at the given angle. toward comes from the vector
        // back to the hall centre, and dd and the back wall step the opposite way.
        int dx = (int) Math.round(Math.cos(angle) * (R - 3));
        int dz = (int) Math.round(Math.sin(angle) * (R - 3));
        Direction toward = ArenaPlan.facing(-dx, -dz);
        Direction side = toward.m_122427_();
        int ax = cx + dx;
        int az = cz + dz;

        // Carpeted dais...
        for (int w = -1; w <= 1; w++) {
            for (int dd = 0; dd <= 1; dd++) {
                plan.set(ax + side.m_122429_() * w - toward.m_122429_() * dd,
                    y, az + side.m_122431_() * w - toward.m_122431_() * dd, look.carpetFloor);
            }
        }
        // ...the pedestal and its top piece...
        plan.set(ax, y + 1, az, look.pedestal);
        plan.set(ax, y + 2, az, look.pedestal);
        plan.set(ax, y + 3, az, look.top);
        // ...and a pillar on either side of it.
        for (int w : new int[]{-2, 2}) {
            int hx = ax + side.m_122429_() * w;
            int hz = az + side.m_122431_() * w;
            plan.set(hx, y + 1, hz, Blocks.f_152555_.m_49966_());
            plan.set(hx, y + 2, hz, Blocks.f_152562_.m_49966_());
            plan.set(hx, y + 3, hz, Blocks.f_152562_.m_49966_());
            plan.set(hx, y + 4, hz, Blocks.f_152562_.m_49966_());
            plan.set(hx, y + 5, hz, Blocks.f_152593_.m_49966_());
        }
        // Lintel across the pillars, roofed back towards the wall.
        for (int w = -2; w <= 2; w++) {
            int fx = ax + side.m_122429_() * w;
            int fz = az + side.m_122431_() * w;
            plan.set(fx, y + 6, fz, Math.abs(w) == 2
                ? Blocks.f_152555_.m_49966_()
                : ArenaPlan.stairs(Blocks.f_152560_, toward.m_122424_(), true));
            for (int s = 1; s <= 2; s++) {
                plan.set(fx - toward.m_122429_() * s, y + 6, fz - toward.m_122431_() * s,
                    Blocks.f_152559_.m_49966_());
            }
        }

        // Two lanterns hanging under the lintel.
        for (int w : new int[]{-1, 1}) {
            plan.set(ax + side.m_122429_() * w, y + 5, az + side.m_122431_() * w,
                Blocks.f_50682_.m_49966_()
                    .m_61124_(BlockStateProperties.f_61435_, true));
        }

        // Back wall carrying the class banner.
        int bx = ax - toward.m_122429_();
        int bz = az - toward.m_122431_();
        for (int w = -1; w <= 1; w++) {
            for (int dy = y + 1; dy <= y + 5; dy++) {
                plan.set(bx - toward.m_122429_() + side.m_122429_() * w,
                    dy,
                    bz - toward.m_122431_() + side.m_122431_() * w,
                    dy == y + 3 ? Blocks.f_152593_.m_49966_()
                        : Blocks.f_152589_.m_49966_());
            }
        }
        plan.set(bx, y + 4, bz, ArenaPlan.facingState(look.banner, toward));
        plan.set(bx, y + 5, bz, Blocks.f_152589_.m_49966_());
        plan.set(bx, y + 1, bz, Blocks.f_152589_.m_49966_());

        // The sign in front of the pedestal picks the class.
        plan.sign(ax + toward.m_122429_(), y + 2, az + toward.m_122431_(),
            ArenaPlan.facingState(Blocks.f_50163_, toward),
            "/raid class " + kit.id,
            Component.m_237113_(kit.name).m_130944_(look.color, ChatFormatting.BOLD),
            Component.m_237113_(kit.role == null ? "" : kit.role).m_130940_(ChatFormatting.GRAY),
            Component.m_237119_(),
            Component.m_237113_("clic pour choisir").m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Removes loose experience orbs and dropped items around the arena and
     * the lobby; kit items only when {@code kitToo} is set.
     */
    static void clearLoose(ServerLevel level, int radius, boolean kitToo) {
        for (var area : boxes(radius)) {
            // The predicate matches every experience orb and every dropped item. When kitToo is
            // false, items that PlayerVault.isKit reports as kit items are kept. Players and other
            // entities are untouched.
            for (var item : level.m_6249_((Entity) null, area,
                    e -> e instanceof ExperienceOrb
                        || (e instanceof ItemEntity it
                            && (kitToo || !PlayerVault.isKit(it.m_32055_()))))) {
                item.m_146870_();
            }
        }
    }

    /** Forces (or releases) the chunks of the arena island and the lobby. */
    static void keepLoaded(ServerLevel level, int radius, boolean on) {
        // Chunk range from the block reach. The extra -1 covers negative coordinates, whose shift
        // floors: radius 30 gives chunks -5..4, blocks -80..79, which contain -70..70.
        int reach = (radius + CLEAR_MARGIN) >> 4;
        for (int x = -reach - 1; x <= reach; x++) {
            for (int z = -reach - 1; z <= reach; z++) {
                level.m_8602_(x, z, on);
            }
        }
        int lobbyReach = 1;
        // The lobby origin is in chunk (0, 25), so chunks x -2..1 and z 23..26 are covered. Those
        // span blocks -32..31 and 368..431, enough for the lobby's 18-block reach.
        for (int x = (LOBBY.m_123341_() >> 4) - lobbyReach - 1; x <= (LOBBY.m_123341_() >> 4) + lobbyReach; x++) {
            for (int z = (LOBBY.m_123343_() >> 4) - lobbyReach - 1; z <= (LOBBY.m_123343_() >> 4) + lobbyReach; z++) {
                level.m_8602_(x, z, on);
            }
        }
    }

    /** Removes every entity but players from the arena and the lobby. */
    static void clearAll(ServerLevel level, int radius) {
        for (var area : boxes(radius)) {
            // Everything in both boxes except players is affected, including entities that are not
            // items or orbs.
            for (var e : level.m_6249_((Entity) null, area,
                    e -> !(e instanceof Player))) {
                e.m_146870_();
            }
        }
    }

    private static AABB[] boxes(int radius) {
        // The arena box is a square, not a disc, reaching CLEAR_MARGIN past the radius and
        // spanning y = 36 to 228.
        int reach = radius + CLEAR_MARGIN;
        AABB arena = new AABB(-reach, FLOOR_Y - 64, -reach, reach, FLOOR_Y + 128, reach);
        // The lobby, dome included.
        AABB lobby = new AABB(LOBBY).m_82377_(LOBBY_RADIUS + 4, CLEAR_UP, LOBBY_RADIUS + 4);
        return new AABB[]{arena, lobby};
    }

    /**
     * The threshold is y = 76, 25 blocks under the standing height of 101.
     */
    static boolean fell(Player player) {
        // Well below the floor.
        return player.m_20186_() < FLOOR_Y - 24;
    }
}
