/*
 * Builds a dungeon as an in-memory block plan. generate first calls place, which lays rooms out on
 * a coarse grid: a retried random walk gives the main route, side branches are added, and then
 * every room is sized. It then calls build, which writes rooms, corridors and furnishings into
 * plan. plan is keyed by the long that BlockPos.m_121882_ returns, and a later write to the same
 * position replaces an earlier one. Rooms are therefore drawn first, corridors then cut their
 * doorways through room walls, and furnishing comes last so edgeSpot can test what is already
 * placed.
 */
package fr.evbeno.events.dungeon;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Procedural dungeon generator.
 *
 * A random walk over grid cells gives the main route, and side branches hang off it. Each cell
 * expands into a room with its own footprint ({@link Shape}), elevation, vertical relief
 * ({@link Relief}) and ceiling ({@link Room#ceilingAt}). Rooms are joined by sloped corridors,
 * and everything is written into a block plan.
 */
public final class Layout {

    /** Grid stride between room centres, in blocks. */
    public static final int CELL = 32;

    /**
     * Set by place: index 0 of the route is START, the last route room is BOSS and the middle one
     * is MINIBOSS; branch rooms are TREASURE or COMBAT.
     */
    public enum RoomType { START, COMBAT, TREASURE, MINIBOSS, BOSS }

    /**
     * Selects the column test in Room.inside and the floor pattern in floorAt.
     */
    public enum Shape { SQUARE, OCTAGON, CIRCLE, CROSS }

    /**
     * Selects how Room.lift raises or sinks the floor relative to y0.
     */
    public enum Relief { FLAT, DAIS, PIT, TERRACE, AMPHITHEATER }

    /**
     * One grid cell of the layout. place fixes the cell and type, and size fills in the bounds,
     * anchor height, shape, vault and relief; every geometric query derives from those fields.
     */
    public static final class Room {
        public final int gx, gz;
        public final RoomType type;
        /**
         * Bounds are inclusive and symmetric around the centre, so the box is 2*half+1 blocks
         * wide. y0 is the base floor level, and height is the headroom above it.
         */
        public int minX, maxX, minZ, maxZ, y0, height;
        public final List<BlockPos> doorCells = new ArrayList<>();
        public Shape shape = Shape.SQUARE;
        /**
         * How many blocks the ceiling drops from the centre to the wall; 0 keeps a flat ceiling at
         * y0 + height + 1.
         */
        public int vault;
        public Relief relief = Relief.FLAT;
        /**
         * reliefX and reliefSide are read only by TERRACE: they choose the axis and the side that
         * climbs.
         */
        boolean reliefX;
        int reliefSide = 1;
        /**
         * Offset of y0 from the origin height, chained from the neighbouring room in place.
         */
        int dy;

        Room(int gx, int gz, RoomType type) { this.gx = gx; this.gz = gz; this.type = type; }

        public int cx() { return (minX + maxX) / 2; }
        public int cz() { return (minZ + maxZ) / 2; }
        /**
         * Equals the half value size used, because the bounds are cx ± half.
         */
        public int half() { return (maxX - minX) / 2; }
        /**
         * Half-width of a cross arm, at least 2: half 6 gives 3 and half 8 gives 4.
         */
        int arm() { return Math.max(2, (int) Math.round(half() * 0.5)); }

        /** Whether the footprint covers block column {@code (x, z)}. False outside the bounding box. */
        public boolean inside(int x, int z) {
            if (x < minX || x > maxX || z < minZ || z > maxZ) return false;
            int dx = Math.abs(x - cx()), dz = Math.abs(z - cz()), h = half();
            return switch (shape) {
                // Cuts the corners diagonally. With h = 6 the limit is dx + dz <= 9, so (6, 3) is
                // inside and (6, 6) is not.
                case SQUARE -> dx + dz <= 2 * h - 3;
                // Tighter diagonal cut. With h = 8 the limit is 11.2, so (8, 3) is in and (8, 4)
                // is out.
                case OCTAGON -> dx + dz <= h * 1.4;
                // Disc of radius h + 0.5. With h = 8, dx² + dz² <= 72.25 keeps (8, 2) (68) and
                // drops (8, 3) (73).
                case CIRCLE -> dx * dx + dz * dz <= (h + 0.5) * (h + 0.5);
                // Two arms of half-width arm() plus a central disc. With h = 6 the arms are 3 wide
                // each side and the disc is dx² + dz² <= 16.2.
                case CROSS -> dx <= arm() || dz <= arm() || dx * dx + dz * dz <= h * h * 0.45;
            };
        }

        /** Whether any of the 9 columns around {@code (x, z)} lies inside the footprint. */
        boolean nearInside(int x, int z) {
            // Used by buildRoom to find the ring of wall columns that border the footprint.
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    if (inside(x + dx, z + dz)) return true;
            return false;
        }

        /** Whether a horizontal neighbour of {@code (x, z)} lies outside the footprint. */
        boolean nearOutside(int x, int z) {
            // Marks footprint columns on the edge; edgeSpot only accepts such columns.
            for (Direction d : Direction.Plane.HORIZONTAL)
                if (!inside(x + d.m_122429_(), z + d.m_122431_())) return true;
            return false;
        }

        /** Floor offset from the relief; raised parts are kept low near the walls along the centre lines. */
        public int lift(int x, int z) {
            int dx = x - cx(), dz = z - cz(), h = half();
            double d = Math.sqrt(dx * dx + dz * dz);
            int v = switch (relief) {
                case FLAT -> 0;
                // With h = 10, columns within 2.2 of the centre rise by 2 and those within 4 rise
                // by 1.
                case DAIS -> d <= h * 0.22 ? 2 : d <= h * 0.4 ? 1 : 0;
                case PIT -> d <= h * 0.22 ? -2 : d <= h * 0.42 ? -1 : 0;
                case TERRACE -> {
                    // Signed distance along the chosen axis, so only one half climbs. With h = 6,
                    // t of 4 or more gives 2, and t of 2 or 3 gives 1.
                    int t = (reliefX ? dx : dz) * reliefSide;
                    yield t > h * 0.55 ? 2 : t > h * 0.2 ? 1 : 0;
                }
                // Steps rise toward the rim. With h = 11, d >= 9.5 gives 2 and d >= 7.5 gives 1.
                case AMPHITHEATER -> d >= h - 1.5 ? 2 : d >= h - 3.5 ? 1 : 0;
            };
            // Within 2 blocks of a centre line, a raised floor may be no higher than the distance
            // to the wall minus 1. With h = 11 at dx = 10, dz = 0, the amphitheater's 2 drops to
            // 0, which keeps doorway columns at y0 so they meet the corridor ends.
            if (v > 0 && (Math.abs(dx) <= 2 || Math.abs(dz) <= 2)) {
                int wallDist = h - Math.max(Math.abs(dx), Math.abs(dz));
                v = Math.min(v, Math.max(0, wallDist - 1));
            }
            return v;
        }

        /** Final surface height — the anchor plus the relief lift. */
        public int floorY(int x, int z) { return y0 + lift(x, z); }

        /** Ceiling height of a column — full height at the centre, lowered by the vault toward the walls. */
        int ceilingAt(int x, int z) {
            // Example for a circle miniboss (height 10, vault 4): the centre is y0 + 11, and a
            // column at distance half gets n = 1 and y0 + 7. The y0 + 6 floor stops deep vaults
            // from closing the room.
            int full = y0 + height + 1;
            if (vault == 0) return full;
            double dx = x - cx(), dz = z - cz(), h = Math.max(1, half());
            double n = Math.min(1.0, (dx * dx + dz * dz) / (h * h));
            return Math.max(y0 + 6, full - (int) Math.round(vault * n));
        }

        /** Highest ceiling among the inside columns around {@code (x, z)}, at least {@code y0 + 6}. */
        int maxCeilingNear(int x, int z) {
            // Starts at y0 + 6, the lowest value ceilingAt can return, so a column with no inside
            // neighbour still gets a wall of that height.
            int m = y0 + 6;
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    if (inside(x + dx, z + dz)) m = Math.max(m, ceilingAt(x + dx, z + dz));
            return m;
        }

        /**
         * Stricter than contains: it trims the box edges and also requires the footprint to cover
         * the column.
         */
        public boolean containsDeep(double x, double y, double z) {
            return x >= minX + 1.5 && x <= maxX - 0.5 && z >= minZ + 1.5 && z <= maxZ - 0.5
                    && y >= y0 - 3 && y <= y0 + height + 1 && inside((int) Math.floor(x), (int) Math.floor(z));
        }

        public boolean contains(double x, double y, double z) {
            // Tests the bounding box only, so it ignores the shape. The y range runs from 3 below
            // the anchor (the deepest pit fill) up to the top ceiling.
            return x >= minX && x < maxX + 1 && z >= minZ && z < maxZ + 1 && y >= y0 - 3 && y <= y0 + height + 1;
        }

        /**
         * The room box grown by one block on each side to include the wall ring, with the same
         * vertical span as contains.
         */
        public AABB box() { return new AABB(minX - 1, y0 - 3, minZ - 1, maxX + 2, y0 + height + 2, maxZ + 2); }
    }

    /** A placed chest. */
    public record ChestSpot(BlockPos pos, boolean boss) {}

    /**
     * Main-route rooms come first, in walk order, so index 0 is the start and the boss is at
     * path.size() - 1; branch rooms follow.
     */
    public final List<Room> rooms = new ArrayList<>();
    /** Pairs of room indices joined by a walkway. */
    public final List<int[]> edges = new ArrayList<>();
    /**
     * One box per room and per corridor, added as build writes them.
     */
    public final List<AABB> boxes = new ArrayList<>();
    public final List<ChestSpot> chests = new ArrayList<>();
    /**
     * Insertion-ordered map from packed position to block state; set overwrites entries.
     */
    public final Long2ObjectLinkedOpenHashMap<BlockState> plan = new Long2ObjectLinkedOpenHashMap<>();
    /**
     * Set by build to one block above the start room's centre floor; START relief is FLAT, so the
     * floor there is at y0.
     */
    public BlockPos spawn;

    private final BlockPos origin;
    private final Palette pal;
    private final RandomSource rand;

    private Layout(BlockPos origin, Palette pal, RandomSource rand) {
        this.origin = origin;
        this.pal = pal;
        this.rand = rand;
    }

    /**
     * place must run before build, because build reads the rooms and edges that place creates.
     */
    public static Layout generate(BlockPos origin, Palette pal, RandomSource rand, int tier) {
        Layout l = new Layout(origin, pal, rand);
        l.place(tier);
        l.build();
        return l;
    }

    private void place(int tier) {
        // Route length grows with tier and is capped: tier 0 gives 4, and tier 15 or more gives 9;
        // two extra cells hold the start and the boss.
        int mainLen = 4 + Math.min(tier / 3, 5);
        List<int[]> path = null;
        // walk returns null on a dead end, so layouts are retried up to 200 times before failing.
        for (int attempt = 0; attempt < 200 && path == null; attempt++) path = walk(mainLen + 2);
        if (path == null) throw new IllegalStateException("Cannot lay out dungeon");

        Map<Long, Room> byCell = new HashMap<>();
        // Middle route index for the miniboss. mainLen 4 gives 1 + 5/2 = 3 on a 6-room path, so
        // index 5 is the boss.
        int mini = 1 + (mainLen + 1) / 2;
        for (int i = 0; i < path.size(); i++) {
            RoomType t = i == 0 ? RoomType.START
                    : i == path.size() - 1 ? RoomType.BOSS
                    : i == mini ? RoomType.MINIBOSS : RoomType.COMBAT;
            Room r = new Room(path.get(i)[0], path.get(i)[1], t);
            // Each room's height offset is chained from the previous one and clamped to ±9 blocks
            // from the origin.
            if (i > 0) r.dy = Math.max(-9, Math.min(9, rooms.get(i - 1).dy + rand.m_188503_(7) - 3));
            rooms.add(r);
            byCell.put(key(r.gx, r.gz), r);
            // Consecutive route rooms are grid neighbours, so each edge links adjacent cells.
            if (i > 0) edges.add(new int[]{i - 1, i});
        }

        // Tier 0 gives 2 branches and tier 15 or more gives 5. The 80-try cap can leave fewer
        // branches when free cells run out.
        int branches = 2 + Math.min(tier / 5, 3);
        for (int b = 0, tries = 0; b < branches && tries < 80; tries++) {
            // Once a branch exists, 30% of tries grow from an existing branch; otherwise the base
            // is an inner route room.
            int from = rooms.size() > path.size() && rand.m_188501_() < 0.3F
                    ? path.size() + rand.m_188503_(rooms.size() - path.size())
                    : 1 + rand.m_188503_(path.size() - 2);
            Room base = rooms.get(from);
            Direction d = Direction.m_122407_(rand.m_188503_(4));
            int nx = base.gx + d.m_122429_(), nz = base.gz + d.m_122431_();
            // Occupied cells are skipped, so rooms never share a cell and every branch touches its
            // base.
            if (byCell.containsKey(key(nx, nz))) continue;
            // The first branch is always a treasure room; later ones are treasure or combat by
            // coin flip.
            Room r = new Room(nx, nz, b == 0 || rand.m_188499_() ? RoomType.TREASURE : RoomType.COMBAT);
            r.dy = Math.max(-9, Math.min(9, base.dy + rand.m_188503_(7) - 3));
            rooms.add(r);
            byCell.put(key(nx, nz), r);
            // indexOf finds the base's index, which equals from because the list holds distinct
            // rooms.
            edges.add(new int[]{rooms.indexOf(base), rooms.size() - 1});
            b++;
        }

        // Sizing waits until all rooms exist; it depends only on each room's type and dy.
        for (Room r : rooms) size(r);
    }

    /** Random walk over the grid that favours the starting direction; null when it gets stuck. */
    private List<int[]> walk(int len) {
        List<int[]> path = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        int x = 0, z = 0;
        path.add(new int[]{0, 0});
        seen.add(key(0, 0));
        // Fixed for the whole walk; it biases the choices below.
        Direction forward = Direction.m_122407_(rand.m_188503_(4));
        while (path.size() < len) {
            List<Direction> opts = new ArrayList<>();
            for (Direction d : Direction.Plane.HORIZONTAL) {
                // One direction tied to forward is never taken.
                if (d == forward.m_122424_()) continue;
                if (seen.contains(key(x + d.m_122429_(), z + d.m_122431_()))) continue;
                opts.add(d);
                // The forward direction is listed twice, doubling its chance against each turn.
                if (d == forward) opts.add(d);
            }
            // No unvisited neighbour left: the walk is stuck and place retries.
            if (opts.isEmpty()) return null;
            Direction d = opts.get(rand.m_188503_(opts.size()));
            x += d.m_122429_();
            z += d.m_122431_();
            seen.add(key(x, z));
            path.add(new int[]{x, z});
        }
        return path;
    }

    /** Sizes a room, anchors its level, and draws a footprint, vault and relief that suit its role. */
    private void size(Room r) {
        int half, h;
        switch (r.type) {
            case START -> { half = 5; h = 6; }
            case COMBAT -> { half = 6 + rand.m_188503_(3); h = 6 + rand.m_188503_(2); }
            case TREASURE -> { half = 4; h = 5; }
            case MINIBOSS -> { half = 8; h = 8; }
            default -> { half = 11; h = 12; }
        }
        // Cells are 32 blocks apart. Two adjacent boss-size rooms (half 11) still leave a corridor
        // from centre + 12 to centre + 20.
        int cx = origin.m_123341_() + r.gx * CELL, cz = origin.m_123343_() + r.gz * CELL;
        r.minX = cx - half; r.maxX = cx + half;
        r.minZ = cz - half; r.maxZ = cz + half;
        r.y0 = origin.m_123342_() + r.dy;
        r.height = h;

        // Circle and octagon rooms get a taller, vaulted ceiling; cross rooms a slight vault.
        Shape shape = switch (r.type) {
            case START, TREASURE -> rand.m_188499_() ? Shape.SQUARE : Shape.OCTAGON;
            case MINIBOSS, BOSS -> rand.m_188499_() ? Shape.CIRCLE : Shape.OCTAGON;
            default -> Shape.values()[rand.m_188503_(Shape.values().length)];
        };
        r.shape = shape;
        // A round or octagonal miniboss goes from 8 to 10 high with vault 4; a boss goes from 12
        // to 14 with vault 8.
        if (shape == Shape.CIRCLE || shape == Shape.OCTAGON) {
            r.height += 2;
            r.vault = Math.max(0, r.height - 6);
        } else if (shape == Shape.CROSS) {
            r.vault = 2;
        }

        // Relief by role; combat rooms pick one at random.
        r.relief = switch (r.type) {
            case START -> Relief.FLAT;
            case TREASURE -> Relief.DAIS;
            case MINIBOSS, BOSS -> Relief.AMPHITHEATER;
            default -> {
                // TERRACE appears twice, so combat rooms pick it twice as often as each other
                // relief.
                Relief[] pool = {Relief.FLAT, Relief.DAIS, Relief.PIT, Relief.TERRACE, Relief.TERRACE};
                yield pool[rand.m_188503_(pool.length)];
            }
        };
        // Drawn for every room, though only TERRACE reads them.
        r.reliefX = rand.m_188499_();
        r.reliefSide = rand.m_188499_() ? 1 : -1;
    }

    private static long key(int x, int z) {
        // x fills the high 32 bits and z the low 32. The mask stops a negative z from
        // sign-extending over x: (1, -1) becomes 0x00000001FFFFFFFF.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    private void set(int x, int y, int z, BlockState s) {
        // A later write to the same position replaces the earlier state.
        plan.put(BlockPos.m_121882_(x, y, z), s);
    }

    private void build() {
        // The order matters: corridors overwrite room walls to open doorways, and furnish must see
        // the finished plan.
        for (Room r : rooms) buildRoom(r);
        for (int[] e : edges) buildCorridor(rooms.get(e[0]), rooms.get(e[1]));
        for (Room r : rooms) furnish(r);
        Room start = rooms.get(0);
        spawn = new BlockPos(start.cx(), start.y0 + 1, start.cz());
    }

    private void buildRoom(Room r) {
        // Upper limit for wall columns; it equals the flat ceiling height, the highest value
        // ceilingAt returns.
        int top = r.y0 + r.height + 1;
        // Every column through the walked area gets a real floor, a hollowed volume, and its own
        // ceiling — so a vaulted room rises to a dome and a cross-shaped room is genuinely cruciform.
        for (int x = r.minX - 1; x <= r.maxX + 1; x++)
            for (int z = r.minZ - 1; z <= r.maxZ + 1; z++) {
                // The loop runs one block past the bounds so the wall ring around the footprint is
                // covered.
                if (r.inside(x, z)) {
                    int lt = r.ceilingAt(x, z);
                    // Fill the ceiling up to the highest neighbouring ceiling so vault steps leave no gaps.
                    int cap = lt;
                    // If a neighbour's ceiling is higher, this column is filled up to it. Without
                    // this, vault steps would leave openings between adjacent ceiling heights.
                    for (Direction d : Direction.Plane.HORIZONTAL) {
                        int nx = x + d.m_122429_(), nz = z + d.m_122431_();
                        if (r.inside(nx, nz)) cap = Math.max(cap, r.ceilingAt(nx, nz));
                    }
                    int fy = r.floorY(x, z);
                    // A pit room is dug deeper below the anchor than the other rooms.
                    int base = r.relief == Relief.PIT ? r.y0 - 3 : r.y0 - 1;
                    // Fills from the base up to the floor block. Layers below y0 use the floor
                    // material; raised layers use wall material with an accent top. On a dais
                    // centre at y0 + 2, y0 is wall and y0 + 1 is accent.
                    for (int y = base; y < fy; y++)
                        set(x, y, z, y >= r.y0 ? (y == fy - 1 ? pal.get("accent", rand) : pal.get("wall", rand))
                                               : pal.get("floor", rand));
                    set(x, fy, z, floorAt(r, x, z));
                    for (int y = fy + 1; y < lt; y++) set(x, y, z, Blocks.f_50016_.m_49966_());
                    for (int y = lt; y <= cap; y++) set(x, y, z, pal.get("ceiling", rand));
                } else if (r.nearInside(x, z)) {
                    // Wall column up to the highest nearby ceiling, never above the room top.
                    int wt = Math.min(top, r.maxCeilingNear(x, z));
                    // Wall columns rise to the highest nearby inside ceiling so the dome meets
                    // them, capped at top.
                    for (int y = r.y0 - 1; y <= wt; y++) {
                        BlockState s;
                        // Floor material up to y0, with accent bands at y0 + 1 and y0 + 5; the
                        // rest is mostly wall and 18% alternate wall.
                        if (y <= r.y0) s = pal.get("floor", rand);
                        else if (y == r.y0 + 1 || y == r.y0 + 5) s = pal.get("accent", rand);
                        else s = rand.m_188501_() < 0.18F ? pal.get("wallAlt", rand) : pal.get("wall", rand);
                        set(x, y, z, s);
                    }
                }
            }
        // Box added per room, in the same order as rooms.
        boxes.add(r.box());
    }

    /** Floor pattern by shape: rings and spokes for round rooms, dotted centre lines for a cross,
     *  a sparse checkerboard for square rooms. */
    private BlockState floorAt(Room r, int x, int z) {
        int dx = x - r.cx(), dz = z - r.cz();
        double d = Math.sqrt(dx * dx + dz * dz);
        boolean pattern = switch (r.shape) {
            // A one-block ring at half/2, plus axis and diagonal spokes inside it. With half 8 the
            // ring is where d is between 3.5 and 4.5.
            case CIRCLE, OCTAGON -> Math.abs(d - r.half() * 0.5) < 0.5
                    || (dx == 0 || dz == 0 || Math.abs(dx) == Math.abs(dz)) && d < r.half() * 0.5;
            // Every third block along the centre lines.
            case CROSS -> (dx == 0 || dz == 0) && (Math.abs(dx) + Math.abs(dz)) % 3 == 0;
            // The +64 keeps both values positive before dividing, so every tile is 3 wide. Without
            // it, truncation toward zero would merge dx from -2 to 2 into one 5-wide tile.
            case SQUARE -> ((dx + 64) / 3 + (dz + 64) / 3) % 2 == 0 && rand.m_188501_() < 0.3F;
        };
        if (pattern) return pal.get("accent", rand);
        // Columns off the pattern are 20% alternate floor.
        return rand.m_188501_() < 0.2F ? pal.get("floorAlt", rand) : pal.get("floor", rand);
    }

    private void buildCorridor(Room a, Room b) {
        // Edges only join grid neighbours, so rooms in the same row differ in gx and the corridor
        // runs along X.
        boolean alongX = a.gz == b.gz;
        Room lo = alongX ? (a.gx < b.gx ? a : b) : (a.gz < b.gz ? a : b);
        Room hi = lo == a ? b : a;
        // Both rooms share the row or column, so their centre lines coincide and lo's centre
        // serves for both.
        int c = alongX ? lo.cz() : lo.cx();
        // Runs from the wall ring past lo to the wall ring before hi. For two half-6 rooms, from =
        // cx + 7 and to = cx + 25, so n = 18.
        int from = alongX ? lo.maxX + 1 : lo.maxZ + 1;
        int to = alongX ? hi.minX - 1 : hi.minZ - 1;
        int n = to - from;
        int steps = Math.abs(hi.y0 - lo.y0);
        int sgn = Integer.signum(hi.y0 - lo.y0);
        int[] fy = new int[n + 1];
        // The first two and last two cells hold the room levels, and the middle slopes by
        // rounding. With n = 18 and a rise of 4, cell 10 is +2 and cell 16 is +4.
        for (int i = 0; i <= n; i++) {
            if (i <= 1) fy[i] = lo.y0;
            else if (i >= n - 1) fy[i] = hi.y0;
            else fy[i] = lo.y0 + sgn * (int) Math.round((double) ((i - 1) * steps) / Math.max(1, n - 2));
        }
        int minY = Math.min(lo.y0, hi.y0), maxY = Math.max(lo.y0, hi.y0);

        for (int i = 0; i <= n; i++) {
            int p = from + i;
            // The end cells sit in each room's wall ring; clearing them makes the doorway.
            if (i == 0 || i == n) {
                // Doorway cells at each end, cleared and recorded on their room.
                Room owner = i == 0 ? lo : hi;
                for (int l = -1; l <= 1; l++)
                    for (int y = fy[i] + 1; y <= fy[i] + 4; y++) {
                        BlockPos cell = alongX ? new BlockPos(p, y, c + l) : new BlockPos(c + l, y, p);
                        set(cell.m_123341_(), y, cell.m_123343_(), Blocks.f_50016_.m_49966_());
                        // Every cleared cell is recorded, so each doorway adds 12 positions: 3
                        // wide by 4 high.
                        owner.doorCells.add(cell);
                    }
                continue;
            }
            // Ceiling clears the highest of the neighbouring steps.
            int top = Math.max(fy[i - 1], Math.max(fy[i], fy[i + 1])) + 5;
            // Cells from 1 to n-1 always have both neighbours in fy, so the step above can read
            // i-1 and i+1. The ceiling sits 5 above the highest of the three floors, so a step
            // never clips headroom.
            for (int l = -2; l <= 2; l++)
                for (int y = fy[i] - 1; y <= top; y++) {
                    // The middle 3 lanes between floor and ceiling are hollow; lanes ±2, the floor
                    // and the ceiling are solid.
                    boolean inside = Math.abs(l) <= 1 && y > fy[i] && y < top;
                    BlockState st = corridorBlock(inside, y, fy[i], top, i, Math.abs(l));
                    if (alongX) set(p, y, c + l, st);
                    else set(c + l, y, p, st);
                }
            // At steps 3, 9, 15 and so on, a torch goes on each side, 3 above the floor, with its
            // facing set per side.
            if (i % 6 == 3) {
                // Wall torches on both sides.
                for (int side = -1; side <= 1; side += 2) {
                    Direction face = alongX ? (side < 0 ? Direction.SOUTH : Direction.NORTH)
                                            : (side < 0 ? Direction.EAST : Direction.WEST);
                    int tx = alongX ? p : c + side, tz = alongX ? c + side : p;
                    set(tx, fy[i] + 3, tz, Blocks.f_50082_.m_49966_()
                            .m_61124_(WallTorchBlock.f_58119_, face));
                }
            } else if (i % 6 == 0 && rand.m_188501_() < 0.5F) {
                int l = rand.m_188499_() ? 1 : -1;
                // Every sixth step may get a prop, placed one above the floor in a lane beside the
                // centre.
                int tx = alongX ? p : c + l, tz = alongX ? c + l : p;
                set(tx, fy[i] + 1, tz, rand.m_188499_() ? Blocks.f_50033_.m_49966_() : skull());
            }
        }

        // The box spans the whole corridor length, 5 blocks across, from under the lower floor to
        // above the higher ceiling.
        AABB corridor = alongX
                ? new AABB(from, minY - 1, c - 2, to + 1, maxY + 6, c + 3)
                : new AABB(c - 2, minY - 1, from, c + 3, maxY + 6, to + 1);
        boxes.add(corridor);
    }

    /** Walkway materials: pillars on arch steps, an accent keystone under the arch, and a ceiling
     *  with an occasional light. */
    private BlockState corridorBlock(boolean inside, int y, int y0, int top, int step, int lateral) {
        // Steps 2, 6, 10 and so on form arches: pillar material in the side walls and an accent
        // block under the ceiling on each inner lane.
        boolean arch = step % 4 == 2;
        if (inside) {
            if (arch && lateral == 1 && y == top - 1) return pal.get("accent", rand);
            return Blocks.f_50016_.m_49966_();
        }
        if (arch && y > y0 && y < top) return pal.get("pillar", rand);
        if (y <= y0) return pal.get("floor", rand);
        if (y == top) {
            // Ceiling with an occasional light panel.
            BlockState light = pal.get("light", rand);
            // A light replaces the ceiling block on steps 2, 7, 12 and so on, only if the
            // palette's light passes m_60815_.
            return step % 5 == 2 && light.m_60815_() ? light : pal.get("ceiling", rand);
        }
        return rand.m_188501_() < 0.15F ? pal.get("wallAlt", rand) : pal.get("wall", rand);
    }

    private void furnish(Room r) {
        // Ceiling lights follow the vault.
        for (int x = r.minX + 2; x <= r.maxX - 2; x += 4)
            for (int z = r.minZ + 2; z <= r.maxZ - 2; z += 4)
                if (r.inside(x, z)) {
                    // Lights sit on a 4-block grid. A light passing m_60815_ replaces the ceiling
                    // block; any other hangs one below it.
                    int top = r.ceilingAt(x, z);
                    BlockState light = pal.get("light", rand);
                    if (light.m_60815_()) set(x, top, z, light);
                    else set(x, top - 1, z, light);
                }

        int half = r.half();
        // Rooms with half under 6 (start, treasure) get no pillars.
        if (half >= 6) {
            // Pillars trace the walkable boundary; a broken one reads as old ruin.
            switch (r.shape) {
                case OCTAGON, CIRCLE -> {
                    int n = half >= 9 ? 8 : 6;
                    // Pillars sit 3 inside the radius with a random rotation: 8 pillars in rooms
                    // with half 9 or more, otherwise 6.
                    double rad = half - 3, off = rand.m_188500_() * Math.PI;
                    for (int i = 0; i < n; i++) {
                        double a = off + i * Math.PI * 2 / n;
                        int px = r.cx() + (int) Math.round(Math.cos(a) * rad);
                        int pz = r.cz() + (int) Math.round(Math.sin(a) * rad);
                        // Pillars within 2 of a centre line are dropped so the doorway lanes stay
                        // clear; this can leave fewer than n.
                        if (Math.abs(px - r.cx()) <= 2 || Math.abs(pz - r.cz()) <= 2) continue;
                        // Outside boss rooms, each pillar has a 25% chance to be broken.
                        pillar(r, px, pz, r.type != RoomType.BOSS && rand.m_188501_() < 0.25F);
                    }
                }
                case CROSS -> {
                    // Four pillars in the inner corners between the arms.
                    int arm = r.arm() + 1;
                    // Pillars sit at arm+1 diagonally from the centre: for half 6 that is (±4,
                    // ±4).
                    for (int sx = -1; sx <= 1; sx += 2)
                        for (int sz = -1; sz <= 1; sz += 2)
                            pillar(r, r.cx() + sx * arm, r.cz() + sz * arm, false);
                }
                default -> {
                    // Square rooms: pillars along the two Z edges wherever the cut corners still
                    // cover the column, skipping the centre lane.
                    for (int x = r.minX + 2; x <= r.maxX - 2; x += 4) {
                        if (Math.abs(x - r.cx()) <= 2) continue;
                        if (r.inside(x, r.minZ)) pillar(r, x, r.minZ, false);
                        if (r.inside(x, r.maxZ)) pillar(r, x, r.maxZ, false);
                    }
                    // Every 4 blocks along X, a strip of pillar material runs under the ceiling,
                    // one below ceilingAt.
                    for (int x = r.minX; x <= r.maxX; x += 4)
                        for (int z = r.minZ; z <= r.maxZ; z++)
                            if (r.inside(x, z)) set(x, r.ceilingAt(x, z) - 1, z, pal.get("pillar", rand));
                }
            }
        }

        // Chains hang lanterns at varying depth.
        int chains = Math.max(1, half / 3);
        // Chain count is half/3, at least 1: half 6 gives 2 and half 11 gives 3.
        for (int i = 0; i < chains; i++) {
            int x = r.minX + 2 + rand.m_188503_(Math.max(1, r.maxX - r.minX - 3));
            int z = r.minZ + 2 + rand.m_188503_(Math.max(1, r.maxZ - r.minZ - 3));
            if (!r.inside(x, z)) continue;
            int lt = r.ceilingAt(x, z);
            // The chain length scales with the headroom, and the Math.max(1, ...) guards the bound
            // when the headroom is small.
            int len = 1 + rand.m_188503_(Math.max(1, lt - r.floorY(x, z) - 5));
            for (int y = 1; y <= len; y++) set(x, lt - y, z, Blocks.f_50184_.m_49966_());
            set(x, lt - len - 1, z, (rand.m_188499_() ? Blocks.f_50681_ : Blocks.f_50682_)
                    .m_49966_().m_61124_(LanternBlock.f_153459_, true));
        }

        // Chests before the decor fills the edge. Boss and start rooms get none.
        int chestCount = switch (r.type) {
            // Treasure rooms get 2 or more chests, a miniboss 1, and a combat room one 30% of the
            // time.
            case TREASURE -> 2 + rand.m_188503_(2);
            case MINIBOSS -> 1;
            case COMBAT -> rand.m_188501_() < 0.3F ? 1 : 0;
            default -> 0;
        };
        // Chests are placed before decor so they claim edge spots first; a null spot simply drops
        // that chest.
        for (int i = 0; i < chestCount; i++) {
            BlockPos p = edgeSpot(r);
            if (p == null) continue;
            Direction facing = facingInward(r, p);
            set(p.m_123341_(), p.m_123342_(), p.m_123343_(), Blocks.f_50087_.m_49966_()
                    .m_61124_(ChestBlock.f_51478_, facing));
            // The boss flag is always false for chests placed here.
            chests.add(new ChestSpot(p, false));
        }

        // Scattered alternate blocks along the edge.
        if (r.type != RoomType.START)
            for (int i = 0; i < half; i++) {
                // Up to half alternate-material blocks are scattered on free edge spots, one above
                // the floor.
                BlockPos p = edgeSpot(r);
                if (p != null) set(p.m_123341_(), p.m_123342_(), p.m_123343_(),
                        pal.get(rand.m_188499_() ? "wallAlt" : "floorAlt", rand));
            }

        if (r.type == RoomType.BOSS || r.type == RoomType.MINIBOSS) {
            // A one-block accent ring set into the floor at radius 6 (boss) or 4 (miniboss).
            double radius = r.type == RoomType.BOSS ? 6 : 4;
            for (int x = r.minX; x <= r.maxX; x++)
                for (int z = r.minZ; z <= r.maxZ; z++) {
                    double d = Math.sqrt(Math.pow(x - r.cx(), 2) + Math.pow(z - r.cz(), 2));
                    if (Math.abs(d - radius) < 0.5 && r.inside(x, z))
                        set(x, r.floorY(x, z), z, pal.get("accent", rand));
                }
        }

        // Decor blocks along the walkable edge.
        int area = (r.maxX - r.minX + 1) * (r.maxZ - r.minZ + 1);
        // Decor count is the bounding area / 22, so a boss room of 23×23 gets 24 tries; the start
        // room gets 2.
        for (int i = 0, n = r.type == RoomType.START ? 2 : area / 22; i < n; i++) {
            BlockPos p = edgeSpot(r);
            if (p != null) set(p.m_123341_(), p.m_123342_(), p.m_123343_(), pal.get("decor", rand));
        }
        // Runs last so its props only take edge spots that are still empty.
        ornaments(r);
    }

    /** Wall torches, floor props, blocks hung under the ceiling, candles around a dais and
     *  braziers in boss rooms. */
    private void ornaments(Room r) {
        int half = r.half();

        // Wall torches at the walkable edge, facing into the room.
        for (int i = 0; i < Math.max(2, half / 2); i++) {
            // Each torch sits one above an edge spot, facing set from the first horizontal
            // neighbour that lies outside the footprint.
            BlockPos p = edgeSpot(r);
            if (p == null) continue;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (r.inside(p.m_123341_() + d.m_122429_(), p.m_123343_() + d.m_122431_())) continue;
                Block torch = rand.m_188501_() < 0.35F ? Blocks.f_50140_ : Blocks.f_50082_;
                set(p.m_123341_(), p.m_123342_() + 1, p.m_123343_(),
                        torch.m_49966_().m_61124_(WallTorchBlock.f_58119_, d.m_122424_()));
                break;
            }
        }

        // Floor props along the edge; the start room gets only a few.
        int props = r.type == RoomType.START ? 3 : half + rand.m_188503_(half);
        // The start room gets 3 props; other rooms get at least half.
        for (int i = 0; i < props; i++) {
            BlockPos p = edgeSpot(r);
            if (p == null) continue;
            // One roll picks the prop: below 0.30 candles, then skull, pillar block, two other
            // blocks and a barrel-type block, with the rest a final block. Rolls from 0.45 to
            // below 0.84 may add a lit candle on top, with 40% chance.
            float f = rand.m_188501_();
            BlockState s;
            if (f < 0.30F) s = Blocks.f_152482_.m_49966_()
                    .m_61124_(CandleBlock.f_152790_, 1 + rand.m_188503_(4)).m_61124_(CandleBlock.f_152791_, true);
            else if (f < 0.45F) s = skull();
            else if (f < 0.60F) s = Blocks.f_50453_.m_49966_()
                    .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.values()[rand.m_188503_(3)]);
            else if (f < 0.72F) s = Blocks.f_271197_.m_49966_();
            else if (f < 0.84F) s = Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP);
            else s = Blocks.f_50033_.m_49966_();
            set(p.m_123341_(), p.m_123342_(), p.m_123343_(), s);
            // Some props get a lit candle on top.
            if (f >= 0.45F && f < 0.84F && rand.m_188501_() < 0.4F)
                set(p.m_123341_(), p.m_123342_() + 1, p.m_123343_(), Blocks.f_152482_.m_49966_()
                        .m_61124_(CandleBlock.f_152790_, 1 + rand.m_188503_(3)).m_61124_(CandleBlock.f_152791_, true));
        }

        // Blocks hung just under the ceiling.
        for (int i = 0; i < half / 2; i++) {
            BlockPos p = edgeSpot(r);
            if (p == null) continue;
            // Blocks hang one under the ceiling, only if that leaves more than 2 blocks above the
            // edge spot's y.
            int y = r.ceilingAt(p.m_123341_(), p.m_123343_()) - 1;
            if (y > p.m_123342_() + 2) set(p.m_123341_(), y, p.m_123343_(), Blocks.f_50033_.m_49966_());
        }

        // Candles around a dais.
        if (r.relief == Relief.DAIS)
            for (int i = 0; i < 4; i++) {
                // Candles at 45° angles, radius 2, which rounds to (±1, ±1) around the dais
                // centre.
                double a = i * Math.PI / 2 + Math.PI / 4;
                int x = r.cx() + (int) Math.round(Math.cos(a) * 2), z = r.cz() + (int) Math.round(Math.sin(a) * 2);
                if (r.inside(x, z))
                    set(x, r.floorY(x, z) + 1, z, Blocks.f_152482_.m_49966_()
                            .m_61124_(CandleBlock.f_152790_, 3).m_61124_(CandleBlock.f_152791_, true));
            }

        // Four braziers, each on an accent block. Radius 8 puts them at (±6, ±6) in a boss room,
        // and radius 6 puts them at (±4, ±4) in a miniboss room.
        if (r.type == RoomType.BOSS || r.type == RoomType.MINIBOSS) {
            double rad = r.type == RoomType.BOSS ? 8 : 6;
            for (int i = 0; i < 4; i++) {
                double a = i * Math.PI / 2 + Math.PI / 4;
                int x = r.cx() + (int) Math.round(Math.cos(a) * rad);
                int z = r.cz() + (int) Math.round(Math.sin(a) * rad);
                if (!r.inside(x, z)) continue;
                int fy = r.floorY(x, z);
                set(x, fy + 1, z, pal.get("accent", rand));
                set(x, fy + 2, z, (r.type == RoomType.BOSS ? Blocks.f_50684_ : Blocks.f_50683_)
                        .m_49966_().m_61124_(CampfireBlock.f_51227_, true));
            }
        }
    }

    private BlockState skull() {
        // The rotation value is drawn from 16 options.
        return Blocks.f_50310_.m_49966_().m_61124_(SkullBlock.f_56314_,
                rand.m_188503_(16));
    }

    /** Random free spot just above the floor at the walkable edge, away from the centre lines, or null. */
    private BlockPos edgeSpot(Room r) {
        // Up to 40 random tries. A spot must be an inside column with an outside neighbour, away
        // from the centre lanes, whose block one above the floor is absent from the plan or passes
        // m_60795_.
        for (int tries = 0; tries < 40; tries++) {
            int x = r.minX + rand.m_188503_(r.maxX - r.minX + 1);
            int z = r.minZ + rand.m_188503_(r.maxZ - r.minZ + 1);
            if (!r.inside(x, z) || !r.nearOutside(x, z)) continue;
            // Centre lines and the columns beside them are skipped: the 3-wide doorways stay clear.
            if (Math.abs(x - r.cx()) <= 1 || Math.abs(z - r.cz()) <= 1) continue;
            int y = r.floorY(x, z) + 1;
            BlockState c = plan.get(BlockPos.m_121882_(x, y, z));
            if (c == null || c.m_60795_()) return new BlockPos(x, y, z);
        }
        return null;
    }

    private void pillar(Room r, int x, int z, boolean broken) {
        int lt = r.ceilingAt(x, z);
        int fy = r.floorY(x, z);
        // A whole pillar fills from one above the floor to one under the ceiling; a broken one is
        // shorter and random.
        int h = broken ? 2 + rand.m_188503_(Math.max(1, lt - fy - 3)) : lt - fy - 1;
        for (int y = fy + 1; y <= fy + h; y++) {
            // Accent bands at the foot, and at the top for whole pillars.
            boolean band = y == fy + 1 || (!broken && y == lt - 1);
            set(x, y, z, band ? pal.get("accent", rand) : pal.get("pillar", rand));
        }
        if (broken) {
            // A fallen piece lies one block to either side, if that column is inside.
            int fx = x + (rand.m_188499_() ? 1 : -1);
            if (r.inside(fx, z)) set(fx, r.floorY(fx, z) + 1, z, pal.get("pillar", rand));
        }
    }

    private static Direction facingInward(Room r, BlockPos p) {
        // Faces along the axis with the larger offset toward the centre, with ties going to X. A
        // spot at (cx-5, cz+2) faces EAST.
        int dx = r.cx() - p.m_123341_(), dz = r.cz() - p.m_123343_();
        if (Math.abs(dx) >= Math.abs(dz)) return dx > 0 ? Direction.EAST : Direction.WEST;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
