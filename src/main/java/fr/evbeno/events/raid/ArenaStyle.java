/*
 * Lays out a circular floating arena centred on x = z = 0 as a series of block placements on an
 * ArenaPlan, using the plan's noise and random helpers for variation. build runs ten passes in a
 * fixed order: rock island, disc floor, rim wall, central star, colonnade, cover pillars,
 * outskirts, underside, floating debris and lights. The emblem's placements at y = F come after
 * the floor's at the same cells. The underside, debris and lights passes read back what is already
 * placed through bottomOf, so they must follow the island. The block-state and tuning fields are
 * shared by every pass.
 */
package fr.evbeno.events.raid;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

abstract class ArenaStyle {

    /** Y level of the arena floor. */
    static final int F = 100;

    /**
     * Island rock palette: base is the one layer directly under the floor, rockA to rockC are
     * picked by noise in rock(), and core fills the deepest part of each column.
     */
    BlockState base = Blocks.f_152551_.m_49966_();
    BlockState rockA = Blocks.f_152550_.m_49966_();
    BlockState rockB = Blocks.f_152496_.m_49966_();
    BlockState rockC = Blocks.f_152551_.m_49966_();
    BlockState core = Blocks.f_50730_.m_49966_();

    /**
     * Disc floor palette chosen in floorAt; lamp marks where a spoke crosses a ring and is also
     * the star's centre in emblem.
     */
    BlockState floor = Blocks.f_152559_.m_49966_();
    BlockState floorAlt = Blocks.f_152555_.m_49966_();
    BlockState crack = Blocks.f_152595_.m_49966_();
    BlockState band = Blocks.f_152555_.m_49966_();
    BlockState spoke = Blocks.f_152589_.m_49966_();
    BlockState lamp = Blocks.f_50386_.m_49966_();
    BlockState edge = Blocks.f_152589_.m_49966_();

    /**
     * walk and walkAlt cover the island top outside the disc, and walk also skins floating debris
     * through debrisSkin; wall, post and postTop form the rim.
     */
    BlockState walk = Blocks.f_152551_.m_49966_();
    BlockState walkAlt = Blocks.f_152589_.m_49966_();
    BlockState wall = Blocks.f_152592_.m_49966_();
    BlockState post = Blocks.f_152593_.m_49966_();
    BlockState postTop = Blocks.f_50682_.m_49966_();

    /**
     * Column palette; colBaseStairs and capStairs are Blocks rather than states because
     * ArenaPlan.stairs builds a facing variant from them.
     */
    BlockState colBase = Blocks.f_152555_.m_49966_();
    Block colBaseStairs = Blocks.f_152556_;
    BlockState shaft = Blocks.f_152589_.m_49966_();
    BlockState flute = Blocks.f_152592_.m_49966_();
    BlockState cap = Blocks.f_152593_.m_49966_();
    Block capStairs = Blocks.f_152590_;
    BlockState arch = Blocks.f_152589_.m_49966_();
    BlockState archFill = Blocks.f_152559_.m_49966_();
    BlockState battlement = Blocks.f_152562_.m_49966_();
    BlockState hang = Blocks.f_50682_.m_49966_();

    int lightLevel = 13;
    int columnHeight = 12;
    int archRise = 3;
    /**
     * Probability passed to plan.chance once per colonnade column to decide whether it is built
     * broken.
     */
    double brokenColumns = 0.2;

    /**
     * With r = 20 the island reaches radius 29, leaving a walkway band outside the disc.
     */
    int islandRadius(int r) {
        return r + 9;
    }

    /**
     * Places columns 4 blocks outside the rim wall at radius r, still inside the island radius.
     */
    int colonnadeRadius(int r) {
        return r + 4;
    }

    void build(ArenaPlan plan, int r) {
        island(plan, r);
        floor(plan, r);
        rim(plan, r);
        emblem(plan, r);
        colonnade(plan, r);
        cover(plan, r);
        outskirts(plan, r);
        underside(plan, r);
        debris(plan, r);
        lights(plan, r);
    }

    /**
     * t falls from 1 at the centre to 0 at the island radius, so the rock is thickest in the
     * middle. For ir = 29 at d = 0 with a zero noise term, the depth is 2 + round(20.88) = 23. The
     * max(0, ...) keeps t from going negative where the noisy edge lets d exceed ir.
     */
    int depthAt(ArenaPlan plan, int x, int z, double d, int ir) {
        double t = Math.max(0.0, 1.0 - (d * d) / ((double) ir * ir));
        return 2 + (int) Math.round(ir * 0.72 * Math.pow(t, 0.75) + plan.noise2(x, z, 9.0) * 6.0);
    }

    /**
     * t is the fraction i / depth of the way down the column, so the lowest 18% or so of each
     * column becomes core.
     */
    BlockState rock(ArenaPlan plan, int x, int y, int z, double t) {
        if (t > 0.82) {
            return core;
        }
        // Mixing y into both noise coordinates makes the rock variant change from layer to layer
        // within the same x, z column.
        double n = plan.noise(x * 1.7 + y * 3.1, z * 1.7 - y * 2.3, 4.0);
        return n < 0.45 ? rockA : n < 0.75 ? rockB : rockC;
    }

    boolean onIsland(ArenaPlan plan, int x, int z, int ir) {
        double d = Math.sqrt(x * x + z * z);
        // The noise shifts the edge by (noise - 0.5) * 5; for example, a noise value of 0.9 pushes
        // the edge 2 blocks beyond ir.
        return d <= ir + (plan.noise(x, z, 6.0) - 0.5) * 5.0;
    }

    void island(ArenaPlan plan, int r) {
        int ir = islandRadius(r);
        for (int x = -ir - 3; x <= ir + 3; x++) {
            for (int z = -ir - 3; z <= ir + 3; z++) {
                if (!onIsland(plan, x, z, ir)) {
                    continue;
                }
                double d = Math.sqrt(x * x + z * z);
                int depth = depthAt(plan, x, z, d, ir);
                // The base layer is always placed; rock then fills F - 2 down to F - depth. If
                // depth is below 2, no rock is added.
                plan.set(x, F - 1, z, base);
                for (int i = 2; i <= depth; i++) {
                    plan.set(x, F - i, z, rock(plan, x, F - i, z, (double) i / depth));
                }
                // Uses the same r + 0.5 cutoff as floor(), so the walkway and the disc meet
                // without sharing cells.
                if (d > r + 0.5) {
                    plan.set(x, F, z, walkAt(plan, x, z, d, r));
                }
            }
        }
    }

    BlockState walkAt(ArenaPlan plan, int x, int z, double d, int r) {
        return plan.noise(x, z, 3.0) > 0.62 ? walkAlt : walk;
    }

    void floor(ArenaPlan plan, int r) {
        for (int x = -r - 1; x <= r + 1; x++) {
            for (int z = -r - 1; z <= r + 1; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d > r + 0.5) {
                    continue;
                }
                // atan2 gives an angle in the range -π to π, which spokeDistance folds onto the
                // nearest spoke.
                double angle = Math.atan2(z, x);
                plan.set(x, F, z, floorAt(plan, x, z, d, angle, r));
            }
        }
    }

    /**
     * Returns roughly the arc length from the point to the nearest of count evenly spaced spokes.
     * With count 8 the step is π/4; for angle 0.5, offset π/8 and d 10, a = 0.107 rounds to spoke
     * 0, giving 1.07.
     */
    static double spokeDistance(double d, double angle, int count, double offset) {
        double step = Math.PI * 2 / count;
        double a = angle - offset;
        double nearest = Math.abs(a - Math.round(a / step) * step);
        return nearest * d;
    }

    static boolean onRing(double d, double ring, double width) {
        return Math.abs(d - ring) < width / 2.0;
    }

    /**
     * The order of checks sets priority: outer edge band, then rings, then spokes, then random
     * cracks, then the noise pattern. For r = 20 the edge covers d > 18.5, and the rings sit at 6,
     * 11.6 and 17.2, each matching |d - ring| < 0.6.
     */
    BlockState floorAt(ArenaPlan plan, int x, int z, double d, double angle, int r) {
        if (d > r - 1.5) {
            return edge;
        }
        double[] rings = {r * 0.30, r * 0.58, r * 0.86};
        // The π/8 offset places the eight spokes between the axes. They are limited to d from 8.5
        // to r - 2, which keeps them clear of the 7-radius star and the edge band.
        boolean spokeHit = d > 8.5 && d < r - 2 && spokeDistance(d, angle, 8, Math.PI / 8) < 0.75;

        for (double ring : rings) {
            if (onRing(d, ring, 1.2)) {
                return spokeHit ? lamp : band;
            }
        }

        if (spokeHit) {
            return spoke;
        }
        if (plan.chance(0.05)) {
            return crack;
        }
        return plan.noise2(x, z, 7.0) > 0.63 ? floorAlt : floor;
    }

    void rim(ArenaPlan plan, int r) {
        // Uses at least 16 posts, and one post per block of radius beyond that.
        int posts = Math.max(16, r);
        for (int x = -r - 1; x <= r + 1; x++) {
            for (int z = -r - 1; z <= r + 1; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d > r - 0.5 && d <= r + 0.5) {
                    plan.set(x, F + 1, z, wall);
                }
            }
        }
        // Posts are written after the wall ring, at rounded points on radius r, with postTop one
        // block above each.
        for (int i = 0; i < posts; i++) {
            double a = 2 * Math.PI * i / posts;
            int x = (int) Math.round(Math.cos(a) * r);
            int z = (int) Math.round(Math.sin(a) * r);
            plan.set(x, F + 1, z, post);
            plan.set(x, F + 2, z, postTop);
        }
    }

    void emblem(ArenaPlan plan, int r) {
        BlockState ring = Blocks.f_50723_.m_49966_();
        BlockState inside = Blocks.f_50734_.m_49966_();
        BlockState lines = Blocks.f_50737_.m_49966_();
        // The star has a fixed size of 7 regardless of r and overwrites floor cells at y = F.
        star(plan, 7, ring, inside, lines, lamp, 5);
    }

    /**
     * Cells are classified outward-in: the outer band d > size - 0.7 becomes ring, d < 1.2 becomes
     * heart, then star lines, then inside.
     */
    void star(ArenaPlan plan, int size, BlockState ring, BlockState inside, BlockState lines,
              BlockState heart, int points) {
        for (int x = -size - 1; x <= size + 1; x++) {
            for (int z = -size - 1; z <= size + 1; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d > size + 0.5) {
                    continue;
                }
                double a = Math.atan2(z, x);
                BlockState state;
                if (d > size - 0.7) {
                    state = ring;
                } else if (d < 1.2) {
                    state = heart;
                } else if (onStar(x, z, size - 1, points)) {
                    state = lines;
                } else {
                    state = inside;
                }
                plan.set(x, F, z, state);
            }
        }
    }

    static boolean onStar(double x, double z, double radius, int points) {
        // skip chooses which vertex each one joins. For 5 points, vertex i joins i + 2 (0-2, 1-3,
        // 2-4, 3-0, 4-1), drawing a pentagram; for 1 to 4 points, skip 1 traces the polygon
        // outline. The first vertex sits at angle -π/2.
        int skip = points == 5 || points == 6 ? 2 : points >= 7 ? 3 : 1;
        for (int i = 0; i < points; i++) {
            double a1 = 2 * Math.PI * i / points - Math.PI / 2;
            double a2 = 2 * Math.PI * ((i + skip) % points) / points - Math.PI / 2;
            double x1 = Math.cos(a1) * radius;
            double z1 = Math.sin(a1) * radius;
            double x2 = Math.cos(a2) * radius;
            double z2 = Math.sin(a2) * radius;
            // A threshold of 0.55 makes each line about one block wide.
            if (segmentDistance(x, z, x1, z1, x2, z2) < 0.55) {
                return true;
            }
        }
        return false;
    }

    static double segmentDistance(double px, double pz, double x1, double z1, double x2, double z2) {
        double dx = x2 - x1;
        double dz = z2 - z1;
        // t is the projection of the point onto the segment. Clamping it to [0, 1] measures to the
        // nearest endpoint past the ends. For the point (0, 1) and the segment from (-1, 0) to (1,
        // 0), t = 0.5 and the distance is 1.
        double t = ((px - x1) * dx + (pz - z1) * dz) / (dx * dx + dz * dz);
        t = Math.max(0, Math.min(1, t));
        double cx = x1 + t * dx - px;
        double cz = z1 + t * dz - pz;
        return Math.sqrt(cx * cx + cz * cz);
    }

    void colonnade(ArenaPlan plan, int r) {
        int cr = colonnadeRadius(r);
        // Places one column per about 9 blocks of circumference, with a minimum of 12. For r = 20,
        // cr = 24 and 2π·24/9 = 16.76 gives 17 columns.
        int count = Math.max(12, (int) Math.round(2 * Math.PI * cr / 9.0));

        int[][] spots = new int[count][2];
        boolean[] broken = new boolean[count];
        int[] heights = new int[count];

        // All broken flags are drawn before anything is built, because the arch loop needs to know
        // the state of both neighbours.
        for (int i = 0; i < count; i++) {
            double a = 2 * Math.PI * i / count;
            spots[i][0] = (int) Math.round(Math.cos(a) * cr);
            spots[i][1] = (int) Math.round(Math.sin(a) * cr);
            broken[i] = plan.chance(brokenColumns);
            heights[i] = columnHeight;
        }

        for (int i = 0; i < count; i++) {
            int x = spots[i][0];
            int z = spots[i][1];
            if (broken[i]) {
                // With the default height, the stump height comes from plan.between(3, 8).
                brokenColumn(plan, x, z, F + 1, plan.between(3, columnHeight - 4));
            } else {
                column(plan, x, z, F + 1, heights[i]);
                columnTop(plan, x, F + 1 + heights[i], z);
            }
        }

        for (int i = 0; i < count; i++) {
            // The modulo wraps the last column back to column 0, closing the ring of arches.
            int j = (i + 1) % count;
            if (broken[i] || broken[j]) {
                continue;
            }
            // F + columnHeight is the cap layer y0 + h - 1 of an intact column, because y0 is F +
            // 1.
            arch(plan, spots[i][0], spots[i][1], spots[j][0], spots[j][1], F + columnHeight);
        }
    }

    /**
     * For h = 12 and y0 = 101, the layout is: base at 101, base stairs at 102, shaft from 102 to
     * 111, flutes from 103 to 110, cap stairs at 111 and the cap at 112. columnTop then adds a
     * block at 113.
     */
    void column(ArenaPlan plan, int x, int z, int y0, int h) {
        plan.fill(x - 1, y0, z - 1, x + 1, y0, z + 1, colBase);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            int sx = x + side.m_122429_();
            int sz = z + side.m_122431_();
            plan.set(sx, y0 + 1, sz, ArenaPlan.stairs(colBaseStairs, side.m_122424_(), false));
            plan.set(sx, y0 + h - 2, sz, ArenaPlan.stairs(capStairs, side.m_122424_(), true));
        }
        for (int y = y0 + 1; y <= y0 + h - 2; y++) {
            plan.set(x, y, z, shaft);
        }
        for (int y = y0 + 2; y <= y0 + h - 3; y++) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                plan.set(x + side.m_122429_(), y, z + side.m_122431_(), flute);
            }
        }
        plan.fill(x - 1, y0 + h - 1, z - 1, x + 1, y0 + h - 1, z + 1, cap);
    }

    void columnTop(ArenaPlan plan, int x, int y, int z) {
        plan.set(x, y, z, Blocks.f_50684_.m_49966_());
    }

    /**
     * Builds a stump of height h with flutes kept at a chance of 0.8 each, topped by a slab.
     * Fallen pieces lie on the ground level y0, pointing away from the arena centre.
     */
    void brokenColumn(ArenaPlan plan, int x, int z, int y0, int h) {
        plan.fill(x - 1, y0, z - 1, x + 1, y0, z + 1, colBase);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            plan.set(x + side.m_122429_(), y0 + 1, z + side.m_122431_(),
                    ArenaPlan.stairs(colBaseStairs, side.m_122424_(), false));
        }
        for (int y = y0 + 1; y <= y0 + h; y++) {
            plan.set(x, y, z, shaft);
            if (y >= y0 + 2 && y < y0 + h - 1) {
                for (Direction side : Direction.Plane.HORIZONTAL) {
                    if (plan.chance(0.8)) {
                        plan.set(x + side.m_122429_(), y, z + side.m_122431_(), flute);
                    }
                }
            }
        }
        plan.set(x, y0 + h + 1, z, ArenaPlan.slab(capStairsSlab(), false));

        // (ux, uz) is the unit direction from the centre to the column. For a column at (24, 0),
        // pieces start at x = 26 and the cap lands at x = 24 + pieces + 2.
        double len = Math.sqrt(x * x + z * z);
        double ux = x / len;
        double uz = z / len;
        int pieces = plan.between(3, 5);
        // The lying axis follows whichever horizontal component of the direction is larger.
        Direction.Axis axis = Math.abs(ux) > Math.abs(uz) ? Direction.Axis.X : Direction.Axis.Z;
        for (int i = 2; i < 2 + pieces; i++) {
            int fx = (int) Math.round(x + ux * i);
            int fz = (int) Math.round(z + uz * i);
            plan.set(fx, y0, fz, shaftLying(axis));
        }
        int ex = (int) Math.round(x + ux * (pieces + 2));
        int ez = (int) Math.round(z + uz * (pieces + 2));
        plan.set(ex, y0, ez, cap);

        for (int i = 0; i < 4; i++) {
            int rx = x + plan.between(-3, 3);
            int rz = z + plan.between(-3, 3);
            // Scattered slabs go only where plan.empty reports a free cell, so they do not replace
            // the base or the fallen pieces.
            if (plan.empty(rx, y0, rz)) {
                plan.set(rx, y0, rz, ArenaPlan.slab(capStairsSlab(), false));
            }
        }
    }

    BlockState shaftLying(Direction.Axis axis) {
        // The axis is applied only when shaft supports that property; otherwise the upright state
        // is reused.
        return shaft.m_61138_(BlockStateProperties.f_61365_)
            ? shaft.m_61124_(BlockStateProperties.f_61365_, axis) : shaft;
    }

    Block capStairsSlab() {
        return Blocks.f_152591_;
    }

    void arch(ArenaPlan plan, int x1, int z1, int x2, int z2, int top) {
        // Sampling three times per block of the larger span prevents gaps after rounding to grid
        // cells.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(z2 - z1)) * 3;
        int crown = top + archRise + 1;
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            int x = (int) Math.round(x1 + (x2 - x1) * t);
            int z = (int) Math.round(z1 + (z2 - z1) * t);
            double fromEnds = Math.min(Math.hypot(x - x1, z - z1), Math.hypot(x - x2, z - z2));
            // Within 1.5 blocks of either column, the arch is solid from top to crown so it sits
            // on the cap.
            if (fromEnds < 1.5) {
                for (int y = top; y <= crown; y++) {
                    plan.set(x, y, z, archFill);
                }
                plan.set(x, crown + 1, z, battlement);
                continue;
            }
            // The underside follows a sine curve. At the midpoint t = 0.5 with archRise 3, under
            // is top + 2, matching the lantern height used below.
            int under = top - 1 + (int) Math.round(archRise * Math.sin(Math.PI * t));
            plan.set(x, under, z, arch);
            for (int y = under + 1; y <= crown; y++) {
                plan.set(x, y, z, archFill);
            }
            // i % 6 < 3 gives three battlement samples on, then three off.
            if (i % 6 < 3) {
                plan.set(x, crown + 1, z, battlement);
            }
        }
        // Integer division truncates toward zero, so the lantern can sit up to one block off the
        // true midpoint.
        int mx = (x1 + x2) / 2;
        int mz = (z1 + z2) / 2;
        int under = top - 1 + archRise;
        plan.chainLantern(mx, under - 1, mz, 2, hang);
    }

    void cover(ArenaPlan plan, int r) {
        for (int i = 0; i < 4; i++) {
            // Places four cover stumps at 45°, 135°, 225° and 315°. For r = 20, 11·cos 45° = 7.78
            // rounds to the point (8, 8).
            double a = Math.PI / 4 + i * Math.PI / 2;
            int x = (int) Math.round(Math.cos(a) * r * 0.55);
            int z = (int) Math.round(Math.sin(a) * r * 0.55);
            brokenColumn(plan, x, z, F + 1, plan.between(4, 7));
        }
    }

    /**
     * Does nothing here, so build skips this stage.
     */
    void outskirts(ArenaPlan plan, int r) {
    }

    void underside(ArenaPlan plan, int r) {
        int ir = islandRadius(r);
        for (int i = 0; i < ir * 3; i++) {
            double a = plan.random.nextDouble() * Math.PI * 2;
            // Taking the square root of the random radius spreads samples evenly by area rather
            // than bunching them at the centre.
            double d = Math.sqrt(plan.random.nextDouble()) * ir;
            int x = (int) Math.round(Math.cos(a) * d);
            int z = (int) Math.round(Math.sin(a) * d);
            int bottom = bottomOf(plan, x, z, F);
            // The sample is skipped if the column contains no solid block down to the scan limit.
            if (bottom == Integer.MIN_VALUE) {
                continue;
            }
            hangUnder(plan, x, bottom - 1, z, d / ir);
        }
    }

    void hangUnder(ArenaPlan plan, int x, int top, int z, double edge) {
        // Places dripstone with probability 0.6, otherwise a spike 3 to 9 long, both starting one
        // block under the island's lowest solid cell.
        if (plan.chance(0.6)) {
            plan.dripstone(x, top, z, plan.between(1, 5));
        } else {
            plan.spike(x, top, z, plan.between(3, 9), rockA, rockB);
        }
    }

    /**
     * Scans from top down to F - 69 and returns the lowest y of the first solid run. It returns
     * Integer.MIN_VALUE if all are empty, and F - 69 if solid reaches the limit.
     */
    static int bottomOf(ArenaPlan plan, int x, int z, int top) {
        int bottom = Integer.MIN_VALUE;
        // The loop ends at y = F - 69 = 31.
        for (int y = top; y > F - 70; y--) {
            if (!plan.empty(x, y, z)) {
                bottom = y;
            } else if (bottom != Integer.MIN_VALUE) {
                return bottom;
            }
        }
        return bottom;
    }

    void debris(ArenaPlan plan, int r) {
        int ir = islandRadius(r);
        int count = 14;
        for (int i = 0; i < count; i++) {
            // Each of the 14 rocks stays in its own angular sector, jittered by up to 0.6 of the
            // sector's width.
            double a = 2 * Math.PI * (i + plan.random.nextDouble() * 0.6) / count;
            // Puts debris 7 to 19 blocks beyond the island radius, at heights of F ± 14.
            double d = ir + 7 + plan.random.nextDouble() * 12.0;
            int x = (int) Math.round(Math.cos(a) * d);
            int z = (int) Math.round(Math.sin(a) * d);
            int y = F + plan.between(-14, 14);
            int size = plan.between(2, 5);
            plan.floatingRock(x, y, z, size, debrisSkin(), rockA, core);
            debrisTop(plan, x, y + 1, z, size);
            for (int k = 0; k < size; k++) {
                int bx = x + plan.between(-size + 1, size - 1);
                int bz = z + plan.between(-size + 1, size - 1);
                // Dripstone is added only where the scan finds solid bottoming out below the
                // rock's centre y.
                int bottom = bottomOf(plan, bx, bz, y + size);
                if (bottom != Integer.MIN_VALUE && bottom < y) {
                    plan.dripstone(bx, bottom - 1, bz, plan.between(1, 3));
                }
            }
        }
    }

    BlockState debrisSkin() {
        return walk;
    }

    void debrisTop(ArenaPlan plan, int x, int y, int z, int size) {
        // Only rocks of size 3 or more can get a 2 to 4 block shaft, with a chance of 0.6, topped
        // by hang.
        if (size >= 3 && plan.chance(0.6)) {
            int h = plan.between(2, 4);
            for (int i = 0; i < h; i++) {
                plan.set(x, y + i, z, shaft);
            }
            plan.set(x, y + h, z, hang.m_61138_(BlockStateProperties.f_61435_)
                ? hang.m_61124_(BlockStateProperties.f_61435_, false) : hang);
        }
    }

    void lights(ArenaPlan plan, int r) {
        // Places disc lights on a 6-block grid at F + 3, inside radius r - 1. For r = 20, x takes
        // the values -20, -14, ..., 16.
        for (int x = -r; x <= r; x += 6) {
            for (int z = -r; z <= r; z += 6) {
                if (x * x + z * z < (r - 1) * (r - 1)) {
                    plan.light(x, F + 3, z, lightLevel);
                }
            }
        }
        int ir = islandRadius(r);
        // Places underside lights on an 8-block grid, three blocks below the lowest solid cell of
        // each column that has rock.
        for (int x = -ir; x <= ir; x += 8) {
            for (int z = -ir; z <= ir; z += 8) {
                int bottom = bottomOf(plan, x, z, F);
                if (bottom != Integer.MIN_VALUE) {
                    plan.light(x, bottom - 3, z, 9);
                }
            }
        }
    }
}
