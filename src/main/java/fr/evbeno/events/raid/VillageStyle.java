package fr.evbeno.events.raid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

/**
 * Style d'arène « village » : place de marché avec podium, puits et étals, palissade
 * percée de quatre portes, tours d'angle, maisons en colombages, champs clôturés et
 * périphérie boisée.
 */
final class VillageStyle extends ArenaStyle {

    /** Place de marché : rayon du dallage. */
    static final int     PLAZA     = 11;
    /** Rayon de l'anneau de voirie. */
    static final double  RING_ROAD = 17.5;
    /** Coeur : centre de la place de marché. */
    static final Vec3    NEXUS     = new Vec3(0.5, 102, 0.5);

    /** Fleurs semées autour des maisons et dans l'herbe. */
    private static final Block[] FLOWERS       = {
        Blocks.f_50112_, Blocks.f_50111_, Blocks.f_50115_,
        Blocks.f_50120_, Blocks.f_50121_, Blocks.f_50114_,
        Blocks.f_50071_, Blocks.f_50116_, Blocks.f_50117_
    };
    private static final Block[] TALL_FLOWERS  = {
        Blocks.f_50357_, Blocks.f_50356_, Blocks.f_50358_
    };
    private static final Block[] POTS          = {
        Blocks.f_50233_, Blocks.f_50232_, Blocks.f_50242_,
        Blocks.f_50236_, Blocks.f_50231_, Blocks.f_50237_
    };
    private static final Block[] CARPETS       = {
        Blocks.f_50350_, Blocks.f_50347_, Blocks.f_50349_,
        Blocks.f_50340_, Blocks.f_50346_, Blocks.f_50337_,
        Blocks.f_50345_, Blocks.f_50348_
    };
    /** Toiles des étals, en paires de couleurs alternées. */
    private static final Block[][] AWNINGS     = {
        {Blocks.f_50108_, Blocks.f_50041_},
        {Blocks.f_50098_, Blocks.f_50041_},
        {Blocks.f_50105_, Blocks.f_50041_},
        {Blocks.f_50104_, Blocks.f_50098_}
    };

    /** Matériaux d'une maison : frame = ossature, infill = remplissage, roof/roofSlab = toit. */
    private record Look(Block frame, BlockState infill, Block roof, Block roofSlab,
                        BlockState planks, BlockState floor) {}
    private static final Look[] LOOKS = {
        new Look(Blocks.f_50004_, Blocks.f_50287_.m_49966_(), Blocks.f_50269_, Blocks.f_50399_,
            Blocks.f_50741_.m_49966_(), Blocks.f_50741_.m_49966_()),
        new Look(Blocks.f_50000_, Blocks.f_152497_.m_49966_(), Blocks.f_50373_, Blocks.f_50403_,
            Blocks.f_50745_.m_49966_(), Blocks.f_50705_.m_49966_()),
        new Look(Blocks.f_49999_, Blocks.f_220844_.m_49966_(), Blocks.f_50269_, Blocks.f_50399_,
            Blocks.f_50741_.m_49966_(), Blocks.f_50742_.m_49966_()),
        new Look(Blocks.f_50009_, Blocks.f_50742_.m_49966_(), Blocks.f_50373_, Blocks.f_50403_,
            Blocks.f_50745_.m_49966_(), Blocks.f_50741_.m_49966_())
    };

    /** Sol et décor récurrents. */
    private static final BlockState GRASS   = Blocks.f_50440_.m_49966_();
    private static final BlockState PATH    = Blocks.f_152481_.m_49966_();
    private static final BlockState COBBLE  = Blocks.f_50652_.m_49966_();
    private static final BlockState MOSSY   = Blocks.f_50079_.m_49966_();
    private static final BlockState LANTERN = Blocks.f_50681_.m_49966_();
    private static final BlockState FENCE   = Blocks.f_50479_.m_49966_();

    /**
     * walk must stay the same GRASS instance, because undergrowth() compares p.get(x, 100, z)
     * against GRASS by reference to find plain grass cells.
     */
    VillageStyle() {
        base     = Blocks.f_50493_.m_49966_();
        rockA    = Blocks.f_50069_.m_49966_();
        rockB    = Blocks.f_50493_.m_49966_();
        rockC    = Blocks.f_50334_.m_49966_();
        core     = Blocks.f_50069_.m_49966_();
        walk     = GRASS;
        walkAlt  = Blocks.f_152544_.m_49966_();
        hang     = LANTERN;
        // This level feeds the ground-level grid in lights(); the upper and underside grids use
        // their own fixed levels of 11 and 9.
        lightLevel = 13;
    }

    // ---------------------------------------------------------------- géométrie

    /** Sens cardinal d'une porte fortifiée (chacune au milieu d'une face). */
    static Direction gate(int i) {
        // floorMod keeps any int index in 0..3, so gate(-1) is NORTH and gate(5) is SOUTH; the
        // order EAST, SOUTH, WEST, NORTH is shared by gatehouses, lampposts and outsideGate.
        return switch (Math.floorMod(i, 4)) {
            case 0 -> Direction.EAST;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.WEST;
            default -> Direction.NORTH;
        };
    }

    /** Point juste devant la porte fortifiée d'indice donné. */
    static Vec3 outsideGate(int r, int i) {
        Direction out = gate(i);
        // r + 5 lies beyond the porch, whose furthest block is at r + 2, and still on the radial
        // road, which runs to r + 7; y 101 is the first layer above the ground at 100.
        return new Vec3(0.5 + out.m_122429_() * (r + 5), 101, 0.5 + out.m_122431_() * (r + 5));
    }

    /** Braseros des porches : deux par porte, un de chaque côté du passage. */
    static List<BlockPos> braziers(int r) {
        List<BlockPos> fires = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Direction out = gate(i);
            Direction side = out.m_122427_();
            for (int s = -1; s <= 1; s += 2) {
                // Same position and height as the block gatehouse() places on top of each post (y
                // 108, three blocks either side of the axis); both must change together.
                fires.add(new BlockPos(out.m_122429_() * r + side.m_122429_() * 3 * s, 108,
                    out.m_122431_() * r + side.m_122431_() * 3 * s));
            }
        }
        return fires;
    }

    /** Point n° i sur n, réparti sur un cercle de rayon 4,2 autour du centre de la place. */
    static Vec3 squareSpot(int i, int n) {
        // Math.max(1, n) avoids a division by zero when n is 0. The pi / 8 offset keeps the points
        // off the axis roads, and a radius of 4.2 keeps them inside the cordon at 4.5.
        double angle = 2 * Math.PI * i / Math.max(1, n) + Math.PI / 8;
        return new Vec3(0.5 + Math.cos(angle) * 4.2, 101, 0.5 + Math.sin(angle) * 4.2);
    }

    @Override
    void build(ArenaPlan p, int r) {
        // Order matters. ground() skips columns that are empty at y 99, so the island must exist
        // first. lamp(), outskirts() and undergrowth() skip occupied cells, so they run after the
        // buildings. lights() scans finished columns, so it runs last.
        island(p, r);
        ground(p, r);
        palisade(p, r);
        for (int i = 0; i < 4; i++) {
            gatehouse(p, r, gate(i));
        }
        // Towers sit on the palisade diagonals and clear their own 5x5 site, so they must come
        // after palisade() to cut through it. For example, r = 24 gives 24 * 0.707 = 16.97, so the
        // tower is at (17, 17).
        for (int i = 0; i < 4; i++) {
            double a = Math.PI / 4 + Math.PI / 2 * i;
            tower(p, (int) Math.round(Math.cos(a) * r), (int) Math.round(Math.sin(a) * r));
        }
        square(p);
        int houseRing = 21;
        // The pi / 8 offset puts the houses between the axis roads. For example, i = 0 gives 21 *
        // 0.924 = 19.4 and 21 * 0.383 = 8.04, so the house is at (19, 8).
        for (int i = 0; i < 8; i++) {
            double a = Math.PI / 8 + Math.PI / 4 * i;
            house(p, (int) Math.round(Math.cos(a) * houseRing),
                (int) Math.round(Math.sin(a) * houseRing), i);
        }
        int fieldRadius = 29;
        // Fields sit on the diagonals: 29 * 0.707 = 20.5 rounds to 21, so they are at (+-21, +-21)
        // and their signums are never zero.
        for (int i = 0; i < 4; i++) {
            double a = Math.PI / 4 + Math.PI / 2 * i;
            field(p, (int) Math.round(Math.cos(a) * fieldRadius),
                (int) Math.round(Math.sin(a) * fieldRadius), i);
        }
        lampposts(p, r);
        outskirts(p, r);
        underside(p, r);
        debris(p, r);
        undergrowth(p, r);
        lights(p, r);
    }

    /** Herbe, cassée par endroits de plaques choisies selon le bruit. */
    @Override
    BlockState walkAt(ArenaPlan p, int x, int z, double d, int r) {
        // Only the middle band of noise, from 0.12 to 0.78, yields walk (GRASS), which
        // undergrowth() later decorates.
        double n = p.noise(x, z, 5);
        if (n > 0.78) return Blocks.f_50546_.m_49966_();
        if (n < 0.12) return walkAlt;
        return walk;
    }

    // ----------------------------------------------------------------- le sol

    /** Le dallage de la place, puis les routes radiales et l'anneau de voirie. */
    void ground(ArenaPlan p, int r) {
        int ir = islandRadius(r);
        for (int x = -ir - 3; x <= ir + 3; x++) {
            for (int z = -ir - 3; z <= ir + 3; z++) {
                // Columns with nothing at y 99 are off the island and get no surface.
                if (p.empty(x, 99, z)) {
                    continue;
                }
                double d = Math.sqrt(x * x + z * z);
                BlockState state;
                if (d <= PLAZA + 0.5) {
                    state = paving(p, x, z, d);
                } else {
                    // perp is the distance to the nearest axis. A value of 1 or less gives a
                    // 3-wide radial road, and a value of exactly 2 gives a one-block shoulder on
                    // each side.
                    double perp = Math.min(Math.abs(x), Math.abs(z));
                    boolean radial = perp <= 1.01;
                    boolean shoulder = perp <= 2.01 && !radial;
                    double ring = Math.abs(d - RING_ROAD);
                    // Radial roads run to r + 7, out through the gates. The ring road covers d
                    // from 16.5 to 18.5, and only inside the palisade.
                    if ((radial && d <= r + 7) || (ring <= 1.0 && d <= r)) {
                        state = PATH;                 // la chaussée des routes
                    } else if ((shoulder && d <= r + 6) || ring <= 1.6) {
                        // bas-côtés des routes, parfois variés
                        state = p.chance(0.45) ? (p.chance(0.5) ? Blocks.f_49994_.m_49966_()
                            : Blocks.f_50546_.m_49966_()) : walkAt(p, x, z, d, r);
                    } else {
                        state = walkAt(p, x, z, d, r);
                    }
                }
                p.set(x, 100, z, state);
            }
        }
    }

    /** Dallage de la place : bordure, cordon circulaire, pavés choisis selon le bruit. */
    private BlockState paving(ArenaPlan p, int x, int z, double d) {
        // The outer band, from d 10.4 to 11.5, forms the border, so the plaza has an edge about
        // one block wide.
        if (d > PLAZA - 0.6) {
            return Blocks.f_50222_.m_49966_();         // bordure
        }
        if (onRing(d, 4.5, 1.0)) {
            return Blocks.f_50387_.m_49966_();         // cordon circulaire
        }
        // Beyond the border and the cordon, noise above 0.7 gives MOSSY and noise below 0.25 gives
        // another block. The rest is COBBLE, with 8% swapped for a variant.
        double n = p.noise2(x, z, 3);
        if (n > 0.7)  return MOSSY;
        if (n < 0.25) return Blocks.f_50334_.m_49966_();
        return p.chance(0.08) ? Blocks.f_50224_.m_49966_() : COBBLE;
    }

    // ----------------------------------------------------------- la palissade

    /** Mur de pieux en rondins, surmontés d'une barrière, avec quelques contreforts en escalier. */
    void palisade(ArenaPlan p, int r) {
        for (int x = -r - 1; x <= r + 1; x++) {
            for (int z = -r - 1; z <= r + 1; z++) {
                double d = Math.sqrt(x * x + z * z);
                // A ring one block thick, with d in (r - 0.5, r + 0.5].
                if (d <= r - 0.5 || d > r + 0.5) {
                    continue;
                }
                // pas devant les passages
                if (Math.min(Math.abs(x), Math.abs(z)) <= 2) {
                    // This leaves a 5-wide gap (-2..2) on each axis. Gatehouse posts stand at +-3,
                    // just outside the gap, and the walkway covers -2..2.
                    continue;
                }
                // floorMod(..., 3) gives 0, 1 or 2, and dividing by 2 gives 0, 0, 1, so one
                // position in three gets a height of 5. For example, x = 1, z = 0 gives 7 mod 3 =
                // 1, so h = 4.
                int h = 4 + Math.floorMod(x * 7 + z * 13, 3) / 2;   // 4..5
                Block log = p.noise(x, z, 4) > 0.7 ? Blocks.f_50005_ : Blocks.f_50000_;
                for (int y = 101; y <= 100 + h; y++) {
                    p.set(x, y, z, ArenaPlan.axis(log, Direction.Axis.Y));   // pieu debout
                }
                // The fence goes at 101 + h, right on top of the last post block.
                p.set(x, 100 + h + 1, z, FENCE);              // barrière au sommet du pieu
                // environ un pieu sur 9 : un contrefort en escalier côté intérieur
                if (Math.floorMod(x * 31 + z * 17, 9) == 0) {
                    // This steps 1.4 blocks inward along the radius. For example, (x, z) = (20, 0)
                    // gives (19, 0), which is inside the wall. d is never 0 here because of the
                    // ring test above.
                    int bx = (int) Math.round(x - (x / d) * 1.4);
                    int bz = (int) Math.round(z - (z / d) * 1.4);
                    Direction out = ArenaPlan.facing(x, z);
                    p.soft(bx, 101, bz, ArenaPlan.stairs(Blocks.f_50269_, out, false));
                }
            }
        }
    }

    // ----------------------------------------------------- les portes fortifiées

    /** Porche à montants de rondins, passerelle couverte au-dessus du passage, lanterne pendue. */
    void gatehouse(ArenaPlan p, int r, Direction out) {
        Direction side = out.m_122427_();
        int ox = out.m_122429_(), oz = out.m_122431_();
        int sx = side.m_122429_(), sz = side.m_122431_();
        // Posts stand upright. The walkway beams lie along the side axis, across the road.
        BlockState postLog = ArenaPlan.axis(Blocks.f_50004_, Direction.Axis.Y);
        BlockState beam    = ArenaPlan.axis(Blocks.f_50004_, side.m_122434_());   // poutre en travers de la voie
        for (int s = -1; s <= 1; s += 2) {
            // montants de part et d'autre du passage, à travers la palissade
            for (int k = -1; k <= 1; k++) {
                // k = -1..1 spans the palisade ring width, so each post column is three blocks
                // deep where it crosses the wall.
                int x = ox * (r + k) + sx * 3 * s;
                int z = oz * (r + k) + sz * 3 * s;
                for (int y = 101; y <= 107; y++) {
                    p.set(x, y, z, postLog);
                }
            }
            // sommet du montant, là où se trouve le brasero
            int bx = ox * r + sx * 3 * s, bz = oz * r + sz * 3 * s;
            // This is the block braziers() reports. The post loop stops at 107 so that this block
            // sits directly on top.
            p.set(bx, 108, bz, Blocks.f_50683_.m_49966_().m_61124_(BlockStateProperties.f_61443_, false));
            // marches intérieure / extérieure
            p.set(bx - ox, 108, bz - oz, ArenaPlan.stairs(Blocks.f_50373_, out, false));
            // One stair on each side of the brazier, facing opposite ways, on the inner and outer
            // faces of the wall.
            p.set(bx + ox, 108, bz + oz, ArenaPlan.stairs(Blocks.f_50373_, out.m_122424_(), false));
            // décor accroché aux montants, côté cour et côté voie
            p.set(ox * (r - 2) + sx * 3 * s, 105, oz * (r - 2) + sz * 3 * s,
                ArenaPlan.facingState(Blocks.f_50388_, out.m_122424_()));   // tourné vers la cour
            p.set(ox * (r + 2) + sx * 3 * s, 104, oz * (r + 2) + sz * 3 * s,
                ArenaPlan.facingState(Blocks.f_50082_, out));               // tourné vers la voie
        }
        // passerelle au-dessus du passage
        for (int t = -2; t <= 2; t++) {
            int x = ox * r + sx * t, z = oz * r + sz * t;
            // Two beams, at 106 and 107, span the gap from t = -2 to 2. This leaves the passage
            // 101..105 open below them.
            p.set(x, 106, z, beam);
            p.set(x, 107, z, beam);
            // les marches qui encadrent la passerelle
            p.set(x - ox, 107, z - oz, ArenaPlan.stairs(Blocks.f_50373_, out, true));
            // Upside-down stairs at 107 and normal stairs at 108 frame the walkway on both faces
            // of the wall.
            p.set(x + ox, 107, z + oz, ArenaPlan.stairs(Blocks.f_50373_, out.m_122424_(), true));
            p.set(x - ox, 108, z - oz, ArenaPlan.stairs(Blocks.f_50269_, out, false));
            p.set(x + ox, 108, z + oz, ArenaPlan.stairs(Blocks.f_50269_, out.m_122424_(), false));
            // le plancher de la passerelle
            p.set(x, 108, z, ArenaPlan.slab(Blocks.f_50399_, false));
        }
        // une lanterne pend au milieu de la passerelle
        p.set(ox * r, 105, oz * r, ArenaPlan.hanging(Blocks.f_50681_));
        // de part et d'autre du passage, sous la passerelle
        p.set(ox * r + sx * 2, 105, oz * r + sz * 2, Blocks.f_50184_.m_49966_());
        // These sit at +-2, inside the 5-wide gap, directly under the ends of the beams.
        p.set(ox * r - sx * 2, 105, oz * r - sz * 2, Blocks.f_50184_.m_49966_());
    }

    // ------------------------------------------------------------- les tours

    /** Tour carrée à échelle centrale, terrasse crénelée de 5x5 et toit en pyramide. */
    void tower(ArenaPlan p, int tx, int tz) {
        // The tower opens toward the arena centre. The door cell and the ladder both use this
        // direction.
        Direction open = ArenaPlan.facing(-tx, -tz);   // la tour regarde vers le centre
        BlockState corner = ArenaPlan.axis(Blocks.f_50000_, Direction.Axis.Y);
        BlockState planks = Blocks.f_50741_.m_49966_();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int y = 101; y <= 107; y++) {
                    // The site is cleared up to 107 so that palisade pikes or ground decor left
                    // inside the 5x5 do not remain.
                    p.clear(tx + dx, y, tz + dz);           // dégage le site avant d'élever
                }
            }
        }
        // cage 3x3, piliers aux coins
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                boolean isCorner = Math.abs(dx) == 1 && Math.abs(dz) == 1;
                for (int y = 101; y <= 107; y++) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    if (isCorner) {
                        p.set(tx + dx, y, tz + dz, corner);
                    } else if (dx == open.m_122429_() && dz == open.m_122431_() && y <= 102) {
                        p.clear(tx + dx, y, tz + dz);     // porte dégagée dans le mur
                    } else {
                        p.set(tx + dx, y, tz + dz, y == 104 ? Blocks.f_50045_.m_49966_() : planks);
                    }
                }
            }
        }
        for (int y = 101; y <= 108; y++) {
            // The ladder fills the empty centre column up to 108, the terrace height.
            p.set(tx, y, tz, ArenaPlan.facingState(Blocks.f_50155_, open));
        }
        // terrasse crénelée de 5x5
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // The centre is skipped so that the ladder at 108 is not overwritten, which keeps
                // the access hole.
                if (dx != 0 || dz != 0) p.set(tx + dx, 108, tz + dz, planks);
                boolean rim = Math.max(Math.abs(dx), Math.abs(dz)) == 2;
                boolean post = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                if (post) {
                    for (int y = 109; y <= 111; y++) {
                        // Corner posts rise from 109 to 111, which is right under the roof layer
                        // at 112.
                        p.set(tx + dx, y, tz + dz, corner);
                    }
                } else if (rim) {
                    p.set(tx + dx, 109, tz + dz, FENCE);      // garde-corps entre les piliers
                }
            }
        }
        // une marche renversée sous la terrasse au milieu de chaque face
        for (Direction d : Direction.Plane.HORIZONTAL) {
            p.set(tx + d.m_122429_() * 2, 107, tz + d.m_122431_() * 2,
                ArenaPlan.stairs(Blocks.f_50269_, d.m_122424_(), true));
        }
        // toit en pyramide de marches
        for (int k = 0; k <= 3; k++) {
            // ring runs 3, 2, 1, 0 for y 112..115. The first ring extends one block past the 5x5
            // terrace as eaves, and the apex at 115 is a single block.
            int ring = 3 - k;
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) == ring && ring > 0) {
                        p.set(tx + dx, 112 + k, tz + dz,
                            ArenaPlan.stairs(Blocks.f_50373_, ArenaPlan.facing(-dx, -dz), false));
                    } else {
                        p.set(tx + dx, 112 + k, tz + dz, Blocks.f_50745_.m_49966_());
                    }
                }
            }
        }
        // sommet : barrière surmontée d'une lanterne
        p.set(tx, 116, tz, FENCE);
        // This sits on the fence at 116 above the apex, so the lantern is at 117, the highest
        // point lights() normally sees on a tower.
        p.set(tx, 117, tz, LANTERN);
        // une lanterne pendue sous le toit
        p.set(tx, 111, tz, ArenaPlan.hanging(Blocks.f_50681_));
        // This is two cells out on the door side, at 106, just below the terrace stair on that
        // face.
        p.set(tx + open.m_122429_() * 2, 106, tz + open.m_122431_() * 2, Blocks.f_50184_.m_49966_());
    }

    // ----------------------------------------------------- la place du marché

    /** Place avec podium, puits, étals sous toiles et décor sur l'anneau du dallage. */
    void square(ArenaPlan p) {
        podium(p);
        // (6, -6) is the spot the stall loop below would use in the x > 0, z < 0 quarter.
        well(p, 6, -6);
        // étals sur la diagonale, sauf dans le quart du puits
        int stall = 0;
        for (int i = 0; i < 4; i++) {
            double a = Math.PI / 4 + Math.PI / 2 * i;
            // 8 * 0.707 = 5.66 rounds to 6, so the candidates are (+-6, +-6). The one at (6, -6)
            // collides with the well.
            int x = (int) Math.round(Math.cos(a) * 8);
            int z = (int) Math.round(Math.sin(a) * 8);
            if (x > 0 && z < 0) {
                continue;     // la place du puits
            }
            // stall is only incremented for stalls actually built, so the three stalls get indices
            // 0, 1 and 2.
            stall(p, x, z, stall++);
        }
        // huit éléments de décor sur l'anneau du dallage, en alternance
        for (int i = 0; i < 8; i++) {
            double a = Math.PI / 8 + Math.PI / 4 * i;
            // The radius is 9.5, between the cordon at 4.5 and the border that starts at 10.4.
            // Even i gets a stair, odd i gets a lit block.
            int x = (int) Math.round(Math.cos(a) * (PLAZA - 1.5));
            int z = (int) Math.round(Math.sin(a) * (PLAZA - 1.5));
            if (i % 2 == 0) {
                p.soft(x, 101, z, ArenaPlan.stairs(Blocks.f_50269_, ArenaPlan.facing(x, z), false));
            } else {
                p.soft(x, 101, z, Blocks.f_152471_.m_49966_().m_61124_(BlockStateProperties.f_61447_, true));
            }
        }
    }

    /** Podium de 5x5 de la place : piliers aux coins, marches sur les bords, dalle au centre. */
    void podium(ArenaPlan p) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                boolean edgeX = Math.abs(x) == 2;
                boolean edgeZ = Math.abs(z) == 2;
                BlockState state;
                if (edgeX && edgeZ) {
                    state = Blocks.f_50225_.m_49966_();                   // coins
                } else if (edgeX || edgeZ) {
                    // Edge stairs face the podium centre, because facing(-x, -z) is used.
                    state = ArenaPlan.stairs(Blocks.f_50194_, ArenaPlan.facing(-x, -z), false);
                } else if (x == 0 && z == 0) {
                    // The centre block is at 101, right under NEXUS at y 102.
                    state = Blocks.f_152490_.m_49966_();                  // centre
                } else {
                    state = Blocks.f_50735_.m_49966_();
                }
                p.set(x, 101, z, state);
            }
        }
        // un bloc sur chacun des quatre coins du podium
        for (int s = -1; s <= 1; s += 2) {
            p.set(2 * s, 102, -2, Blocks.f_152492_.m_49966_());
            p.set(2 * s, 102, 2, Blocks.f_152492_.m_49966_());
        }
    }

    /** Puits de la place : margelle de pavés, eau, poteaux d'angle, toit et lanterne pendue. */
    void well(ArenaPlan p, int cx, int cz) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean rim = Math.max(Math.abs(dx), Math.abs(dz)) == 2;
                if (rim) {
                    p.set(cx + dx, 101, cz + dz, p.chance(0.35) ? MOSSY : COBBLE);
                } else {
                    // The inner 3x3 holds water at ground+1, with its floor replaced at 100,
                    // overwriting the paving.
                    p.set(cx + dx, 101, cz + dz, Blocks.f_49990_.m_49966_());       // l'eau
                    p.set(cx + dx, 100, cz + dz, Blocks.f_50223_.m_49966_());       // le fond du puits
                }
                boolean post = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                if (post) {
                    // Only the four corners get fence posts, from 102 to 104, carrying the roof
                    // layer at 105.
                    for (int y = 102; y <= 104; y++) {
                        p.set(cx + dx, y, cz + dz, FENCE);
                    }
                }
                // toit posé sur les poteaux
                BlockState roof = rim
                    ? ArenaPlan.stairs(Blocks.f_50157_, ArenaPlan.facing(-dx, -dz), false)
                    : COBBLE;
                p.set(cx + dx, 105, cz + dz, roof);
            }
        }
        p.set(cx, 106, cz, ArenaPlan.slab(Blocks.f_50409_, false));
        // sous le toit, au centre, au-dessus de la lanterne
        p.set(cx, 104, cz, Blocks.f_50184_.m_49966_());
        // The lantern hangs at 103, under the block at 104.
        p.set(cx, 103, cz, ArenaPlan.hanging(Blocks.f_50681_));
    }

    /** Étal sous toile à bandes : poteaux, comptoir en dalles avec marchandises, réserve à l'arrière. */
    void stall(ArenaPlan p, int cx, int cz, int index) {
        Direction out = ArenaPlan.facing(cx, cz);     // tourné vers l'extérieur de la place
        Direction right = out.m_122427_();
        Block[] colours = AWNINGS[index % AWNINGS.length];
        Block[] goods = {Blocks.f_50133_, Blocks.f_50186_, Blocks.f_50335_};
        // u runs across the front (-2..2) and v runs outward (-1..2). Posts sit at u = +-2 on rows
        // 0 and 2.
        for (int u = -2; u <= 2; u++) {
            for (int v = -1; v <= 2; v++) {
                int x = cx + right.m_122429_() * u + out.m_122429_() * v;
                int z = cz + right.m_122431_() * u + out.m_122431_() * v;
                boolean post = Math.abs(u) == 2 && (v == 0 || v == 2);
                if (post) {
                    for (int y = 101; y <= 103; y++) {
                        p.set(x, y, z, Blocks.f_50005_.m_49966_());
                    }
                }
                // floorMod keeps negative u on the same alternation: u = -1 gives 1 and u = -2
                // gives 0.
                p.set(x, 104, z, colours[Math.floorMod(u, 2)].m_49966_());     // toile à bandes
                if (v == -1) {
                    // bordure pendante de la toile, selon la couleur de la bande
                    p.set(x, 103, z, (u % 2 == 0 ? colours[0] : colours[1]) == Blocks.f_50041_
                        ? Blocks.f_50336_.m_49966_() : FENCE);
                }
                if (v == 0 && Math.abs(u) <= 1) {
                    // le comptoir et son étalage
                    p.set(x, 101, z, ArenaPlan.slab(Blocks.f_50399_, true));
                    // The middle of the counter gets a pot. The two sides get one of the three
                    // goods blocks.
                    p.set(x, 102, z, u == 0 ? p.pick(POTS).m_49966_() : p.pick(goods).m_49966_());
                }
                if (v == 2 && Math.abs(u) <= 1) {
                    // l'arrière : la réserve
                    p.set(x, 101, z, u == 0 ? Blocks.f_50715_.m_49966_()
                        : ArenaPlan.axis(Blocks.f_50335_, Direction.Axis.Y));
                    if (u != 0 && p.chance(0.6)) {
                        p.set(x, 102, z, ArenaPlan.axis(Blocks.f_50335_, right.m_122434_()));
                    }
                }
            }
        }
        // la lanterne de l'étal, pendue sous la toile
        p.set(cx + out.m_122429_(), 103, cz + out.m_122431_(), ArenaPlan.hanging(Blocks.f_50681_));
    }

    // ----------------------------------------------------------------- maisons

    /**
     * Maison en colombages à un ou deux étages. Les maisons d'indice pair ont deux
     * étages, un plancher intermédiaire, une échelle, une chambre à l'étage et une
     * cheminée ; les autres ont un lit au rez-de-chaussée. Toit à deux pans, fleurs
     * le long des murs latéraux.
     */
    void house(ArenaPlan p, int hx, int hz, int index) {
        Direction out = ArenaPlan.facing(hx, hz);
        Direction right = out.m_122427_();
        Look look = LOOKS[index % LOOKS.length];
        // hw is 4 for indices 1, 4 and 7, and 3 otherwise. Even indices are 9 deep with two
        // floors. For example, index 0 gives hw 3, depth 9 and top 108.
        int hw = index % 3 == 1 ? 4 : 3;              // demi-largeur : 3 ou 4
        int depth = index % 2 == 0 ? 9 : 7;
        int floors = index % 2 == 0 ? 2 : 1;
        // 4 blocks per floor. Tie beams fall where (y - 101) % 4 == 3, so at y 104 and 108.
        int top = 100 + 4 * floors;                   // dessous du toit
        House h = new House(p, hx, hz, out, right);

        BlockState frameY = ArenaPlan.axis(look.frame, Direction.Axis.Y);
        BlockState beamU = ArenaPlan.axis(look.frame, right.m_122434_());
        BlockState beamV = ArenaPlan.axis(look.frame, out.m_122434_());
        BlockState glass = Blocks.f_50185_.m_49966_();

        // murs de chaque étage : ossature de piliers et de lisses, remplissage, fenêtres
        for (int u = -hw; u <= hw; u++) {
            for (int v = 0; v < depth; v++) {
                h.set(u, 100, v, look.floor);
                boolean sideWall = Math.abs(u) == hw;
                boolean endWall = v == 0 || v == depth - 1;
                if (!sideWall && !endWall) {
                    if (floors == 2) {
                        // The upper floor at 104 shares its height with the tie beams, so the wall
                        // ring and the floor form one layer.
                        h.set(u, 104, v, look.floor);   // le plancher de l'étage
                    }
                    continue;
                }
                boolean corner = sideWall && endWall;
                for (int y = 101; y <= top; y++) {
                    boolean tie = (y - 100 - 1) % 4 == 3;     // lisse à chaque étage
                    BlockState state;
                    if (corner) {
                        state = frameY;
                    } else if (tie) {
                        state = sideWall ? beamV : beamU;
                    } else if (y == 101) {
                        state = p.chance(0.3) ? MOSSY : COBBLE;
                    } else if (sideWall
                        ? v % 3 == 0
                        : (Math.abs(u) == 1 && v == 0) || (u == 0 && v == depth - 1)) {
                        state = frameY;
                    } else if ((y - 100 - 1) % 4 >= 1 && (sideWall ? v % 3 == 1 : Math.abs(u) == 2)) {
                        state = glass;
                    } else {
                        state = look.infill;
                    }
                    h.set(u, y, v, state);
                }
            }
        }

        // la porte, sous un linteau d'escalier à l'envers, flanquée de lanternes
        h.clear(0, 101, 0);
        h.clear(0, 102, 0);
        h.set(0, 103, 0, ArenaPlan.stairs(look.roof, out, true));
        for (int u = -1; u <= 1; u++) {
            h.set(u, 103, -1, ArenaPlan.slab(look.roofSlab, true));
        }
        // These hang at 102 under the slab canopy at 103, one cell in front of the facade.
        h.set(-1, 102, -1, ArenaPlan.hanging(Blocks.f_50681_));
        h.set(1, 102, -1, ArenaPlan.hanging(Blocks.f_50681_));
        // le chemin devant la porte
        for (int v = -1; v >= -3; v--) {
            h.set(0, 100, v, PATH);
        }

        // toit : pans d'escaliers, pignons, débord devant et derrière
        for (int k = 0; k <= hw; k++) {
            // At k = 0, u = hw + 1, one block outside the side walls, forming the eaves. At k =
            // hw, u = 1, so the two slopes meet either side of the ridge beam at u = 0.
            int u = hw + 1 - k;
            // v from -1 to depth overhangs the front and back walls by one block.
            for (int v = -1; v <= depth; v++) {
                h.set(-u, top + k, v, ArenaPlan.stairs(look.roof, right, false));
                h.set(u, top + k, v, ArenaPlan.stairs(look.roof, right.m_122424_(), false));
            }
            if (k >= 1) {
                for (int w = -u + 1; w <= u - 1; w++) {
                    // une fenêtre au milieu de chaque pignon
                    BlockState gable = (w == 0 && k == 2) ? glass : look.planks;
                    h.set(w, top + k, 0, gable);
                    h.set(w, top + k, depth - 1, gable);
                }
            }
            h.set(-u, top + k - 1, -1, k == 0
                ? ArenaPlan.stairs(look.roof, right.m_122424_(), true) : h.get(-u, top + k - 1, -1));
        }
        for (int v = -1; v <= depth; v++) {
            // The ridge beam is at top + hw, with a slab above it. For example, hw 3 and top 108
            // give the beam at 111 and the slab at 112.
            h.set(0, top + hw, v, beamV);
            h.set(0, top + hw + 1, v, ArenaPlan.slab(look.roofSlab, false));
        }

        // cheminée contre le mur arrière
        if (index % 2 == 0) {
            // This stands at v = depth, just behind the back wall, and rises 2 blocks above the
            // ridge beam. The part above top + hw uses a different block, and a cap sits at top +
            // hw + 3.
            int cu = hw - 1;
            for (int y = 101; y <= top + hw + 2; y++) {
                h.set(cu, y, depth, y > top + hw ? Blocks.f_50076_.m_49966_() : COBBLE);
            }
            h.set(cu, top + hw + 3, depth, Blocks.f_50683_.m_49966_());
        }

        int iy = 101;
        Block carpet = CARPETS[index % CARPETS.length];
        for (int u = -1; u <= 1; u++) {
            for (int v = 1; v <= 2; v++) {
                h.set(u, iy, v, carpet.m_49966_());
            }
        }
        Block[] stations = {Blocks.f_50624_, Blocks.f_50622_, Blocks.f_50621_, Blocks.f_50625_,
            Blocks.f_50617_, Blocks.f_50679_, Blocks.f_50623_, Blocks.f_152476_};
        // The list has eight entries, matching the eight house indices, so each house gets a
        // different station.
        Block station = stations[index % stations.length];
        BlockState stationState = ArenaPlan.facingState(station, out.m_122424_());
        if (station == Blocks.f_50623_) {
            stationState = stationState.m_61124_(BlockStateProperties.f_61376_, AttachFace.FLOOR);
        } else if (station == Blocks.f_152476_) {
            stationState = stationState.m_61124_(BlockStateProperties.f_61418_, 3);
        }
        // poste de travail au fond (décalé d'un cran si l'échelle occupe le coin)
        int back = depth - 2;
        // In two-floor houses the ladder takes (hw - 1, back), so the station moves one cell
        // toward the front.
        h.set(hw - 1, iy, floors == 2 ? back - 1 : back, stationState);
        h.set(hw - 1, iy, 1, Blocks.f_50091_.m_49966_());
        h.set(-hw + 1, iy, 1, Blocks.f_50078_.m_49966_());
        h.set(-hw + 1, iy + 1, 1, p.pick(POTS).m_49966_());
        // table et ses deux chaises
        int tv = depth / 2 + 1;
        h.set(0, iy, tv, Blocks.f_50479_.m_49966_());
        h.set(0, iy + 1, tv, Blocks.f_50168_.m_49966_());
        h.set(-1, iy, tv, ArenaPlan.stairs(Blocks.f_50269_, right.m_122424_(), false));
        h.set(1, iy, tv, ArenaPlan.stairs(Blocks.f_50269_, right, false));

        if (floors == 1) {
            // le lit au fond du rez-de-chaussée
            fakeBed(h, -hw + 1, iy, back, carpet);
            p.chainLantern(h.x(0, depth / 2), top + hw - 1, h.z(0, depth / 2), hw - 1,
                ArenaPlan.hanging(Blocks.f_50681_));
        } else {
            // échelle vers l'étage
            for (int y = iy; y <= 104; y++) {
                // This runs up to 104, so it replaces the upper-floor block at that cell and
                // leaves the opening to the upper storey.
                h.set(hw - 1, y, back, ArenaPlan.facingState(Blocks.f_50155_, out.m_122424_()));
            }
            // lanterne sous le plancher de l'étage
            h.set(0, 103, depth / 2, ArenaPlan.hanging(Blocks.f_50681_));
            int uy = 105;
            // With depth 9 and back 7, the two beds take v 7..6 and v 4..3 and do not overlap.
            fakeBed(h, -hw + 1, uy, back, carpet);
            fakeBed(h, -hw + 1, uy, back - 3, carpet);
            h.set(hw - 1, uy, 1, Blocks.f_50078_.m_49966_());
            h.set(hw - 1, uy, 2, Blocks.f_50078_.m_49966_());
            h.set(hw - 1, uy + 1, 1, p.pick(POTS).m_49966_());
            for (int u = -1; u <= 1; u++) {
                h.set(u, uy, depth / 2, carpet.m_49966_());
            }
            p.chainLantern(h.x(0, depth / 2), top + hw - 1, h.z(0, depth / 2),
                Math.max(1, hw - 2), ArenaPlan.hanging(Blocks.f_50681_));
        }

        // des fleurs le long des deux murs latéraux
        for (int v = 1; v < depth - 1; v++) {
            for (int s = -1; s <= 1; s += 2) {
                if (p.chance(0.55)) {
                    // hw + 1 puts the flowers just outside the side walls, under the eaves.
                    int u = s * (hw + 1);
                    if (p.chance(0.35)) {
                        Block tall = p.pick(TALL_FLOWERS);
                        // Both halves are placed together, lower at 101 and upper at 102.
                        h.soft(u, 101, v, tall.m_49966_().m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER));
                        h.soft(u, 102, v, tall.m_49966_().m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER));
                    } else {
                        h.soft(u, 101, v, p.pick(FLOWERS).m_49966_());
                    }
                }
            }
        }

        // des rondins couchés le long d'un mur latéral
        for (int v = 2; v <= 4; v++) {
            // The clamp keeps the logs beside the wall. Depth 7 maps v + 2 = 4, 5, 6 to 4, 5, 5,
            // so only two cells get a log.
            h.soft(-hw - 1, 101, v + 2 > depth - 2 ? (depth - 2) : v + 2, ArenaPlan.axis(Blocks.f_49999_, out.m_122434_()));
        }
    }

    /** Faux lit : deux dalles pour le corps, un oreiller et une couverture par-dessus. */
    private static void fakeBed(House h, int u, int y, int v, Block cover) {
        // The bed uses cells v and v - 1, so callers must leave both free.
        h.set(u, y, v, ArenaPlan.slab(Blocks.f_50399_, false));
        h.set(u, y, v - 1, ArenaPlan.slab(Blocks.f_50399_, false));
        h.set(u, y + 1, v, Blocks.f_50336_.m_49966_());
        h.set(u, y + 1, v - 1, cover.m_49966_());
    }

    /** Coordonnées locales d'une maison : u le long de la façade, v en profondeur depuis la façade. */
    private record House(ArenaPlan p, int hx, int hz, Direction out, Direction right) {
        /**
         * u is measured along right and v along out from (hx, hz). v = 0 is the facade, and
         * negative v is in front of it.
         */
        int x(int u, int v) { return hx + right.m_122429_() * u + out.m_122429_() * v; }
        int z(int u, int v) { return hz + right.m_122431_() * u + out.m_122431_() * v; }
        void set(int u, int y, int v, BlockState s) { p.set(x(u, v), y, z(u, v), s); }
        void soft(int u, int y, int v, BlockState s) { p.soft(x(u, v), y, z(u, v), s); }
        void clear(int u, int y, int v) { p.clear(x(u, v), y, z(u, v)); }
        BlockState get(int u, int y, int v) { return p.get(x(u, v), y, z(u, v)); }
    }

    // -------------------------------------------------------------- les champs

    /** Champ clôturé de 7x7 avec rigole d'irrigation, épouvantail et réserve à l'extérieur. */
    void field(ArenaPlan p, int cx, int cz, int index) {
        Block[] crops = {Blocks.f_50092_, Blocks.f_50249_, Blocks.f_50250_, Blocks.f_50444_};
        Block crop = crops[index % crops.length];
        int half = 3;                                 // champ 7x7
        // Even-index fields run the channel along x. Odd-index fields run it along z.
        boolean alongX = index % 2 == 0;     // sens de la rigole

        for (int dx = -half - 1; dx <= half + 1; dx++) {
            for (int dz = -half - 1; dz <= half + 1; dz++) {
                int x = cx + dx, z = cz + dz;
                boolean rim = Math.max(Math.abs(dx), Math.abs(dz)) == half + 1;
                if (rim) {
                    // l'entrée, côté centre, dans l'axe de la rigole
                    boolean entrance = (alongX ? dz : dx) == 0
                        && (alongX ? dx : dz) == -(half + 1) * Integer.signum(alongX ? cx : cz);
                    if (entrance) {
                        continue;
                    }
                    p.set(x, 101, z, Blocks.f_50132_.m_49966_());     // clôture
                    continue;
                }
                boolean channel = (alongX ? dz : dx) == 0;
                if (channel) {
                    p.set(x, 100, z, Blocks.f_49990_.m_49966_());     // rigole
                } else {
                    // The farmland is set with property f_61423_ = 7.
                    p.set(x, 100, z, Blocks.f_50093_.m_49966_().m_61124_(BlockStateProperties.f_61423_, 7));
                    // cultures presque toutes à maturité
                    BlockState grown = (crop == Blocks.f_50444_
                        ? crop.m_49966_().m_61124_(BlockStateProperties.f_61407_, 3)
                        : crop.m_49966_().m_61124_(BlockStateProperties.f_61409_,
                            p.chance(0.8) ? 7 : p.between(4, 6)));
                    p.set(x, 101, z, grown);
                }
            }
        }
        // l'épouvantail, tourné vers le centre
        int sx = alongX ? cx - half + 1 : cx + 1;
        // This is one cell off the channel line (dz or dx = 1) and inside the field, so it
        // replaces a crop.
        int sz = alongX ? cz + 1 : cz - half + 1;
        p.set(sx, 100, sz, Blocks.f_50093_.m_49966_().m_61124_(BlockStateProperties.f_61423_, 7));
        p.set(sx, 101, sz, FENCE);
        p.set(sx, 102, sz, ArenaPlan.axis(Blocks.f_50335_, Direction.Axis.Y));
        p.set(sx, 103, sz, ArenaPlan.facingState(Blocks.f_50143_, ArenaPlan.facing(-cx, -cz)));

        // la réserve, à l'extérieur de la clôture
        int ox = cx + (half + 2) * Integer.signum(cx);
        // ox = cx + 5 * signum(cx) is one block beyond the fence at distance 4, on the side away
        // from the centre.
        int oz = cz - half;
        p.soft(ox, 101, oz, ArenaPlan.axis(Blocks.f_50335_, Direction.Axis.Y));
        p.soft(ox, 101, oz + 1, Blocks.f_50715_.m_49966_().m_61124_(BlockStateProperties.f_61419_, 8));
        p.soft(ox, 102, oz, ArenaPlan.axis(Blocks.f_50335_, Direction.Axis.X));
    }

    // ----------------------------------------------------- éclairage du village

    /**
     * Lampadaires le long des quatre routes radiales, en alternance d'un côté et de
     * l'autre, puis huit lampadaires sur un cercle de rayon 15.
     */
    void lampposts(ArenaPlan p, int r) {
        for (int i = 0; i < 4; i++) {
            Direction out = gate(i);
            Direction side = out.m_122427_();
            // d runs from 14 to r - 4 in steps of 6. The side flips with d / 6: d 14 gives +1, 20
            // gives -1, 26 gives +1. An offset of 3 keeps the lamps off the road and its shoulder.
            for (int d = 14; d <= r - 4; d += 6) {
                int s = (d / 6) % 2 == 0 ? 1 : -1;
                lamp(p, out.m_122429_() * d + side.m_122429_() * 3 * s,
                    out.m_122431_() * d + side.m_122431_() * 3 * s);
            }
        }
        for (int i = 0; i < 8; i++) {
            double a = Math.PI / 8 + Math.PI / 4 * i;
            // Radius 15 sits between the plaza and the ring road at 16.5..18.5. The pi / 8 offset
            // keeps the lamps off the axes: i = 0 gives (14, 6).
            lamp(p, (int) Math.round(Math.cos(a) * 15), (int) Math.round(Math.sin(a) * 15));
        }
    }

    private void lamp(ArenaPlan p, int x, int z) {
        // Lamps run after the buildings, so this check stops them from cutting into houses, fields
        // or towers.
        if (!p.empty(x, 101, z)) {
            return;     // jamais sur un emplacement déjà occupé
        }
        p.set(x, 101, z, Blocks.f_50609_.m_49966_());     // socle
        p.set(x, 102, z, FENCE);
        p.set(x, 103, z, FENCE);
        p.set(x, 104, z, LANTERN);
    }

    // ---------------------------------------------------------------- périphérie

    /** Arbres, tas de pierres, bottes et buissons hors palissade, à l'écart des routes. */
    @Override
    void outskirts(ArenaPlan p, int r) {
        int ir = islandRadius(r);
        // décor dispersé entre la palissade et le bord de l'île
        for (int i = 0; i < 90; i++) {
            double a = p.random.nextDouble() * Math.PI * 2;
            // d ranges from r + 2.5 to about ir - 1.5. Only columns with ground at 100 and free
            // space at 101 are used, so fewer than 90 items appear.
            double d = r + 2.5 + p.random.nextDouble() * (ir - r - 4);
            int x = (int) Math.round(Math.cos(a) * d);
            int z = (int) Math.round(Math.sin(a) * d);
            // jamais sur les routes, ni dans le vide, ni sur un emplacement occupé
            if (Math.min(Math.abs(x), Math.abs(z)) <= 6 || p.empty(x, 100, z) || !p.empty(x, 101, z)) {
                continue;
            }
            double roll = p.random.nextDouble();
            // The split is 35% trees, 20% stone piles, 15% bales and 30% single bushes.
            if (roll < 0.35) {
                tree(p, x, 101, z, p.between(4, 6), p.chance(0.3) ? Blocks.f_50001_ : Blocks.f_49999_,
                    p.chance(0.3) ? Blocks.f_50052_ : Blocks.f_50050_, p.between(2, 3));
            } else if (roll < 0.55) {
                // un petit tas de pierres
                p.set(x, 101, z, p.chance(0.5) ? MOSSY : Blocks.f_50334_.m_49966_());
                if (p.chance(0.5)) p.soft(x + 1, 101, z, COBBLE);
            } else if (roll < 0.7) {
                // des bottes empilées
                p.set(x, 101, z, ArenaPlan.axis(Blocks.f_50335_, Direction.Axis.Y));
                p.soft(x + 1, 101, z, ArenaPlan.axis(Blocks.f_50335_, Direction.Axis.X));
                p.soft(x, 102, z, ArenaPlan.axis(Blocks.f_50335_, Direction.Axis.Z));
            } else {
                p.set(x, 101, z, ArenaPlan.persistent(p.chance(0.5) ? Blocks.f_152470_ : Blocks.f_50050_));
            }
        }
        // quatre grands arbres, un par quadrant, à l'écart des routes
        int ring = 34;
        for (int i = 0; i < 4; i++) {
            // The 0.36 rad offset moves each tree away from the diagonal and its field. For
            // example, i = 0 gives a = 1.145, which puts the tree at (14, 31).
            double a = Math.PI / 2 * i + Math.PI / 4 + 0.36;
            int x = (int) Math.round(Math.cos(a) * ring);
            int z = (int) Math.round(Math.sin(a) * ring);
            if (p.empty(x, 101, z)) {
                tree(p, x, 101, z, 5, Blocks.f_49999_, Blocks.f_50050_, 2);
            }
        }
    }

    /** Arbre : tronc droit et couronne de feuilles ellipsoïdale, irrégulière selon le bruit. */
    void tree(ArenaPlan p, int x, int y, int z, int height, Block log, Block leaves, int crown) {
        for (int i = 0; i < height; i++) {
            p.set(x, y + i, z, ArenaPlan.axis(log, Direction.Axis.Y));
        }
        BlockState leaf = ArenaPlan.persistent(leaves);
        // The crown centre, top - 1, is the last log, so leaves span from top - 3 to top + 1
        // around it.
        int top = y + height;
        for (int dx = -crown; dx <= crown; dx++) {
            for (int dz = -crown; dz <= crown; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    // This is an ellipsoid test: radius crown across and sqrt(5) vertically. The
                    // noise term moves the threshold by (noise - 0.5) * 0.6. For example, crown 2,
                    // dx 2, dz 0, dy 0 gives e = 1.0, which is kept only when noise is at least
                    // 0.5.
                    double e = (dx * dx + dz * dz) / (crown * (double) crown) + (dy * dy) / 5.0;
                    if (e <= 1.0 + (p.noise(x + dx + dy * 7, z + dz - dy * 5, 2) - 0.5) * 0.6) {
                        // Leaves go in with soft(), after the trunk.
                        p.soft(x + dx, top + dy - 1, z + dz, leaf);
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------ la sous-face

    @Override
    void hangUnder(ArenaPlan p, int x, int top, int z, double edge) {
        // The outcomes are 35% one block, 32.5% spike and 32.5% dripstone.
        if (p.chance(0.35)) {
            p.set(x, top, z, Blocks.f_152548_.m_49966_());
        } else if (p.chance(0.5)) {
            p.spike(x, top, z, p.between(3, 8), Blocks.f_50493_.m_49966_(), Blocks.f_50069_.m_49966_());
        } else {
            p.dripstone(x, top, z, p.between(1, 4));
        }
    }

    // ------------------------------------------------------- les îlots volants

    /** Surface herbeuse des îlots, coiffés d'un petit arbre ou d'une botte. */
    @Override
    BlockState debrisSkin() {
        return GRASS;
    }

    @Override
    void debrisTop(ArenaPlan p, int x, int y, int z, int size) {
        // Islands of size 3 or more get a tree 70% of the time, and a bale half of the remaining
        // times. Smaller islands get a bale half the time.
        if (size >= 3 && p.chance(0.7)) {
            // un petit arbre sur les îlots assez grands
            tree(p, x, y, z, p.between(3, 5), Blocks.f_49999_, Blocks.f_50050_, 2);
        } else if (p.chance(0.5)) {
            p.set(x, y, z, ArenaPlan.axis(Blocks.f_50335_, Direction.Axis.Y));   // une botte
        }
    }

    // ------------------------------------------------------ la végétation

    /**
     * Végétation sur l'herbe libre : herbe courte, fleurs éparses et, plus rarement,
     * une plante haute sur deux blocs.
     */
    void undergrowth(ArenaPlan p, int r) {
        int ir = islandRadius(r);
        BlockState shortGrass = Blocks.f_50034_.m_49966_();
        for (int x = -ir - 3; x <= ir + 3; x++) {
            for (int z = -ir - 3; z <= ir + 3; z++) {
                // Only cells still holding the GRASS instance, with nothing above, qualify. Paths,
                // paving and walkAt variants are skipped.
                if (p.get(x, 100, z) != GRASS || !p.empty(x, 101, z)) {
                    continue;
                }
                double roll = p.random.nextDouble();
                // Short grass 14%, flower 3%, tall plant 1%. If 102 is occupied, the tall plant
                // roll places nothing.
                if (roll < 0.14) {
                    p.set(x, 101, z, shortGrass);                              // herbe courte
                } else if (roll < 0.17) {
                    p.set(x, 101, z, p.pick(FLOWERS).m_49966_());              // une fleur
                } else if (roll < 0.18 && p.empty(x, 102, z)) {
                    p.set(x, 101, z, Blocks.f_50359_.m_49966_()
                        .m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER));
                    p.set(x, 102, z, Blocks.f_50359_.m_49966_()
                        .m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER));
                }
            }
        }
    }

    /**
     * Lumières invisibles : une grille au ras du sol, une autre au-dessus des
     * constructions hautes, et une plus lâche sous l'île.
     */
    @Override
    void lights(ArenaPlan p, int r) {
        // grille de 4 blocs sur toute la surface de l'île
        int ir = islandRadius(r);
        // The grid starts at -ir, so its points depend on ir and not on the origin.
        for (int x = -ir; x <= ir; x += 4) {
            for (int z = -ir; z <= ir; z += 4) {
                if (p.empty(x, 99, z)) {
                    continue;
                }
                p.light(x, 102, z, lightLevel);
                // au-dessus du plus haut bloc de la colonne quand une construction s'y dresse
                int high = 100;
                // The scan covers 101..123. A tower top at 117 puts this light at 119.
                for (int y = 101; y < 124; y++) {
                    if (!p.empty(x, y, z)) high = y;
                }
                // Columns no taller than 103 only get the ground light at 102.
                if (high > 103) {
                    p.light(x, high + 2, z, 11);
                }
            }
        }
        // sous l'île, grille de 8 blocs
        for (int x = -ir; x <= ir; x += 8) {
            for (int z = -ir; z <= ir; z += 8) {
                int bottom = bottomOf(p, x, z, F);
                // Integer.MIN_VALUE is treated as "no underside" and gets no light.
                if (bottom != Integer.MIN_VALUE) {
                    p.light(x, bottom - 3, z, 9);
                }
            }
        }
    }
}
