package fr.evbeno.events.minigame.jacques;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The floor field : 24x24 tiles of 3x3 blocks, one tile every 4 blocks, starting 2 blocks in from
 * the field's origin. The spectators' stand is built first, then the field a few columns per call.
 */
public final class JacquesArena {

    /**
     * Height of the tiles' top layer. The base at y=99 and the walls' 99..112 are written as
     * literals, so they do not follow a change here.
     */
    public static final int FLOOR = 100;

    /** The side of the square field, in blocks. */
    public static final int SIZE = 100;
    /** Tiles per side. */
    public static final int TILES = 24;
    /** Width of one tile, in blocks. */
    public static final int TILE = 3;
    /** One tile every 4 blocks : 3 of floor, 1 of gap. */
    private static final int STEP = 4;
    /** Offset of the first tile from the field's origin. */
    private static final int INSET = 2;

    /** Tags the decorative text displays, so they can be wiped all at once. */
    public static final String TAG = "recraftevents.jacques";

    /** The colour names and the block they paint. */
    public static final Map<String, Block> COLOURS = new LinkedHashMap<>();

    static {
        COLOURS.put("ROUGE", Blocks.f_50108_);
        COLOURS.put("VERTE", Blocks.f_50107_);
        COLOURS.put("BLEUE", Blocks.f_50105_);
        COLOURS.put("JAUNE", Blocks.f_50098_);
        COLOURS.put("ROSE", Blocks.f_50100_);
        COLOURS.put("MARRON", Blocks.f_50106_);
        COLOURS.put("NOIRE", Blocks.f_50109_);
        COLOURS.put("BLANCHE", Blocks.f_50041_);
        COLOURS.put("ORANGE", Blocks.f_50042_);
        COLOURS.put("VIOLETTE", Blocks.f_50104_);
    }

    /** A tile's surface. */
    public enum Kind {
        PLAIN,
        /** Water over the tile. */
        POOL,
        /** A coloured step on the tile, topped by its centre block. */
        PYRAMID,
        /** Condemned : still standing until it sinks. */
        DOOMED,
        /** Already gone : the floor is absent. */
        HOLE
    }

    /** One of the three pads in the spectators' stand. */
    public record Pad(String family, String label, String colour, int x, Block block) {}

    /**
     * Each pad is a PAD_SIZE square from its x: 33..37, 47..51 and 61..65, all inside the stand's
     * 30..69.
     */
    public static final List<Pad> PADS = List.of(
            new Pad("mouvement", "MOUVEMENT", "green", 33, Blocks.f_50495_),
            new Pad("couleur", "COULEUR", "gold", 47, Blocks.f_50543_),
            new Pad("etat", "ETAT", "aqua", 61, Blocks.f_50545_));

    /** A pad's tiles run from z=-8 to z=-4. */
    private static final int PAD_Z = -8;
    private static final int PAD_SIZE = 5;

    /** The spectators' stand, off the field. */
    private static final int STAND_X0 = 30;
    private static final int STAND_X1 = 69;
    private static final int STAND_Z0 = -10;
    private static final int STAND_Z1 = -2;
    /**
     * The stand floor sits at y=105; buildStand puts its walls at 106..109 and its roof at 110.
     */
    public static final int STAND_FLOOR = 105;

    private final Random random;
    /**
     * Indexed [i][j] with i along x and j along z, as start and index map them.
     */
    private final Kind[][] kind = new Kind[TILES][TILES];
    private final String[][] colour = new String[TILES][TILES];

    // -2 : the stand has not been built. -1..SIZE : the column that will be built next.
    private int column = -2;
    /**
     * The whole field, 24 x 24 = 576 plots; doom takes its keep share of this, not of what still
     * stands.
     */
    private int total = TILES * TILES;

    public JacquesArena(Random random) {
        this.random = random;
        for (int i = 0; i < TILES; i++) {
            for (int j = 0; j < TILES; j++) {
                kind[i][j] = Kind.PLAIN;
            }
        }
        // Every plot is plain first, so this deal makes no hole. A null level leaves the world
        // untouched.
        deal(null);
    }

    /** First block coordinate of a tile. */
    public static int start(int index) {
        // start(0) = 2 and start(23) = 94, so the last tile covers 94..96 and 97..99 stay gap up
        // to the wall at 100.
        return INSET + index * STEP;
    }

    /** The tile holding a coordinate, or -1 on a gap or outside the field. */
    public static int index(int coordinate) {
        // rel < 0 must be checked first because Java's / and % round toward zero: coordinate 0
        // gives rel -2, -2 % 4 = -2 and -2 / 4 = 0, which would pass as tile 0. Coordinate 5 gives
        // rel 3, a gap; 98 gives 96 / 4 = 24, past the last tile.
        int rel = coordinate - INSET;
        if (rel < 0 || rel % STEP >= TILE || rel / STEP >= TILES) {
            return -1;
        }
        return rel / STEP;
    }

    public Kind kind(int i, int j) {
        return kind[i][j];
    }

    public String colour(int i, int j) {
        return colour[i][j];
    }

    /** The colour of the tile at a position, or null off a tile or on one showing no colour. */
    public String colourAt(int x, int z) {
        int i = index(x);
        int j = index(z);
        if (i < 0 || j < 0) {
            return null;
        }
        Kind k = kind[i][j];
        // Pools, holes and condemned plots keep a colour in the array but show none.
        return k == Kind.PLAIN || k == Kind.PYRAMID ? colour[i][j] : null;
    }

    public Kind kindAt(int x, int z) {
        int i = index(x);
        int j = index(z);
        return i < 0 || j < 0 ? null : kind[i][j];
    }

    public boolean hasPools() {
        return count(Kind.POOL) > 0;
    }

    public int count(Kind wanted) {
        int n = 0;
        for (int i = 0; i < TILES; i++) {
            for (int j = 0; j < TILES; j++) {
                if (kind[i][j] == wanted) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The colours still shown on plain or pyramid tiles. */
    public List<String> colours() {
        List<String> present = new ArrayList<>();
        names:
        for (String name : COLOURS.keySet()) {
            for (int i = 0; i < TILES; i++) {
                for (int j = 0; j < TILES; j++) {
                    // Goes through colourAt so only plain and pyramid tiles count; the result
                    // follows COLOURS' order, each name added once at its first hit.
                    if (name.equals(colourAt(start(i), start(j)))) {
                        present.add(name);
                        continue names;
                    }
                }
            }
        }
        return present;
    }

    /** Every plain tile's centre, in a random order. */
    public List<Vec3> plainSpots() {
        List<Vec3> spots = new ArrayList<>();
        for (int i = 0; i < TILES; i++) {
            for (int j = 0; j < TILES; j++) {
                if (kind[i][j] == Kind.PLAIN) {
                    // The centre of a 3-wide tile is start + 1.5, e.g. 3.5 for tile 0; y FLOOR + 1
                    // stands on its top.
                    spots.add(new Vec3(start(i) + TILE / 2.0, FLOOR + 1, start(j) + TILE / 2.0));
                }
            }
        }
        Collections.shuffle(spots, random);
        return spots;
    }

    /**
     * Returns the first plain tile of that colour in row order, not a random one, and null when
     * none is left; pyramids don't count. name must not be null.
     */
    public Vec3 spotOf(String name) {
        for (int i = 0; i < TILES; i++) {
            for (int j = 0; j < TILES; j++) {
                if (kind[i][j] == Kind.PLAIN && name.equals(colour[i][j])) {
                    return new Vec3(start(i) + TILE / 2.0, FLOOR + 1, start(j) + TILE / 2.0);
                }
            }
        }
        return null;
    }

    /** Draws a fresh set of tiles, and paints them when a level is given. */
    public void deal(ServerLevel level) {
        List<String> names = new ArrayList<>(COLOURS.keySet());
        for (int i = 0; i < TILES; i++) {
            for (int j = 0; j < TILES; j++) {
                Kind was = kind[i][j];
                // Each plot always takes one colour draw and one roll, in the same order, so a
                // given Random sequence always gives the same layout.
                colour[i][j] = names.get(random.nextInt(names.size()));
                double roll = random.nextDouble();
                // A roll below 0.04 gives a pool (4%), 0.04 up to 0.1233 a pyramid (about 8.3%),
                // the rest plain (about 87.7%).
                Kind next = roll < 0.04 ? Kind.POOL
                        : roll < 0.12333333333333332 ? Kind.PYRAMID
                        : Kind.PLAIN;
                // A condemned plot dealt plain becomes a hole here at once, without going through
                // sink.
                if (was == Kind.HOLE || was == Kind.DOOMED) {
                    // A sunk or condemned plot stays a hole unless it is dealt a pool or a pyramid.
                    next = next == Kind.PLAIN ? Kind.HOLE : next;
                }
                kind[i][j] = next;
                if (level != null) {
                    paint(level, i, j);
                }
            }
        }
    }

    /** Repaints one row of tiles, with particles over every tile that is not a hole. */
    public void paintRow(ServerLevel level, int i) {
        // Out-of-range rows are ignored, so callers may step past the field's edge.
        if (i < 0 || i >= TILES) {
            return;
        }
        for (int j = 0; j < TILES; j++) {
            paint(level, i, j);
            // Holes get no particles, having no floor to mark.
            if (kind[i][j] != Kind.HOLE) {
                level.m_8767_(ParticleTypes.f_123810_, start(i) + TILE / 2.0, FLOOR + 1.2,
                        start(j) + TILE / 2.0, 1, 0.4, 0.1, 0.4, 0.02);
            }
        }
    }

    /**
     * Condemns a random share of the plain tiles.
     *
     * @param keep never leaves less than this share of the whole field standing.
     * @return how many plots were condemned.
     */
    public int doom(double share, double keep) {
        List<int[]> standing = new ArrayList<>();
        int alive = 0;
        for (int i = 0; i < TILES; i++) {
            for (int j = 0; j < TILES; j++) {
                // alive counts every plot but holes, including pools, pyramids and already
                // condemned plots, while only plain plots can be condemned.
                if (kind[i][j] != Kind.HOLE) {
                    alive++;
                }
                if (kind[i][j] == Kind.PLAIN) {
                    standing.add(new int[] {i, j});
                }
            }
        }
        int floor = (int) Math.ceil(total * keep);
        // With keep 0.25, floor = ceil(576 x 0.25) = 144; with 300 alive and share 0.08, n =
        // min(plain count, round(24) = 24, 300 - 144 = 156), so 24 at most. Once alive is at or
        // below floor, n <= 0 and nothing is condemned.
        int n = (int) Math.min(standing.size(), Math.min(Math.round(alive * share), alive - floor));
        if (n <= 0) {
            return 0;
        }
        // Shuffling, then taking the first n, picks n distinct plots at random.
        Collections.shuffle(standing, random);
        for (int k = 0; k < n; k++) {
            kind[standing.get(k)[0]][standing.get(k)[1]] = Kind.DOOMED;
        }
        return n;
    }

    /** Turns the condemned plots into holes. */
    public void sink(ServerLevel level) {
        for (int i = 0; i < TILES; i++) {
            for (int j = 0; j < TILES; j++) {
                if (kind[i][j] == Kind.DOOMED) {
                    kind[i][j] = Kind.HOLE;
                    // Only plots that changed are repainted.
                    paint(level, i, j);
                }
            }
        }
    }

    /** Repaints the condemned plots without changing them. */
    public void paintDoomed(ServerLevel level) {
        for (int i = 0; i < TILES; i++) {
            for (int j = 0; j < TILES; j++) {
                if (kind[i][j] == Kind.DOOMED) {
                    paint(level, i, j);
                }
            }
        }
    }

    /**
     * Lays one tile down.
     *   y=99   The base under the tile.
     *   y=100  The tile's top : wool, water, air or the condemned block.
     *   y=101-102 A pyramid's wool layer and its centre block, air otherwise.
     */
    private void paint(ServerLevel level, int i, int j) {
        Kind k = kind[i][j];
        // The wool is looked up for every kind, so every plot must hold a name from COLOURS; deal
        // gives each one.
        BlockState wool = COLOURS.get(colour[i][j]).m_49966_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < TILE; dx++) {
            for (int dz = 0; dz < TILE; dz++) {
                int x = start(i) + dx;
                int z = start(j) + dz;
                // With TILE = 3 this is the middle block, dx = dz = 1: a pyramid's peak.
                boolean centre = dx == TILE / 2 && dz == TILE / 2;
                set(level, pos.m_122178_(x, 99, z),
                        k == Kind.POOL ? Blocks.f_50470_.m_49966_() : Blocks.f_50069_.m_49966_());
                // PLAIN and PYRAMID fall to the default and show their wool at FLOOR.
                BlockState lid = switch (k) {
                    case POOL -> Blocks.f_49990_.m_49966_();
                    case HOLE -> Blocks.f_50016_.m_49966_();
                    case DOOMED -> Blocks.f_50450_.m_49966_();
                    default -> wool;
                };
                set(level, pos.m_122178_(x, FLOOR, z), lid);
                set(level, pos.m_122178_(x, FLOOR + 1, z),
                        k == Kind.PYRAMID ? wool : Blocks.f_50016_.m_49966_());
                set(level, pos.m_122178_(x, FLOOR + 2, z),
                        k == Kind.PYRAMID && centre ? wool : Blocks.f_50016_.m_49966_());
            }
        }
    }

    private static void set(ServerLevel level, BlockPos pos, BlockState state) {
        // Block states are shared instances, so an identity check skips blocks already in place
        // and keeps rebuilds cheap.
        if (level.m_8055_(pos) != state) {
            // Flag 2 sends the change to clients without neighbour updates.
            level.m_7731_(pos, state, 2);
        }
    }

    /**
     * Builds the spectators' stand, then the field four columns per call. Returns true once the
     * last column is built.
     */
    public boolean build(ServerLevel level) {
        // The first call only builds the stand and reports unfinished.
        if (column == -2) {
            buildStand(level);
            column = -1;
            return false;
        }
        // Once built, further calls do nothing until rebuild.
        if (column > SIZE) {
            return true;
        }
        int n = 0;
        // Columns run from -1 to SIZE, 102 in all: at four per call that is 26 calls after the
        // stand's, 27 in total.
        while (n < 4 && column <= SIZE) {
            buildColumn(level, column);
            n++;
            column++;
        }
        return column > SIZE;
    }

    /** Starts the build over from the stand. */
    public void rebuild() {
        // The world is not touched until the following build calls.
        column = -2;
    }

    /**
     * One column of the field : the walls on its edges, the gaps between tiles, and the tiles
     * whose first column this is.
     */
    private void buildColumn(ServerLevel level, int x) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int z = -1; z <= SIZE; z++) {
            // The wall ring sits just outside the field, at -1 and SIZE, from y=99 up to 112.
            if (x == -1 || x == SIZE || z == -1 || z == SIZE) {
                for (int y = 99; y <= 112; y++) {
                    // The whole row at z = -1, next to the stand, is one block; elsewhere y=112
                    // caps the wall and y=106 takes another block every 8 along it.
                    BlockState state = z == -1 ? Blocks.f_50058_.m_49966_()
                            : y == 112 ? Blocks.f_50074_.m_49966_()
                            : y == 106 && Math.floorMod(x + z, 8) == 0 ? Blocks.f_50386_.m_49966_()
                            : Blocks.f_152555_.m_49966_();
                    set(level, pos.m_122178_(x, y, z), state);
                }
                continue;
            }
            // A cell is a gap if either coordinate falls between tiles.
            int i = index(x);
            int j = index(z);
            if (i < 0 || j < 0) {
                // A gap between tiles, with its headroom cleared.
                set(level, pos.m_122178_(x, 99, z), Blocks.f_50069_.m_49966_());
                set(level, pos.m_122178_(x, FLOOR, z), Blocks.f_50498_.m_49966_());
                for (int y = FLOOR + 1; y <= FLOOR + 3; y++) {
                    set(level, pos.m_122178_(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        // Each tile is painted whole, 3 x 3, when the build reaches its first column; its other
        // two columns get only their gaps above.
        int i = index(x);
        if (i >= 0) {
            for (int j = 0; j < TILES; j++) {
                if (start(i) == x) {
                    paint(level, i, j);
                }
            }
        }
    }

    /**
     * Where the spectators watch from : a walled, roofed box with the pads in its floor, and a
     * text label over each pad.
     */
    private void buildStand(ServerLevel level) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Runs one block past the stand on every side, x 29..70 and z -11..-1, for its outer walls
        // and roof.
        for (int x = STAND_X0 - 1; x <= STAND_X1 + 1; x++) {
            for (int z = STAND_Z0 - 1; z <= STAND_Z1 + 1; z++) {
                // The ring at z = -1 is also the field's wall row, which build writes afterwards,
                // so the field's wall ends up there.
                boolean side = x < STAND_X0 || x > STAND_X1 || z < STAND_Z0 || z > STAND_Z1;
                if (side) {
                    set(level, pos.m_122178_(x, STAND_FLOOR, z), Blocks.f_50058_.m_49966_());
                } else {
                    set(level, pos.m_122178_(x, STAND_FLOOR, z), floor(x, z));
                }
                for (int y = STAND_FLOOR + 1; y <= STAND_FLOOR + 4; y++) {
                    set(level, pos.m_122178_(x, y, z),
                            side ? Blocks.f_50058_.m_49966_() : Blocks.f_50016_.m_49966_());
                }
                set(level, pos.m_122178_(x, STAND_FLOOR + 5, z), Blocks.f_50375_.m_49966_());
            }
        }
        // Both commands run through "execute in" this level's dimension, so the labels are removed
        // and summoned in the arena's level.
        String dimension = level.m_46472_().m_135782_().toString();
        // Removes the labels of an earlier build, by tag.
        level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81324_(),
                "execute in " + dimension + " run kill @e[type=minecraft:text_display,tag=" + TAG + "]");
        // One label per pad, floating at y=108 over the pad's centre.
        for (Pad pad : PADS) {
            int x = pad.x();
            // label and colour are pasted in unescaped, so they must hold no quote or backslash.
            String nbt = "{text:'{\"text\":\"" + pad.label() + "\",\"color\":\"" + pad.colour()
                    + "\",\"bold\":true}',billboard:\"center\",alignment:\"center\","
                    + "Tags:[\"" + TAG + "\"],transformation:{left_rotation:[0f,0f,0f,1f],"
                    + "right_rotation:[0f,0f,0f,1f],translation:[0f,0f,0f],scale:[1.5f,1.5f,1.5f]}}";
            // Locale.ROOT keeps a dot in %.1f so the command parses; the first pad gives 35.5 108
            // -5.5.
            level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81324_(),
                    String.format(Locale.ROOT,
                            "execute in %s run summon minecraft:text_display %.1f %d %.1f %s",
                            dimension, x + PAD_SIZE / 2.0, STAND_FLOOR + 3, PAD_Z + PAD_SIZE / 2.0, nbt));
        }
    }

    /** The stand's floor block at a position : a pad's block, or the plain floor. */
    private static BlockState floor(int x, int z) {
        for (Pad pad : PADS) {
            // A pad covers x from pad.x() to pad.x() + 4 and z from -8 to -4.
            if (x >= pad.x() && x < pad.x() + PAD_SIZE && z >= PAD_Z && z < PAD_Z + PAD_SIZE) {
                return pad.block().m_49966_();
            }
        }
        return Blocks.f_50387_.m_49966_();
    }

    /** Which pad is under a position, if any. */
    public static String padAt(Vec3 position) {
        // Math.floor rather than a cast, so z = -4.5 maps to block -5, not -4.
        int x = (int) Math.floor(position.f_82479_);
        int z = (int) Math.floor(position.f_82481_);
        // Only feet between y=105.5 and 108 count, i.e. on the stand floor's top at 106 or a
        // little above.
        if (position.f_82480_ < STAND_FLOOR + 0.5 || position.f_82480_ > STAND_FLOOR + 3) {
            return null;
        }
        for (Pad pad : PADS) {
            if (x >= pad.x() && x < pad.x() + PAD_SIZE && z >= PAD_Z && z < PAD_Z + PAD_SIZE) {
                return pad.family();
            }
        }
        return null;
    }

    /** Where a spectator stands : over the middle of the three pads. */
    public static Vec3 stand() {
        // x = 30 + 39 / 2 = 49.5 and z = -10 + 4 + 0.5 = -5.5: the middle pad's centre, so padAt
        // reports this spot as "couleur".
        return new Vec3(STAND_X0 + (double) (STAND_X1 - STAND_X0) / 2, STAND_FLOOR + 1,
                STAND_Z0 + (double) (STAND_Z1 - STAND_Z0) / 2 + 0.5);
    }

    /** Removes the dropped items around the field and the stand. */
    public static void sweep(ServerLevel level) {
        // The box, x -2..102, y 97..114, z -12..102, takes in the walls and the stand at z
        // -11..-1.
        for (ItemEntity item : level.m_45976_(ItemEntity.class,
                new AABB(-2, FLOOR - 3, -12, SIZE + 2, FLOOR + 14, SIZE + 2))) {
            item.m_146870_();
        }
    }

    public static void close(ServerLevel level) {
        sweep(level);
        // Same tag kill as buildStand, so the labels go with the field.
        level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81324_(),
                "execute in " + level.m_46472_().m_135782_()
                        + " run kill @e[type=minecraft:text_display,tag=" + TAG + "]");
    }
}
