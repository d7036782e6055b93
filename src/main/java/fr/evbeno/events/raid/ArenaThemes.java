/*
 * Picks one of five arena themes for a raid boss and supplies the matching ArenaStyle, whose
 * nested subclasses place each theme's blocks through an ArenaPlan. forBoss resolves a theme from
 * the boss's arena field through byId, or else by keyword matching on its id and entity; style()
 * then builds a new style object from the constant's constructor reference. Each style sets
 * palette fields such as core, band, floor or shaft in its constructor and overrides hooks such as
 * floorAt, rock, emblem, columnTop, cover, outskirts, hangUnder and debrisTop, which receive the
 * plan and the arena radius r. Placement is centred on x = z = 0, with y 100 as the floor layer.
 * Several hooks read back blocks placed earlier, so they must run after the floor, emblem or
 * parent step they inspect.
 */
package fr.evbeno.events.raid;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * The five arena decors. Each supplies its own {@link ArenaStyle}. A boss picks its theme.
 */
enum ArenaThemes {

    /**
     * Each constant pairs a display title with a constructor reference; no style object exists
     * until style() is called.
     */
    NECROPOLE("Nécropole gelée", Necropolis::new),
    FORGE("Forge du Nether", Forge::new),
    JARDIN("Jardin suspendu", Garden::new),
    ABIME("Abîme de cristal", Abyss::new),
    COLISEE("Colisée du soleil", Colosseum::new);

    private final String title;
    private final Supplier<ArenaStyle> style;

    ArenaThemes(String title, Supplier<ArenaStyle> style) {
        this.title = title;
        this.style = style;
    }

    /**
     * Lower-cases the constant name with Locale.ROOT so the id is the same under every default
     * locale; under a Turkish locale a plain toLowerCase on ABIME would yield a dotless i and no
     * longer equal "abime".
     */
    String id() { return name().toLowerCase(Locale.ROOT); }
    String title() { return title; }
    /**
     * Returns a fresh style on every call, because the supplier is a constructor reference; a
     * caller that changes a style's fields must keep the returned object rather than calling
     * style() again.
     */
    ArenaStyle style() { return style.get(); }

    /** Theme named by id, or null. */
    static ArenaThemes byId(String id) {
        if (id == null) return null;
        // Compares the trimmed input with each lower-case id, ignoring case, so " Forge " and
        // "FORGE" both give FORGE; input that matches no constant falls through to null, the same
        // result as a null id.
        for (ArenaThemes t : values()) if (t.id().equalsIgnoreCase(id.trim())) return t;
        return null;
    }

    /** Theme for a boss: explicit {@code arena} field first, else guessed from its id/entity. */
    static ArenaThemes forBoss(RaidConfig.Boss boss) {
        // An arena value that names a theme wins outright; an unknown or null value is not an
        // error and falls through to the keyword guess below.
        ArenaThemes named = byId(boss.arena);
        if (named != null) return named;
        // Id and entity are joined with a space and lower-cased so a keyword matches in either
        // field and in any case; if either is null, string concatenation writes the text "null"
        // rather than throwing.
        String key = (boss.id + " " + boss.entity).toLowerCase(Locale.ROOT);
        // The tests run in a fixed order and the first hit wins: a key containing "fire_dragon"
        // hits "fire" and gets FORGE, never reaching the ABIME test for "dragon". Reordering these
        // lines changes which theme such overlapping keys receive.
        if (key.contains("lich") || key.contains("wither") || key.contains("skeleton")) return NECROPOLE;
        if (key.contains("gauntlet") || key.contains("fire") || key.contains("blaze") || key.contains("nether")) return FORGE;
        if (key.contains("blossom") || key.contains("forest") || key.contains("plant")) return JARDIN;
        if (key.contains("obsidi") || key.contains("void") || key.contains("end") || key.contains("dragon")) return ABIME;
        // A boss whose id and entity match none of the keywords above gets this default theme.
        return COLISEE;
    }

    /**
     * Math.round returns a long, which is narrowed to int here; halves round up, so 2.5 gives 3
     * and -2.5 gives -2, which decides the block for points that fall exactly between two cells.
     */
    private static int round(double v) { return (int) Math.round(v); }

    // ===============================================================================================
    // 1 — NÉCROPOLE GELÉE : lich, wither and skeleton bosses.
    // ===============================================================================================

    static final class Necropolis extends ArenaStyle {
        /**
         * Sets only part of the palette; floor, floorAlt, rockA and the other fields it leaves
         * alone keep ArenaStyle's values, and floorAt and outskirts below still read them.
         */
        Necropolis() {
            this.core = Blocks.f_50354_.m_49966_();
            this.band = Blocks.f_152555_.m_49966_();
            this.spoke = Blocks.f_152589_.m_49966_();
            this.lamp = Blocks.f_50723_.m_49966_();
            this.walkAlt = Blocks.f_152559_.m_49966_();
            this.lightLevel = 12;
            this.columnHeight = 13;
            this.archRise = 4;
        }

        @Override
        BlockState floorAt(ArenaPlan p, int x, int z, double dist, double ang, int arenaR) {
            // Takes the parent's choice first and swaps only cells where it returned this style's
            // own floor or floorAlt object; == compares identity, so a state equal in value but
            // obtained another way would not match.
            BlockState base = super.floorAt(p, x, z, dist, ang, arenaR);
            // The shifted coordinates sample a different part of the noise field than (x, z)
            // itself. Cells where it exceeds 0.7 are repainted, and p.chance(0.7) chooses between
            // the two replacement blocks.
            if ((base == floor || base == floorAlt) && p.noise2(x + 40, z - 40, 9.0) > 0.7) {
                return p.chance(0.7) ? Blocks.f_50127_.m_49966_() : Blocks.f_152497_.m_49966_();
            }
            return base;
        }

        @Override
        BlockState rock(ArenaPlan p, int x, int y, int z, double n) {
            // The tests run in order, so their ranges overlap. With n = 0.65, a second sample
            // above 0.7 gives the first block; otherwise the n > 0.7 test fails and the parent's
            // rock is used. With n = 0.8 the first test can still win before the two-way split.
            if (n > 0.6 && p.noise(x * 2.1, z * 2.1 + y, 3.0) > 0.7) return Blocks.f_50453_.m_49966_();
            if (n > 0.7) return p.noise(x + y, z - y, 3.0) > 0.5
                    ? Blocks.f_50354_.m_49966_()
                    : Blocks.f_50568_.m_49966_();
            return super.rock(p, x, y, z, n);
        }

        @Override
        void emblem(ArenaPlan p, int r) {
            star(p, 7, Blocks.f_220863_.m_49966_(), Blocks.f_50734_.m_49966_(),
                    Blocks.f_220855_.m_49966_(), Blocks.f_50723_.m_49966_(), 5);
            // Five pedestals around the centre, each with a head turned outwards and candles beside it.
            for (int i = 0; i < 5; i++) {
                // Angles start at -π/2 and step a fifth of a turn; for i = 0, cos is about 0 and
                // sin is -1, so the pedestal lands at (0, -9).
                double a = 2 * Math.PI * i / 5 - Math.PI / 2;
                int x = round(Math.cos(a) * 9);
                int z = round(Math.sin(a) * 9);
                p.set(x, 100, z, Blocks.f_152593_.m_49966_());
                // The rotation points towards (2x, 2z), a point farther out on the same bearing,
                // so the head looks away from the centre.
                p.set(x, 101, z, ArenaPlan.rotation(Blocks.f_50312_, ArenaPlan.rotationTowards(x, z, x * 2, z * 2)));
                // Adds 0.18 radians and half a block of radius. For i = 0 that gives round(0.179 ×
                // 9.5) = 2 and round(-0.984 × 9.5) = -9, so the candles stand at (2, 101, -9) next
                // to the pedestal at (0, -9).
                int cx = round(Math.cos(a + 0.18) * 9.5);
                int cz = round(Math.sin(a + 0.18) * 9.5);
                p.set(cx, 101, cz, candles(p));
            }
        }

        BlockState candles(ArenaPlan p) {
            // Builds a new state on each call, with a count from p.between(1, 4) and the boolean
            // property set true, so neighbouring groups can differ.
            return Blocks.f_152482_.m_49966_()
                    .m_61124_(BlockStateProperties.f_155994_, p.between(1, 4))
                    .m_61124_(BlockStateProperties.f_61443_, true);
        }

        @Override
        void columnTop(ArenaPlan p, int x, int y, int z) {
            // Caps the column at y. On each horizontal side where a coin flip passes, it adds a
            // rotated block whose rotation is d.m_122416_() × 4, which ties it to that side's
            // direction.
            p.set(x, y, z, Blocks.f_50684_.m_49966_());
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (p.chance(0.5)) {
                    p.set(x + d.m_122429_(), y, z + d.m_122431_(),
                            ArenaPlan.rotation(Blocks.f_50310_, d.m_122416_() * 4));
                }
            }
        }

        // ---- cover: stepped plinths with a central pillar ----

        @Override
        void cover(ArenaPlan p, int r) {
            // Four plinths on the diagonals at 0.55 of the radius. For r = 20 that radius is 11
            // and round(0.707 × 11) = 8, giving centres (8, 8), (-8, 8), (-8, -8) and (8, -8).
            for (int i = 0; i < 4; i++) {
                double a = Math.PI / 4 + Math.PI / 2 * i;
                int x = round(Math.cos(a) * r * 0.55);
                int z = round(Math.sin(a) * r * 0.55);
                // From the bottom up: a 5×5 layer at 101, a solid 3×3 core from 102 to 104, corner
                // posts two high, and stair steps at offset 2 on each side at 102.
                p.fill(x - 2, 101, z - 2, x + 2, 101, z + 2, Blocks.f_152555_.m_49966_());
                p.fill(x - 1, 102, z - 1, x + 1, 104, z + 1, Blocks.f_152589_.m_49966_());
                for (int cx : new int[]{-2, 2}) {
                    for (int cz : new int[]{-2, 2}) {
                        p.set(x + cx, 102, z + cz, Blocks.f_152562_.m_49966_());
                        p.set(x + cx, 103, z + cz, Blocks.f_50682_.m_49966_());
                    }
                }
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    p.set(x + d.m_122429_() * 2, 102, z + d.m_122431_() * 2,
                            ArenaPlan.stairs(Blocks.f_152560_, d.m_122424_(), false));
                    p.set(x + d.m_122429_(), 105, z + d.m_122431_(),
                            ArenaPlan.stairs(Blocks.f_152560_, d.m_122424_(), false));
                }
                // This fill covers the four cells the loop above has just set at y 105, so the
                // loop after it must place those stairs again. Only the fill's four corners keep
                // the fill block, since the pillar below then replaces its centre.
                p.fill(x - 1, 105, z - 1, x + 1, 105, z + 1, Blocks.f_152561_.m_49966_());
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    p.set(x + d.m_122429_(), 105, z + d.m_122431_(),
                            ArenaPlan.stairs(Blocks.f_152560_, d.m_122424_(), false));
                }
                // The pillar runs from 105 to 109, replacing the fill's centre at 105. Its top
                // layer uses a different block, and one more block goes at 110.
                for (int y = 105; y <= 109; y++) {
                    p.set(x, y, z, y == 109 ? Blocks.f_152593_.m_49966_()
                            : Blocks.f_152555_.m_49966_());
                }
                p.set(x, 110, z, Blocks.f_50682_.m_49966_());
                // Scattered rubble around the plinth, only where something lies beneath.
                for (int s = 0; s < 10; s++) {
                    // Ten random tries within ±3 of the plinth, at 101 plus p.between(0, 3). A try
                    // is kept only on an empty cell with something beneath it, so failed tries
                    // place nothing and the amount of rubble varies.
                    int cx = x + p.between(-3, 3);
                    int cz = z + p.between(-3, 3);
                    int cy = 101 + p.between(0, 3);
                    if (p.empty(cx, cy, cz) && !p.empty(cx, cy - 1, cz)) {
                        p.set(cx, cy, cz, p.chance(0.6) ? Blocks.f_50354_.m_49966_()
                                : Blocks.f_50568_.m_49966_());
                    }
                }
                // These two cells were given stairs by the first direction loop; setting them last
                // replaces whatever stands there with this block.
                p.set(x + 2, 102, z, Blocks.f_50127_.m_49966_());
                p.set(x - 2, 102, z, Blocks.f_50127_.m_49966_());
            }
        }

        // ---- outskirts: a graveyard ring, small enclosures and four spire isles ----

        @Override
        void outskirts(ArenaPlan p, int r) {
            // Headstones ring the arena.
            int ring = r + 7;
            // Roughly one headstone slot per 3.2 blocks of circumference. For r = 20 the ring
            // radius is 27 and (int)(2π × 27 / 3.2) = (int)53.01 = 53 slots.
            int graves = (int) ((2 * Math.PI) * ring / 3.2);
            for (int i = 0; i < graves; i++) {
                // Each slot moves forward by at most 0.3 of its own width. Spacing looks uneven,
                // but one slot's range never reaches the next slot's start.
                double a = 2 * Math.PI * (i + 0.3 * p.random.nextDouble()) / graves;
                int x = round(Math.cos(a) * ring);
                int z = round(Math.sin(a) * ring);
                // Skips a slot whose cell at 101 is already taken, and drops a quarter more by
                // chance, leaving gaps in the ring.
                if (!p.empty(x, 101, z) || p.chance(0.25)) continue;
                // The plot cell is 1.2 blocks nearer the centre on the same bearing, so it lies on
                // the arena side of the headstone.
                int depthX = round(Math.cos(a) * (ring - 1.2));
                int depthZ = round(Math.sin(a) * (ring - 1.2));
                p.set(x, 101, z, p.pick(new Block[]{Blocks.f_152555_, Blocks.f_152559_, Blocks.f_152593_})
                        .m_49966_());
                if (p.chance(0.6)) {
                    p.set(x, 102, z, ArenaPlan.slab(Blocks.f_152561_, false));
                    if (p.chance(0.5)) p.set(x, 103, z, candles(p));
                } else {
                    p.set(x, 102, z, Blocks.f_152554_.m_49966_());
                }
                // The grave plot in front of the headstone.
                p.set(depthX, 100, depthZ, p.pick(new Block[]{Blocks.f_50546_, Blocks.f_50599_, Blocks.f_50136_})
                        .m_49966_());
                // The extras on the plot go through p.soft, unlike the p.set calls above. At most
                // one of the two is placed, because the second is tried only when the first roll
                // fails.
                if (p.chance(0.3)) p.soft(depthX, 101, depthZ, Blocks.f_50036_.m_49966_());
                else if (p.chance(0.15)) p.soft(depthX, 101, depthZ,
                        ArenaPlan.rotation(Blocks.f_50310_, p.between(0, 15)));
            }
            // Six small enclosures with a lit centre.
            for (int i = 0; i < 6; i++) {
                // Enclosures sit half a slot off the axes, at 30°, 90°, 150° and so on, on radius
                // r + 6.5, half a block inside the headstone ring at r + 7.
                double a = 2 * Math.PI * (i + 0.5) / 6;
                int x = round(Math.cos(a) * (r + 6.5));
                int z = round(Math.sin(a) * (r + 6.5));
                for (int sx = -1; sx <= 1; sx++) {
                    for (int sz = -1; sz <= 1; sz++) {
                        // Only the eight border cells of the 3×3 get the wall block; the centre
                        // gets its own ground and top blocks on the lines below.
                        if (Math.abs(sx) == 1 || Math.abs(sz) == 1) {
                            p.set(x + sx, 101, z + sz, Blocks.f_50183_.m_49966_());
                        }
                    }
                }
                p.set(x, 100, z, Blocks.f_50136_.m_49966_());
                p.set(x, 101, z, Blocks.f_50084_.m_49966_());
            }
            // Four floating isles on the diagonals, each carrying a spire.
            for (int i = 0; i < 4; i++) {
                double a = Math.PI / 4 + Math.PI / 2 * i;
                // The isles sit 13 blocks beyond islandRadius(r) on the diagonals. Their rock is
                // centred at y 94, below the floor layer, with size 6.
                int ir = islandRadius(r);
                int x = round(Math.cos(a) * (ir + 13));
                int z = round(Math.sin(a) * (ir + 13));
                int y = 94;
                p.floatingRock(x, y, z, 6, Blocks.f_152551_.m_49966_(), rockA, core);
                // The spire starts one layer above the rock centre, and its height is 30 plus
                // p.between(-3, 3).
                spire(p, x, y + 1, z, 30 + p.between(-3, 3));
            }
        }

        /** Spire: stepped base, shaft with corner posts and ledges every six blocks, pyramid roof. */
        void spire(ArenaPlan p, int x, int y, int z, int height) {
            // Solid footprint first: a 7×7 base two layers high, then a solid 5×5 shaft up to y +
            // height. The later window and ledge steps overwrite parts of this shaft, so they must
            // come after it.
            p.fill(x - 3, y, z - 3, x + 3, y + 1, z + 3, Blocks.f_152555_.m_49966_());
            p.fill(x - 2, y + 2, z - 2, x + 2, y + height, z + 2, Blocks.f_152589_.m_49966_());
            for (int cx : new int[]{-3, 3}) {
                for (int cz : new int[]{-3, 3}) {
                    // Corner posts stop four layers below the shaft top. Every layer where (yy -
                    // y) % 6 == 5 gets a different block, matching the window rows below, which
                    // start at y + 5.
                    for (int yy = y + 2; yy < y + height - 4; yy++) {
                        p.set(x + cx, yy, z + cz, (yy - y) % 6 == 5 ? Blocks.f_152593_.m_49966_()
                                : Blocks.f_152562_.m_49966_());
                    }
                }
            }
            // Windows on each face, with a floor under every ledge.
            for (int yy = y + 5; yy < y + height - 2; yy += 6) {
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    int fx = x + d.m_122429_() * 2;
                    int fz = z + d.m_122431_() * 2;
                    // On each face: a three-high strip at offset 2, one block a cell farther in at
                    // yy + 1, and a stair with its flag true at yy + 3 above the strip.
                    for (int k = 0; k < 3; k++) p.set(fx, yy + k, fz, Blocks.f_50183_.m_49966_());
                    p.set(x + d.m_122429_(), yy + 1, z + d.m_122431_(), Blocks.f_50682_.m_49966_());
                    p.set(fx, yy + 3, fz, ArenaPlan.stairs(Blocks.f_152590_, d.m_122424_(), true));
                }
                // The 5×5 layer at yy - 1 replaces the shaft cells directly under each window row.
                p.fill(x - 2, yy - 1, z - 2, x + 2, yy - 1, z + 2, Blocks.f_152555_.m_49966_());
            }
            // Roof: shrinking rings of stairs facing outwards, filled inside.
            int roof = y + height + 1;
            // Ring 3 sits at roof, ring 2 at roof + 2, ring 1 at roof + 4 and ring 0 at roof + 6.
            // With y = 95 and height 30, roof is 126 and the rings are at 126, 128, 130 and 132.
            for (int ring = 3; ring >= 0; ring--) {
                int ry = roof + (3 - ring) * 2;
                for (int dx = -ring; dx <= ring; dx++) {
                    for (int dz = -ring; dz <= ring; dz++) {
                        // Cells inside the current ring, by Chebyshev distance, are filled two
                        // high so each ring rests on solid blocks. Ring 0 has no inner cells; its
                        // single centre cell lies on the boundary and gets a stair.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                            if (ring > 0) {
                                p.set(x + dx, ry, z + dz, Blocks.f_152559_.m_49966_());
                                p.set(x + dx, ry + 1, z + dz, Blocks.f_152559_.m_49966_());
                            }
                            continue;
                        }
                        Direction d = ArenaPlan.facing(dx, dz);
                        p.set(x + dx, ry, z + dz, ArenaPlan.stairs(Blocks.f_152560_, d.m_122424_(), false));
                    }
                }
            }
            // The tip stack starts two layers above the ring-0 stair and is four blocks tall. A
            // p.light of level 10 is set one cell to the side at tip + 1.
            int tip = roof + 8;
            p.set(x, tip, z, Blocks.f_152593_.m_49966_());
            p.set(x, tip + 1, z, Blocks.f_152562_.m_49966_());
            p.set(x, tip + 2, z, Blocks.f_152562_.m_49966_());
            p.set(x, tip + 3, z, Blocks.f_152587_.m_49966_());
            p.light(x, tip + 1, z + 1, 10);
        }

        @Override
        void hangUnder(ArenaPlan p, int x, int top, int z, double n) {
            // One roll, split by thresholds: below 0.35 a spike p.between(4, 11) long, below 0.7
            // dripstone, below 0.8 a chainLantern, and the remaining 0.2 a spike of the second
            // pair of blocks.
            double roll = p.random.nextDouble();
            if (roll < 0.35) {
                p.spike(x, top, z, p.between(4, 11), Blocks.f_50354_.m_49966_(),
                        Blocks.f_50568_.m_49966_());
            } else if (roll < 0.7) {
                p.dripstone(x, top, z, p.between(1, 5));
            } else if (roll < 0.8) {
                p.chainLantern(x, top, z, p.between(2, 6), Blocks.f_50682_.m_49966_());
            } else {
                p.spike(x, top, z, p.between(3, 7), Blocks.f_152550_.m_49966_(),
                        Blocks.f_50453_.m_49966_());
            }
        }

        @Override
        void debrisTop(ArenaPlan p, int x, int y, int z, int size) {
            // Debris smaller than 3 gets no top. Otherwise a coin flip chooses between a short
            // capped block with candles beside it and a three-high post with a block at its foot.
            if (size < 3) return;
            if (p.chance(0.5)) {
                p.set(x, y, z, Blocks.f_152555_.m_49966_());
                p.set(x, y + 1, z, ArenaPlan.slab(Blocks.f_152561_, false));
                p.set(x + 1, y, z, candles(p));
            } else {
                for (int yy = 0; yy < 3; yy++) p.set(x, y + yy, z, Blocks.f_152589_.m_49966_());
                p.set(x, y + 3, z, Blocks.f_50682_.m_49966_());
                p.set(x + 1, y, z, Blocks.f_152554_.m_49966_());
            }
        }
    }

    // ===============================================================================================
    // 2 — FORGE DU NETHER : gauntlet, fire, blaze and nether bosses.
    // ===============================================================================================

    static final class Forge extends ArenaStyle {
        /**
         * Assigns nearly the whole palette, unlike Necropolis. rockB and shaft are built through
         * ArenaPlan.axis on Direction.Axis.Y, and colBaseStairs and capStairs hold Block values
         * rather than states.
         */
        Forge() {
            this.base = Blocks.f_50730_.m_49966_();
            this.rockA = Blocks.f_50730_.m_49966_();
            this.rockB = ArenaPlan.axis(Blocks.f_50137_, Direction.Axis.Y);
            this.rockC = Blocks.f_50134_.m_49966_();
            this.core = Blocks.f_50450_.m_49966_();
            this.floor = Blocks.f_50735_.m_49966_();
            this.floorAlt = Blocks.f_50734_.m_49966_();
            this.crack = Blocks.f_50736_.m_49966_();
            this.band = Blocks.f_50706_.m_49966_();
            this.spoke = Blocks.f_50197_.m_49966_();
            this.lamp = Blocks.f_50701_.m_49966_();
            this.edge = Blocks.f_50737_.m_49966_();
            this.walk = Blocks.f_50730_.m_49966_();
            this.walkAlt = Blocks.f_152597_.m_49966_();
            this.wall = Blocks.f_50740_.m_49966_();
            this.post = Blocks.f_50706_.m_49966_();
            this.postTop = Blocks.f_50681_.m_49966_();
            this.colBase = Blocks.f_50734_.m_49966_();
            this.colBaseStairs = Blocks.f_50707_;
            this.shaft = ArenaPlan.axis(Blocks.f_50138_, Direction.Axis.Y);
            this.flute = Blocks.f_50711_.m_49966_();
            this.cap = Blocks.f_50737_.m_49966_();
            this.capStairs = Blocks.f_50739_;
            this.arch = Blocks.f_50197_.m_49966_();
            this.archFill = Blocks.f_50735_.m_49966_();
            this.battlement = Blocks.f_50732_.m_49966_();
            this.hang = Blocks.f_50681_.m_49966_();
            this.lightLevel = 13;
            this.columnHeight = 12;
        }

        @Override
        Block capStairsSlab() { return Blocks.f_50738_; }

        @Override
        BlockState floorAt(ArenaPlan p, int x, int z, double dist, double ang, int arenaR) {
            BlockState base = super.floorAt(p, x, z, dist, ang, arenaR);
            // Swaps a cell only when the parent returned this style's floor object itself and
            // p.chance(0.03) holds; by identity, floorAlt and crack cells are left as they are.
            if (base == floor && p.chance(0.03)) return Blocks.f_50706_.m_49966_();
            return base;
        }

        @Override
        void emblem(ArenaPlan p, int r) {
            star(p, 7, Blocks.f_50706_.m_49966_(), Blocks.f_50735_.m_49966_(),
                    Blocks.f_50074_.m_49966_(), Blocks.f_50701_.m_49966_(), 6);
        }

        @Override
        void columnTop(ArenaPlan p, int x, int y, int z) {
            p.set(x, y, z, Blocks.f_50683_.m_49966_());
        }

        // ---- cover: a plinth with a stack behind it and workshop blocks around ----

        @Override
        void cover(ArenaPlan p, int r) {
            for (int i = 0; i < 4; i++) {
                double a = Math.PI / 4 + Math.PI / 2 * i;
                int x = round(Math.cos(a) * r * 0.55);
                int z = round(Math.sin(a) * r * 0.55);
                // inward is what ArenaPlan.facing gives for (-x, -z), the way back to the centre.
                // The stack goes two cells opposite to it, and the props are placed using offsets
                // along it and along the perpendicular direction.
                Direction inward = ArenaPlan.facing(-x, -z);
                p.fill(x - 2, 101, z - 2, x + 2, 101, z + 2, Blocks.f_50735_.m_49966_());
                p.fill(x - 1, 102, z - 1, x + 1, 102, z + 1, Blocks.f_50734_.m_49966_());
                // The centre of the 3×3 layer at 102 is replaced with another block straight after
                // the fill.
                p.set(x, 102, z, Blocks.f_152477_.m_49966_());
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    p.set(x + d.m_122429_() * 2, 102, z + d.m_122431_() * 2,
                            ArenaPlan.stairs(Blocks.f_50739_, d.m_122424_(), false));
                }
                // The stack, on the side away from the centre.
                int fx = x - inward.m_122429_() * 2;
                int fz = z - inward.m_122431_() * 2;
                // The stack runs from 102 to 109. Layers divisible by 3 (102, 105 and 108) use one
                // block and the rest the Y-axis block, with a cap at 110.
                for (int yy = 102; yy <= 109; yy++) {
                    p.set(fx, yy, fz, yy % 3 == 0 ? Blocks.f_50197_.m_49966_()
                            : ArenaPlan.axis(Blocks.f_50138_, Direction.Axis.Y));
                }
                p.set(fx, 110, fz, Blocks.f_50683_.m_49966_());
                // along comes from inward through m_122427_. The two props at ±2 along and one
                // cell outward face inward with the boolean property set true. The pair three
                // cells inward face along and inward respectively.
                Direction along = inward.m_122427_();
                p.set(x + along.m_122429_() * 2 - inward.m_122429_(), 102, z + along.m_122431_() * 2 - inward.m_122431_(),
                        ArenaPlan.facingState(Blocks.f_50620_, inward).m_61124_(BlockStateProperties.f_61443_, true));
                p.set(x - along.m_122429_() * 2 - inward.m_122429_(), 102, z - along.m_122431_() * 2 - inward.m_122431_(),
                        ArenaPlan.facingState(Blocks.f_50620_, inward).m_61124_(BlockStateProperties.f_61443_, true));
                p.set(x + along.m_122429_() + inward.m_122429_() * 3, 101, z + along.m_122431_() + inward.m_122431_() * 3,
                        ArenaPlan.facingState(Blocks.f_50322_, along));
                p.set(x - along.m_122429_() + inward.m_122429_() * 3, 101, z - along.m_122431_() + inward.m_122431_() * 3,
                        ArenaPlan.facingState(Blocks.f_50323_, inward));
                p.set(x + along.m_122429_() * 3, 101, z + along.m_122431_() * 3, Blocks.f_50625_.m_49966_());
                p.set(x - along.m_122429_() * 3, 101, z - along.m_122431_() * 3, Blocks.f_152600_.m_49966_());
                // The chainLantern starts at 106, one cell towards the centre, directly under the
                // beam end that the next lines set at 107.
                p.chainLantern(x + inward.m_122429_(), 106, z + inward.m_122431_(), 2,
                        Blocks.f_50681_.m_49966_());
                // A beam from the top of the stack to above the lantern.
                p.set(x + inward.m_122429_(), 107, z + inward.m_122431_(), Blocks.f_50738_.m_49966_());
                p.line(fx, 107, fz, x + inward.m_122429_(), 107, z + inward.m_122431_(),
                        Blocks.f_50738_.m_49966_());
            }
        }

        // ---- outskirts: a moat ring, outflows, props along the rim and chimney isles ----

        @Override
        void outskirts(ArenaPlan p, int r) {
            int ir = islandRadius(r);
            // Moat ring between two walls.
            for (int x = -ir - 3; x <= ir + 3; x++) {
                for (int z = -ir - 3; z <= ir + 3; z++) {
                    double dist = Math.sqrt(x * x + z * z);
                    if (dist > r + 6.3 && dist < r + 8.2 && onIsland(p, x, z, ir)) {
                        p.set(x, 100, z, Blocks.f_49991_.m_49966_());
                        p.set(x, 99, z, Blocks.f_50450_.m_49966_());
                    } else if (onRing(dist, r + 5.8, 0.9) || onRing(dist, r + 8.7, 0.9)) {
                        if (onIsland(p, x, z, ir)) p.set(x, 101, z, Blocks.f_50740_.m_49966_());
                    }
                }
            }
            // Six channels run outwards from the moat and fall off the island edge.
            for (int i = 0; i < 6; i++) {
                // Channels leave at 30°, 90°, 150° and so on. Each is walked outwards one block
                // per step, from r + 7 to r + 15.
                double a = 2 * Math.PI * (i + 0.5) / 6;
                double dx = Math.cos(a), dz = Math.sin(a);
                for (int t = 0; t <= 8; t++) {
                    int x = round(dx * (r + 7 + t));
                    int z = round(dz * (r + 7 + t));
                    // At the first cell off the island, two p.fall calls of 40 start side by side,
                    // the second one block across the channel. For a = 30°, |dx| = 0.87 exceeds
                    // |dz| = 0.5, so the second goes to z + 1. The break ends the channel there;
                    // if all nine steps stay on the island, no fall is made.
                    if (!onIsland(p, x, z, ir)) {
                        p.fall(x, 100, z, 40, Blocks.f_49991_);
                        p.fall(x + (Math.abs(dx) > Math.abs(dz) ? 0 : 1), 100,
                                z + (Math.abs(dx) > Math.abs(dz) ? 1 : 0), 40, Blocks.f_49991_);
                        break;
                    }
                    p.set(x, 100, z, Blocks.f_49991_.m_49966_());
                    p.set(x, 99, z, Blocks.f_50450_.m_49966_());
                    // Clearing y 101 opens the channel through anything already above it,
                    // including the outer wall ring at r + 8.7, which the channel crosses.
                    p.clear(x, 101, z);
                }
            }
            // Random props just outside the rim.
            int props = (int) (2 * Math.PI * (r + 2));
            // One candidate slot per block of circumference at r + 2; for r = 20, (int)(2π × 22) =
            // 138 slots. A slot is kept when p.chance(0.18) holds and its cell at r + 1.6 is
            // empty.
            for (int i = 0; i < props; i++) {
                if (!p.chance(0.18)) continue;
                double a = 2 * Math.PI * i / props;
                int x = round(Math.cos(a) * (r + 1.6));
                int z = round(Math.sin(a) * (r + 1.6));
                if (!p.empty(x, 101, z)) continue;
                Direction in = ArenaPlan.facing(-x, -z);
                BlockState prop;
                // Six cases drawn from p.between(0, 5); the default branch takes 5 and any other
                // value.
                switch (p.between(0, 5)) {
                    case 0 -> prop = ArenaPlan.facingState(Blocks.f_50322_, in.m_122427_());
                    case 1 -> prop = Blocks.f_50618_.m_49966_();
                    case 2 -> prop = ArenaPlan.facingState(Blocks.f_50620_, in)
                            .m_61124_(BlockStateProperties.f_61443_, true);
                    case 3 -> prop = Blocks.f_152598_.m_49966_();
                    case 4 -> prop = Blocks.f_50074_.m_49966_();
                    default -> prop = Blocks.f_50625_.m_49966_();
                }
                p.set(x, 101, z, prop);
            }
            // Four floating isles on the diagonals, each carrying a chimney.
            for (int i = 0; i < 4; i++) {
                double a = Math.PI / 4 + Math.PI / 2 * i;
                int x = round(Math.cos(a) * (ir + 13));
                int z = round(Math.sin(a) * (ir + 13));
                // These isles use y 92 and lie 13 blocks beyond islandRadius. The chimney on each
                // is 32 plus p.between(-3, 3) tall.
                int y = 92;
                p.floatingRock(x, y, z, 6, Blocks.f_50730_.m_49966_(), rockA, core);
                chimney(p, x, y + 1, z, 32 + p.between(-3, 3));
            }
        }

        /** Chimney: banded cylinder with lit windows, a crowned rim and a ring of posts on top. */
        void chimney(ArenaPlan p, int x, int y, int z, int height) {
            // A wider base of radius 4.5 over the first three layers, then the body at radius 3.5
            // up to y + height. The band and rim calls below pass true as the last cylinder flag;
            // these two pass false.
            p.cylinder(x, z, y, y + 2, 4.5, Blocks.f_50734_.m_49966_(), false);
            p.cylinder(x, z, y + 3, y + height, 3.5, Blocks.f_50735_.m_49966_(), false);
            // Bands every 7 layers from y + 6, at radius 3.9, slightly outside the body's 3.5.
            for (int yy = y + 6; yy < y + height; yy += 7) {
                p.cylinder(x, z, yy, yy, 3.9, Blocks.f_50197_.m_49966_(), true);
            }
            // Window rows every 7 layers from y + 4, each two high, with one block at offset 3 and
            // another at offset 4 on every horizontal side. For height 32 the rows start at y + 4,
            // 11, 18 and 25.
            for (int yy = y + 4; yy < y + height - 2; yy += 7) {
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    for (int k = 0; k < 2; k++) {
                        p.set(x + d.m_122429_() * 3, yy + k, z + d.m_122431_() * 3, Blocks.f_50701_.m_49966_());
                        p.set(x + d.m_122429_() * 4, yy + k, z + d.m_122431_() * 4, Blocks.f_50183_.m_49966_());
                    }
                }
            }
            // The rim is written at radius 4.4 and then overwritten inside radius 3.4, so the call
            // order decides which block fills the middle of that layer.
            p.cylinder(x, z, y + height + 1, y + height + 1, 4.4, Blocks.f_50737_.m_49966_(), true);
            p.cylinder(x, z, y + height + 1, y + height + 1, 3.4, Blocks.f_50450_.m_49966_(), false);
            // dx and dz step by 2 over -2 to 2, giving a 3×3 grid of nine posts, including the
            // centre.
            for (int dx = -2; dx <= 2; dx += 2) {
                for (int dz = -2; dz <= 2; dz += 2) {
                    p.set(x + dx, y + height + 2, z + dz, Blocks.f_50683_.m_49966_());
                }
            }
            // Eight blocks at 45° steps on radius 4.4: angle 0 gives (4, 0), and cos 45° × 4.4 =
            // 3.11 rounds to 3, giving (3, 3).
            for (int i = 0; i < 8; i++) {
                double a = 2 * Math.PI * i / 8;
                p.set(x + round(Math.cos(a) * 4.4), y + height + 2, z + round(Math.sin(a) * 4.4),
                        Blocks.f_50732_.m_49966_());
            }
        }

        @Override
        void hangUnder(ArenaPlan p, int x, int top, int z, double n) {
            double roll = p.random.nextDouble();
            // The roll is split 0.4, 0.2, 0.1 and 0.3 between a spike, a hanging strand, a
            // chainLantern and dripstone.
            if (roll < 0.4) {
                p.spike(x, top, z, p.between(4, 10), ArenaPlan.axis(Blocks.f_50137_, Direction.Axis.Y),
                        Blocks.f_50730_.m_49966_());
            } else if (roll < 0.6) {
                // A hanging strand ending in its own tip block, set fully grown when placed.
                int length = p.between(3, 8);
                for (int yy = 0; yy < length; yy++) {
                    p.soft(x, top - yy, z, (yy == length - 1 ? Blocks.f_50702_ : Blocks.f_50703_)
                            .m_49966_());
                }
                // Checks that the bottom cell holds the tip block before setting its property to
                // 25. Because p.set replaces whatever stands there, skipping the check would
                // overwrite a block that p.soft left in place.
                if (p.get(x, top - length + 1, z).m_60713_(Blocks.f_50702_)) {
                    p.set(x, top - length + 1, z,
                            Blocks.f_50702_.m_49966_().m_61124_(BlockStateProperties.f_61411_, 25));
                }
            } else if (roll < 0.7) {
                p.chainLantern(x, top, z, p.between(2, 5), Blocks.f_50681_.m_49966_());
            } else {
                p.dripstone(x, top, z, p.between(1, 4));
            }
        }

        @Override
        void debrisTop(ArenaPlan p, int x, int y, int z, int size) {
            // Needs size 3 or more and a passing p.chance(0.6). Direction.m_122407_ with
            // p.between(0, 3) chooses the first block's facing.
            if (size < 3 || !p.chance(0.6)) return;
            p.set(x, y, z, ArenaPlan.facingState(Blocks.f_50324_, Direction.m_122407_(p.between(0, 3))));
            p.set(x + 1, y, z, Blocks.f_50074_.m_49966_());
            p.set(x, y, z + 1, Blocks.f_50683_.m_49966_());
        }
    }

    // ===============================================================================================
    // 3 — JARDIN SUSPENDU : blossom, forest and plant bosses.
    // ===============================================================================================

    static final class Garden extends ArenaStyle {
        /**
         * Eight blocks, chosen with p.random.nextInt(FLOWERS.length) in floor, outskirts and
         * debrisTop.
         */
        private static final Block[] FLOWERS = {
                Blocks.f_50112_, Blocks.f_50111_, Blocks.f_50114_, Blocks.f_50115_, Blocks.f_50120_,
                Blocks.f_50121_, Blocks.f_50071_, Blocks.f_50113_};

        /**
         * Sets lightLevel 15 and brokenColumns 0.3. The block assigned to core is also used for
         * spoke and walkAlt, and floor and emblem below test for it at y 100.
         */
        Garden() {
            this.base = Blocks.f_152549_.m_49966_();
            this.rockA = Blocks.f_50069_.m_49966_();
            this.rockB = Blocks.f_50334_.m_49966_();
            this.rockC = Blocks.f_50079_.m_49966_();
            this.core = Blocks.f_152544_.m_49966_();
            this.floor = Blocks.f_50223_.m_49966_();
            this.floorAlt = Blocks.f_50222_.m_49966_();
            this.crack = Blocks.f_50224_.m_49966_();
            this.band = Blocks.f_50387_.m_49966_();
            this.spoke = Blocks.f_152544_.m_49966_();
            this.lamp = Blocks.f_220860_.m_49966_();
            this.edge = Blocks.f_50225_.m_49966_();
            this.walk = Blocks.f_50440_.m_49966_();
            this.walkAlt = Blocks.f_152544_.m_49966_();
            this.wall = Blocks.f_50607_.m_49966_();
            this.post = Blocks.f_50225_.m_49966_();
            this.postTop = Blocks.f_50681_.m_49966_();
            this.colBase = Blocks.f_50222_.m_49966_();
            this.colBaseStairs = Blocks.f_50194_;
            this.shaft = Blocks.f_50223_.m_49966_();
            this.flute = Blocks.f_50607_.m_49966_();
            this.cap = Blocks.f_50225_.m_49966_();
            this.capStairs = Blocks.f_50631_;
            this.arch = Blocks.f_50222_.m_49966_();
            this.archFill = Blocks.f_50223_.m_49966_();
            this.battlement = Blocks.f_50275_.m_49966_();
            this.hang = Blocks.f_50681_.m_49966_();
            this.lightLevel = 15;
            this.columnHeight = 11;
            this.brokenColumns = 0.3;
        }

        @Override
        Block capStairsSlab() { return Blocks.f_50645_; }

        @Override
        void floor(ArenaPlan p, int r) {
            // The parent floor must be laid first, because the loop below reads y 100 to decide
            // what grows on each cell.
            super.floor(p, r);
            // Plants scattered over the floor (not on the emblem or the outer ring).
            for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
                double dist = Math.sqrt(x * x + z * z);
                // Skips cells nearer than 8 to the centre and the outer two blocks; for r = 20,
                // plants can appear only between 8 and 18.
                if (dist > r - 2 || dist < 8) continue;
                BlockState below = p.get(x, 100, z);
                // Cells whose floor is not the core block get a plant only where the shifted noise
                // exceeds 0.66, which forms patches. Cells that are the core block get a plant
                // when p.chance(0.35) holds, with half of those drawn from FLOWERS.
                if (!below.m_60713_(Blocks.f_152544_)) {
                    if (p.noise2(x - 70, z + 70, 8.0) > 0.66) {
                        p.set(x, 101, z, Blocks.f_152543_.m_49966_());
                    }
                } else if (p.chance(0.35)) {
                    p.set(x, 101, z, p.chance(0.5) ? Blocks.f_50034_.m_49966_()
                            : FLOWERS[p.random.nextInt(FLOWERS.length)].m_49966_());
                }
            }
        }

        @Override
        void emblem(ArenaPlan p, int r) {
            star(p, 7, Blocks.f_50225_.m_49966_(), Blocks.f_152544_.m_49966_(),
                    Blocks.f_50281_.m_49966_(), Blocks.f_220860_.m_49966_(), 8);
            // Scans -6 to 6 around the centre and decorates only cells whose y 100 holds the core
            // block, so it must run after star. Each cell that passes p.chance(0.75) gets a facing
            // from m_122407_ and a count from p.between(1, 4).
            for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
                if (p.get(x, 100, z).m_60713_(Blocks.f_152544_) && p.chance(0.75)) {
                    p.set(x, 101, z, Blocks.f_271445_.m_49966_()
                            .m_61124_(BlockStateProperties.f_61374_, Direction.m_122407_(p.between(0, 3)))
                            .m_61124_(BlockStateProperties.f_271526_, p.between(1, 4)));
                }
            }
        }

        @Override
        void columnTop(ArenaPlan p, int x, int y, int z) {
            // A leaf cap on top of the column.
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                for (int dy = 0; dy <= 1; dy++) {
                    // A stepped diamond. At dy = 0, cells with |dx| + |dz| ≤ 3 (21 of the 25); at
                    // dy = 1, only |dx| + |dz| ≤ 1 (5 cells). Each is kept by p.chance(0.85) and
                    // placed with p.soft as an ArenaPlan.persistent state.
                    if (Math.abs(dx) + Math.abs(dz) + dy * 2 <= 3 && p.chance(0.85)) {
                        p.soft(x + dx, y + dy, z + dz, ArenaPlan.persistent(
                                p.chance(0.4) ? Blocks.f_152471_ : Blocks.f_152470_));
                    }
                }
            }
            // Vines trailing down the sides.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (p.chance(0.6)) {
                    // Vines start two layers below the cap and two cells out, on each side that
                    // passes p.chance(0.6).
                    glowVine(p, x + d.m_122429_() * 2, y - 2, z + d.m_122431_() * 2, p.between(2, 6));
                }
            }
        }

        void glowVine(ArenaPlan p, int x, int top, int z, int length) {
            // Builds downwards from top. The lowest piece uses a separate block with f_61411_ set
            // to 25, and every piece gets its f_155977_ flag from p.chance(0.45). The loop returns
            // at the first occupied cell, so a vine that meets a block ends up shorter and without
            // its end piece.
            for (int yy = 0; yy < length; yy++) {
                BlockState bit = (yy == length - 1 ? Blocks.f_152538_ : Blocks.f_152539_)
                        .m_49966_().m_61124_(BlockStateProperties.f_155977_, p.chance(0.45));
                if (yy == length - 1) bit = bit.m_61124_(BlockStateProperties.f_61411_, 25);
                if (!p.empty(x, top - yy, z)) return;
                p.set(x, top - yy, z, bit);
            }
        }

        @Override
        void arch(ArenaPlan p, int x1, int z1, int x2, int z2, int top) {
            // The parent arch is built first so the vines hang from it. steps is the Chebyshev
            // length of the span, and i runs from 2 to steps - 2, skipping two positions at each
            // end.
            super.arch(p, x1, z1, x2, z2, top);
            // Vines hanging from the underside of the arches.
            int steps = Math.max(Math.abs(x2 - x1), Math.abs(z2 - z1));
            for (int i = 2; i < steps - 1; i++) {
                double t = (double) i / steps;
                int x = round(x1 + (x2 - x1) * t);
                int z = round(z1 + (z2 - z1) * t);
                // underTop follows the arch's sine curve. With archRise 4 and t = 0.5, sin is 1
                // and underTop = top - 1 + 4 - 1 = top + 2.
                int underTop = top - 1 + round(archRise * Math.sin(Math.PI * t)) - 1;
                if (p.chance(0.35)) glowVine(p, x, underTop, z, p.between(1, 4));
                else if (p.chance(0.2)) p.soft(x, underTop, z, Blocks.f_152540_.m_49966_());
            }
        }

        // ---- cover: planted patches, each under a tree ----

        @Override
        void cover(ArenaPlan p, int r) {
            for (int i = 0; i < 4; i++) {
                double a = Math.PI / 4 + Math.PI / 2 * i;
                int x = round(Math.cos(a) * r * 0.55);
                int z = round(Math.sin(a) * r * 0.55);
                for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
                    // Each patch is a disc of radius 3 (dx² + dz² ≤ 9, 29 cells), with every cell
                    // kept by p.chance(0.7), so the ground under the tree is uneven.
                    if (dx * dx + dz * dz > 9 || !p.chance(0.7)) continue;
                    p.set(x + dx, 100, z + dz, (p.chance(0.5) ? Blocks.f_152549_
                            : Blocks.f_152544_).m_49966_());
                    if (p.chance(0.4)) p.set(x + dx, 101, z + dz,
                            Blocks.f_271445_.m_49966_()
                                    .m_61124_(BlockStateProperties.f_271526_, p.between(1, 4))
                                    .m_61124_(BlockStateProperties.f_61374_,
                                            Direction.m_122407_(p.between(0, 3))));
                }
                // The tree stands on y 101 at the patch centre, with trunk height p.between(7, 9)
                // and leaf radius 5.
                tree(p, x, 101, z, p.between(7, 9), Blocks.f_271170_, Blocks.f_271115_, 5);
            }
        }

        /** Tree with a straight trunk, four short limbs and a noisy leaf dome with hanging strands. */
        void tree(ArenaPlan p, int x, int y, int z, int height, Block log, Block leaves, int radius) {
            // The trunk fills y to y + height - 1, so top = y + height is the first layer above
            // it.
            for (int yy = 0; yy < height; yy++) p.set(x, y + yy, z, ArenaPlan.axis(log, Direction.Axis.Y));
            int top = y + height;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                int len = p.between(2, 3);
                for (int t = 1; t <= len; t++) {
                    // Limb height uses integer division: t = 1 sits at top - 2, and t = 2 and 3 at
                    // top - 1, so a limb rises one layer as it reaches out. Its axis comes from
                    // d.m_122434_().
                    p.set(x + d.m_122429_() * t, top - 2 + t / 2, z + d.m_122431_() * t,
                            ArenaPlan.axis(log, d.m_122434_()));
                }
            }
            BlockState foliage = ArenaPlan.persistent(leaves);
            // Leaf dome: an ellipsoid roughened by noise.
            for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -2; dy <= 3; dy++) {
                    // e measures the ellipsoid. With radius 5, dx = 4, dz = 0, dy = 0 gives 16/25
                    // + 0.25/7.5 ≈ 0.67, which is inside. dx = 3, dz = 0, dy = 3 gives 9/25 +
                    // 6.25/7.5 ≈ 1.19, kept only if noise above about 0.89 lifts the threshold 1 +
                    // (noise - 0.5) × 0.5 past it.
                    double e = (dx * dx + dz * dz) / (double) (radius * radius)
                            + (dy - 0.5) * (dy - 0.5) / 7.5;
                    if (e > 1.0 + (p.noise(x + dx + dy * 7, z + dz - dy * 5, 2.0) - 0.5) * 0.5) continue;
                    p.soft(x + dx, top + dy, z + dz, foliage);
                }
                // Hanging strands below the outer rim.
                double d = Math.sqrt(dx * dx + dz * dz);
                // Strands come from the outer band 3.5 < d ≤ 5 for radius 5. They run once per
                // column, not per layer, and hang from top - 3 downwards for p.between(1, 3)
                // cells.
                if (d > radius - 1.5 && d <= radius && p.chance(0.35)) {
                    int len = p.between(1, 3);
                    for (int t = 1; t <= len; t++) {
                        p.soft(x + dx, top - 2 - t, z + dz, foliage);
                    }
                }
            }
        }

        // ---- outskirts: a channel around the rim, scattered plants and grove isles ----

        @Override
        void outskirts(ArenaPlan p, int r) {
            int ir = islandRadius(r);
            for (int x = -ir - 3; x <= ir + 3; x++) for (int z = -ir - 3; z <= ir + 3; z++) {
                double dist = Math.sqrt(x * x + z * z);
                // Cells off the island or within r + 0.5 are skipped. Those from r + 0.5 to r +
                // 0.9 and from r + 2.4 to r + 5.6 receive nothing either.
                if (!onIsland(p, x, z, ir) || dist <= r + 0.5) continue;
                if (dist > r + 0.9 && dist < r + 2.4) {
                    // Channel ring just outside the rim.
                    p.set(x, 100, z, Blocks.f_49990_.m_49966_());
                    p.set(x, 99, z, Blocks.f_50079_.m_49966_());
                    if (p.chance(0.12)) p.set(x, 101, z, Blocks.f_50196_.m_49966_());
                    continue;
                }
                if (dist > r + 5.6 && p.empty(x, 101, z)) {
                    // One roll split into bands: below 0.2 a single plant; 0.2 to 0.28 a two-block
                    // plant, LOWER at 101 and UPPER at 102; then bands of 0.05, 0.07, 0.03 and
                    // 0.015, the last being a bush. Above 0.445 nothing is placed.
                    double roll = p.random.nextDouble();
                    if (roll < 0.2) p.set(x, 101, z, Blocks.f_50034_.m_49966_());
                    else if (roll < 0.28) {
                        p.set(x, 101, z, Blocks.f_50359_.m_49966_()
                                .m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER));
                        p.set(x, 102, z, Blocks.f_50359_.m_49966_()
                                .m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER));
                    } else if (roll < 0.33) p.set(x, 101, z, Blocks.f_50035_.m_49966_());
                    else if (roll < 0.4) p.set(x, 101, z,
                            FLOWERS[p.random.nextInt(FLOWERS.length)].m_49966_());
                    else if (roll < 0.43) p.set(x, 101, z, p.chance(0.5)
                            ? Blocks.f_152541_.m_49966_() : Blocks.f_152542_.m_49966_());
                    else if (roll < 0.445) bush(p, x, 101, z);
                }
            }
            // Grove isles on the diagonals, each with a tall tree.
            for (int i = 0; i < 4; i++) {
                double a = Math.PI / 4 + Math.PI / 2 * i;
                int x = round(Math.cos(a) * (ir + 13));
                int z = round(Math.sin(a) * (ir + 13));
                // Each isle's height is shifted by p.between(-4, 4) around 100, and the tree
                // stands two layers above the rock centre.
                int lift = p.between(-4, 4);
                int y = 100 + lift;
                p.floatingRock(x, y, z, 6, Blocks.f_50440_.m_49966_(),
                        Blocks.f_50493_.m_49966_(), Blocks.f_50069_.m_49966_());
                tree(p, x, y + 2, z, p.between(8, 11), Blocks.f_49999_,
                        p.chance(0.5) ? Blocks.f_152471_ : Blocks.f_152470_, 5);
                // A fall off the isle's outer side.
                double out = Math.atan2(z, x);
                // atan2(z, x) is the isle's own bearing from the arena centre, so a point 7 blocks
                // farther along it lies on the isle's far side.
                int wx = x + round(Math.cos(out) * 7.0), wz = z + round(Math.sin(out) * 7.0);
                p.fall(wx, y, wz, 45, Blocks.f_49990_);
            }
        }

        /** A small leaf bush: a three-by-three layer topped by a cross. */
        void bush(ArenaPlan p, int x, int y, int z) {
            // One of two blocks is chosen once per bush. All 9 cells at y and the 5-cell cross at
            // y + 1 go through p.soft as a persistent state.
            Block leaves = p.chance(0.5) ? Blocks.f_152471_ : Blocks.f_152470_;
            BlockState foliage = ArenaPlan.persistent(leaves);
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                p.soft(x + dx, y, z + dz, foliage);
                if (dx == 0 || dz == 0) p.soft(x + dx, y + 1, z + dz, foliage);
            }
        }

        @Override
        void hangUnder(ArenaPlan p, int x, int top, int z, double n) {
            // The roll is split 0.3, 0.3, 0.1, 0.15 and 0.15: a single block, a glowVine, another
            // single block, a spike, and dripstone.
            double roll = p.random.nextDouble();
            if (roll < 0.3) {
                p.soft(x, top, z, Blocks.f_152548_.m_49966_());
            } else if (roll < 0.6) {
                glowVine(p, x, top, z, p.between(2, 9));
            } else if (roll < 0.7) {
                p.soft(x, top, z, Blocks.f_152540_.m_49966_());
            } else if (roll < 0.85) {
                p.spike(x, top, z, p.between(3, 8), Blocks.f_50069_.m_49966_(),
                        Blocks.f_50079_.m_49966_());
            } else {
                p.dripstone(x, top, z, p.between(1, 4));
            }
        }

        @Override
        BlockState debrisSkin() { return Blocks.f_50440_.m_49966_(); }

        @Override
        void debrisTop(ArenaPlan p, int x, int y, int z, int size) {
            // Debris of size 3 or more gets a bush; smaller pieces get a FLOWERS block when
            // p.chance(0.6) holds.
            if (size >= 3) bush(p, x, y, z);
            else if (p.chance(0.6)) p.set(x, y, z, FLOWERS[p.random.nextInt(FLOWERS.length)].m_49966_());
        }
    }

    // ===============================================================================================
    // 4 — ABÎME DE CRISTAL : obsidian, void, end and dragon bosses.
    // ===============================================================================================

    static final class Abyss extends ArenaStyle {
        /**
         * band, post and shaft use ArenaPlan.axis on Y. postTop and hang use facingState UP and
         * DOWN, so the same block points opposite ways above and below.
         */
        Abyss() {
            this.base = Blocks.f_50259_.m_49966_();
            this.rockA = Blocks.f_50259_.m_49966_();
            this.rockB = Blocks.f_50443_.m_49966_();
            this.rockC = Blocks.f_50080_.m_49966_();
            this.core = Blocks.f_50080_.m_49966_();
            this.floor = Blocks.f_50443_.m_49966_();
            this.floorAlt = Blocks.f_50492_.m_49966_();
            this.crack = Blocks.f_50259_.m_49966_();
            this.band = ArenaPlan.axis(Blocks.f_50441_, Direction.Axis.Y);
            this.spoke = Blocks.f_50080_.m_49966_();
            this.lamp = Blocks.f_220861_.m_49966_();
            this.edge = Blocks.f_50080_.m_49966_();
            this.walk = Blocks.f_50259_.m_49966_();
            this.walkAlt = Blocks.f_50443_.m_49966_();
            this.wall = Blocks.f_50614_.m_49966_();
            this.post = ArenaPlan.axis(Blocks.f_50441_, Direction.Axis.Y);
            this.postTop = ArenaPlan.facingState(Blocks.f_50489_, Direction.UP);
            this.colBase = Blocks.f_50080_.m_49966_();
            this.colBaseStairs = Blocks.f_50442_;
            this.shaft = ArenaPlan.axis(Blocks.f_50441_, Direction.Axis.Y);
            this.flute = Blocks.f_50614_.m_49966_();
            this.cap = Blocks.f_50723_.m_49966_();
            this.capStairs = Blocks.f_50442_;
            this.arch = Blocks.f_50492_.m_49966_();
            this.archFill = Blocks.f_50443_.m_49966_();
            this.battlement = Blocks.f_50614_.m_49966_();
            this.hang = ArenaPlan.facingState(Blocks.f_50489_, Direction.DOWN);
            this.lightLevel = 12;
            this.columnHeight = 14;
            this.archRise = 4;
        }

        @Override
        Block capStairsSlab() { return Blocks.f_50469_; }

        @Override
        BlockState rock(ArenaPlan p, int x, int y, int z, double n) {
            // The tests run in order. First, n > 0.55 together with a layered noise above 0.78.
            // Then any n above 0.65 gives the core block. Then a separate noise above 0.86 gives a
            // third block at any n. Only after that does the parent's rock apply.
            if (n > 0.55 && p.noise(x * 1.9 + y, z * 1.9 - y, 3.0) > 0.78) {
                return Blocks.f_50723_.m_49966_();
            }
            if (n > 0.65) return Blocks.f_50080_.m_49966_();
            if (p.noise(x * 2 + y * 4, z * 2, 3.0) > 0.86) {
                return Blocks.f_152490_.m_49966_();
            }
            return super.rock(p, x, y, z, n);
        }

        @Override
        void emblem(ArenaPlan p, int r) {
            star(p, 7, Blocks.f_50080_.m_49966_(), Blocks.f_50505_.m_49966_(),
                    Blocks.f_50723_.m_49966_(), Blocks.f_220861_.m_49966_(), 7);
            for (int i = 0; i < 7; i++) {
                // Seven points on radius 8.6, starting at -π/2. Each puts one block in the floor
                // at 100 with a facingState UP block above it; for i = 0 the point is (0, -9).
                double a = 2 * Math.PI * i / 7 - Math.PI / 2;
                int x = round(Math.cos(a) * 8.6);
                int z = round(Math.sin(a) * 8.6);
                p.set(x, 100, z, Blocks.f_152490_.m_49966_());
                p.set(x, 101, z, ArenaPlan.facingState(Blocks.f_152492_, Direction.UP));
            }
        }

        @Override
        void columnTop(ArenaPlan p, int x, int y, int z) {
            // Two blocks stacked on the column top, plus a facingState UP block on each of the
            // four horizontal neighbours at y.
            p.set(x, y, z, Blocks.f_152490_.m_49966_());
            p.set(x, y + 1, z, ArenaPlan.facingState(Blocks.f_152492_, Direction.UP));
            for (Direction d : Direction.Plane.HORIZONTAL) {
                p.set(x + d.m_122429_(), y, z + d.m_122431_(),
                        ArenaPlan.facingState(Blocks.f_50489_, Direction.UP));
            }
        }

        // ---- cover: tall cylinders with a lit cage on top and growths at their foot ----

        @Override
        void cover(ArenaPlan p, int r) {
            for (int i = 0; i < 4; i++) {
                double a = Math.PI / 4 + Math.PI / 2 * i;
                int x = round(Math.cos(a) * r * 0.55);
                int z = round(Math.sin(a) * r * 0.55);
                // Alternate heights: 11 and 15.
                int h = 11 + (i % 2) * 4;
                // The cylinder spans 101 to 100 + h with radius 2.2. The scan that follows
                // replaces cylinder cells in the surrounding 5×5 where noise exceeds 0.8; yy × 5
                // in the sample gives each layer its own pattern. The scan must run after the
                // cylinder to find those cells.
                p.cylinder(x, z, 101, 100 + h, 2.2, Blocks.f_50080_.m_49966_(), false);
                for (int yy = 101; yy <= 100 + h; yy++) {
                    for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                        if (p.get(x + dx, yy, z + dz).m_60713_(Blocks.f_50080_)
                                && p.noise(x + dx + yy * 5, z + dz, 2.0) > 0.8) {
                            p.set(x + dx, yy, z + dz, Blocks.f_50723_.m_49966_());
                        }
                    }
                }
                // top is the first layer above the cylinder: 112 for h = 11 and 116 for h = 15. A
                // two-high ring of eight cells around the centre stack and a 3×3 lid at top + 2
                // close the cage.
                int top = 100 + h + 1;
                p.set(x, top, z, Blocks.f_152490_.m_49966_());
                p.set(x, top + 1, z, ArenaPlan.facingState(Blocks.f_152492_, Direction.UP));
                for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    p.set(x + dx, top, z + dz, Blocks.f_50183_.m_49966_());
                    p.set(x + dx, top + 1, z + dz, Blocks.f_50183_.m_49966_());
                }
                p.fill(x - 1, top + 2, z - 1, x + 1, top + 2, z + 1, Blocks.f_50183_.m_49966_());
                // The light sits at z + 2, one cell outside the cage ring, which spans ±1.
                p.light(x, top + 1, z + 2, 12);
                // Six tries within ±3 of the centre. Only tries that find 101 empty place a
                // growth, so tries that land inside the cylinder are dropped.
                for (int k = 0; k < 6; k++) {
                    int dx = x + p.between(-3, 3), dz = z + p.between(-3, 3);
                    if (p.empty(dx, 101, dz)) {
                        p.set(dx, 101, dz, ArenaPlan.facingState(
                                p.chance(0.5) ? Blocks.f_152492_ : Blocks.f_152493_, Direction.UP));
                    }
                }
            }
        }

        // ---- outskirts: crystal clusters, four shafts opened to the sky, floating shards ----

        @Override
        void outskirts(ArenaPlan p, int r) {
            int ir = islandRadius(r);
            // Scattered crystal clusters outside the rim.
            int clusters = (int) (2 * Math.PI * (r + 7) / 4.0);
            // One cluster slot per four blocks of circumference at r + 7; for r = 20, (int)(2π ×
            // 27 / 4) = 42. The angle shifts by up to a whole slot, and the distance by up to 2.5
            // past r + 6.
            for (int i = 0; i < clusters; i++) {
                double a = 2 * Math.PI * (i + p.random.nextDouble()) / clusters;
                double dist = r + 6 + p.random.nextDouble() * 2.5;
                int x = round(Math.cos(a) * dist);
                int z = round(Math.sin(a) * dist);
                // A cluster needs an island cell with 101 empty. Its column is p.between(1, 3)
                // blocks high from 101, topped with a facingState UP block, and each horizontal
                // side that passes p.chance(0.5) gets a growth through p.soft.
                if (!onIsland(p, x, z, ir) || !p.empty(x, 101, z)) continue;
                int h = p.between(1, 3);
                for (int yy = 0; yy < h; yy++) p.set(x, 101 + yy, z, Blocks.f_152490_.m_49966_());
                p.set(x, 101 + h, z, ArenaPlan.facingState(Blocks.f_152492_, Direction.UP));
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    if (p.chance(0.5)) p.soft(x + d.m_122429_(), 101, z + d.m_122431_(),
                            ArenaPlan.facingState(Blocks.f_152492_, d));
                }
            }
            // Four framed pedestals on the diagonals, with the column above kept clear.
            for (int i = 0; i < 4; i++) {
                double a = Math.PI / 4 + Math.PI / 2 * i;
                int x = round(Math.cos(a) * (r + 7));
                int z = round(Math.sin(a) * (r + 7));
                // Pedestals sit on the diagonals at r + 7, inside the cluster band, so these p.set
                // calls can overwrite a cluster that already stands there.
                p.fill(x - 1, 100, z - 1, x + 1, 100, z + 1, Blocks.f_50075_.m_49966_());
                p.set(x, 101, z, Blocks.f_50273_.m_49966_());
                p.set(x, 102, z, Blocks.f_50210_.m_49966_());
                for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    p.set(x + dx, 101, z + dz, Blocks.f_50469_.m_49966_());
                }
                // Clears the single column above the pedestal from 103 up to 159, removing
                // anything placed there earlier.
                for (int yy = 103; yy < 160; yy++) p.clear(x, yy, z);
            }
            // Six floating shards around the island.
            for (int i = 0; i < 6; i++) {
                // Six shards at ir + 14 on bearings 30°, 90° and so on. Each is centred at 100 +
                // p.between(-6, 16), with length p.between(12, 20).
                double a = 2 * Math.PI * (i + 0.5) / 6;
                int x = round(Math.cos(a) * (ir + 14));
                int z = round(Math.sin(a) * (ir + 14));
                shard(p, x, 100 + p.between(-6, 16), z, p.between(12, 20));
            }
        }

        /** A floating double-pointed shard, widest at its middle, with growths on its flanks. */
        void shard(ArenaPlan p, int x, int y, int z, int length) {
            // Layers run from -length/2 to length/2 with integer division, so lengths 12 and 13
            // both give 13 layers, from -6 to 6. For length 12, width falls linearly, giving
            // radius 2.8 at t = 0, 1.6 at t = 3 and 0.4 at t = ±6.
            for (int t = -length / 2; t <= length / 2; t++) {
                double width = 1 - Math.abs(t) / (length / 2.0);
                double radius = 0.4 + width * 2.4;
                p.cylinder(x, z, y + t, y + t, radius, Blocks.f_50080_.m_49966_(), false);
                // The three middle layers (|t| < 2) get a second cylinder of another block, at the
                // same radius, with its flag true.
                if (Math.abs(t) < 2) p.cylinder(x, z, y + t, y + t, radius,
                        Blocks.f_50723_.m_49966_(), true);
            }
            // Growths go three cells out on each horizontal side of the centre layer, placed with
            // p.soft.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                p.soft(x + d.m_122429_() * 3, y, z + d.m_122431_() * 3,
                        ArenaPlan.facingState(Blocks.f_152492_, d));
            }
            // The light is at z + 4, beyond the widest layer's radius of 2.8.
            p.light(x, y, z + 4, 11);
        }

        @Override
        void hangUnder(ArenaPlan p, int x, int top, int z, double n) {
            // The roll is split 0.4, 0.25, 0.15 and 0.2: a long spike of one pair, a single
            // DOWN-facing block, another DOWN-facing block, and a shorter spike of a second pair.
            double roll = p.random.nextDouble();
            if (roll < 0.4) {
                p.spike(x, top, z, p.between(4, 12), Blocks.f_50080_.m_49966_(),
                        Blocks.f_50723_.m_49966_());
            } else if (roll < 0.65) {
                p.soft(x, top, z, ArenaPlan.facingState(Blocks.f_152492_, Direction.DOWN));
            } else if (roll < 0.8) {
                p.soft(x, top, z, ArenaPlan.facingState(Blocks.f_50489_, Direction.DOWN));
            } else {
                p.spike(x, top, z, p.between(3, 6), Blocks.f_50259_.m_49966_(),
                        Blocks.f_50443_.m_49966_());
            }
        }

        @Override
        void debrisTop(ArenaPlan p, int x, int y, int z, int size) {
            // Two blocks are placed at every size; only size 3 or more adds a third at x + 1.
            p.set(x, y, z, Blocks.f_152490_.m_49966_());
            p.set(x, y + 1, z, ArenaPlan.facingState(Blocks.f_152492_, Direction.UP));
            if (size >= 3) p.set(x + 1, y, z, ArenaPlan.facingState(Blocks.f_50489_, Direction.UP));
        }
    }

    // ===============================================================================================
    // 5 — COLISÉE DU SOLEIL : every other boss.
    // ===============================================================================================

    static final class Colosseum extends ArenaStyle {
        /**
         * Ten entries, some repeated, indexed by layer in rock and drawn at random in hangUnder;
         * the repeats make those blocks appear more often.
         */
        private static final Block[] STRATA = {
                Blocks.f_50352_, Blocks.f_50288_, Blocks.f_50291_,
                Blocks.f_50287_, Blocks.f_50288_, Blocks.f_50301_,
                Blocks.f_50299_, Blocks.f_50295_, Blocks.f_50352_,
                Blocks.f_50394_};
        /**
         * Number of seat rows; colonnade sets outer = r + 2 + TIERS.
         */
        private static final int TIERS = 10;

        /**
         * Only part of the palette is set; fields such as rockB, post, hang and battlement keep
         * ArenaStyle's values.
         */
        Colosseum() {
            this.base = Blocks.f_50062_.m_49966_();
            this.rockA = Blocks.f_50062_.m_49966_();
            this.core = Blocks.f_50301_.m_49966_();
            this.floor = Blocks.f_50471_.m_49966_();
            this.floorAlt = Blocks.f_50062_.m_49966_();
            this.crack = Blocks.f_50064_.m_49966_();
            this.band = Blocks.f_50396_.m_49966_();
            this.spoke = Blocks.f_50473_.m_49966_();
            this.lamp = Blocks.f_220859_.m_49966_();
            this.edge = Blocks.f_50063_.m_49966_();
            this.walk = Blocks.f_50471_.m_49966_();
            this.walkAlt = Blocks.f_50064_.m_49966_();
            this.wall = Blocks.f_50613_.m_49966_();
            this.shaft = ArenaPlan.axis(Blocks.f_50283_, Direction.Axis.Y);
            this.cap = Blocks.f_50282_.m_49966_();
            this.colBase = Blocks.f_50064_.m_49966_();
            this.colBaseStairs = Blocks.f_50636_;
            this.capStairs = Blocks.f_50284_;
            this.flute = Blocks.f_50613_.m_49966_();
            this.lightLevel = 15;
        }

        /**
         * colonnade reaches outer + 3.5 = r + 15.5 and the gates reach outer + 3 = r + 15, so r +
         * 16 keeps both inside the island.
         */
        @Override
        int islandRadius(int r) { return r + 16; } // room for the grandstand around the pit

        @Override
        Block capStairsSlab() { return Blocks.f_50649_; }

        @Override
        BlockState rock(ArenaPlan p, int x, int y, int z, double n) {
            // Horizontal strata, gently warped by noise.
            int band = Math.floorMod(y + (int) Math.round(p.noise(x, z, 14.0) * 3.0), STRATA.length);
            // Layers follow y, shifted by round(noise × 3) so the strata wander; floorMod keeps
            // the index in 0 to 9 even if the sum were negative. For y = 97 and noise 0.6, the
            // shift is round(1.8) = 2 and the index is 99 mod 10 = 9. The local band hides the
            // inherited band field inside this method.
            return STRATA[band].m_49966_();
        }

        @Override
        void emblem(ArenaPlan p, int r) {
            // Concentric disc: outer collar, inner ring, quartered tiles and a centre block.
            for (int x = -7; x <= 7; x++) for (int z = -7; z <= 7; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d > 7.5) continue;
                BlockState state;
                // The centre test comes before the inner-ring test. Above 6.4 is the collar, below
                // 1.2 the centre, above 5.4 the ring, and the rest is split into quarters by sign.
                // For (3, -2), d ≈ 3.61, so x ≥ 0 and z < 0 give EAST, and d ≥ 3.4 picks the
                // second tile.
                if (d > 6.4) state = Blocks.f_50396_.m_49966_();
                else if (d < 1.2) state = Blocks.f_50074_.m_49966_();
                else if (d > 5.4) state = Blocks.f_50395_.m_49966_();
                else {
                    Direction q = x >= 0 ? (z >= 0 ? Direction.SOUTH : Direction.EAST)
                            : (z >= 0 ? Direction.WEST : Direction.NORTH);
                    Block tile = d < 3.4 ? Blocks.f_50527_ : Blocks.f_50530_;
                    state = ArenaPlan.facingState(tile, q);
                }
                p.set(x, 100, z, state);
            }
        }

        // ---- rim: a three-high collar with a wall on top, banners and wall pieces facing in ----

        @Override
        void rim(ArenaPlan p, int r) {
            // Collar cells satisfy r - 0.5 < d ≤ r + 1.5, which is 19.5 to 21.5 for r = 20. All
            // three layers are set, the top one with a different block, and the wall at 104 covers
            // only the inner part up to r + 0.5.
            for (int x = -r - 3; x <= r + 3; x++) for (int z = -r - 3; z <= r + 3; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d <= r - .5 || d > r + 1.5) continue;
                for (int y = 101; y <= 103; y++) {
                    p.set(x, y, z, y == 103 ? Blocks.f_50063_.m_49966_()
                            : Blocks.f_50064_.m_49966_());
                }
                if (d <= r + .5) p.set(x, 104, z, Blocks.f_50613_.m_49966_());
            }
            // Alternating banners along the inner face of the collar.
            int banners = Math.max(16, r);
            // At least 16 banners, or one per block of radius when r is larger. They sit at radius
            // r - 1, just inside the collar's inner edge, offset half a slot from the axes.
            for (int i = 0; i < banners; i++) {
                double a = 2 * Math.PI * (i + 0.5) / banners;
                int x = round(Math.cos(a) * (r - 1));
                int z = round(Math.sin(a) * (r - 1));
                Direction inward = ArenaPlan.facing(-x, -z);
                // Placed only on an empty cell with a solid block on the side opposite inward, so
                // nothing hangs in the air.
                if (p.empty(x, 103, z) && !p.empty(x - inward.m_122429_(), 103, z - inward.m_122431_())) {
                    p.set(x, 103, z, ArenaPlan.facingState(
                            i % 2 == 0 ? Blocks.f_50392_ : Blocks.f_50434_, inward));
                }
                // Halfway between two banners, a lower piece hung on the collar.
                int tx = round(Math.cos(a + Math.PI / banners) * (r - 1));
                // Adding π/banners moves half a slot further round, so these lower pieces
                // alternate with the banners. The same empty-and-backed test is repeated at 102,
                // using this spot's own inward direction.
                int tz = round(Math.sin(a + Math.PI / banners) * (r - 1));
                Direction tInward = ArenaPlan.facing(-tx, -tz);
                if (p.empty(tx, 102, tz) && !p.empty(tx - tInward.m_122429_(), 102, tz - tInward.m_122431_())) {
                    p.set(tx, 102, tz, Blocks.f_50082_.m_49966_()
                            .m_61124_(BlockStateProperties.f_61374_, tInward));
                }
            }
        }

        // ---- colonnade: a grandstand of tiers around the pit, closed by an outer facade ----

        @Override
        void colonnade(ArenaPlan p, int r) {
            // For r = 20, outer = 32: tiers cover 21.5 < d ≤ 32.5 and the facade covers 32.5 < d ≤
            // 35.5.
            int outer = r + 2 + TIERS;
            for (int x = -outer - 4; x <= outer + 4; x++) for (int z = -outer - 4; z <= outer + 4; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d <= r + 1.5 || d > outer + 3.5) continue;
                if (d <= outer + 0.5) {
                    // Tiers: one step higher per block outwards, with sixteen aisles.
                    int tier = Math.min(TIERS - 1, (int) (d - (r + 1.5)));
                    // tier counts whole blocks past r + 1.5, capped at TIERS - 1. For r = 20 and d
                    // = 25, tier = (int)3.5 = 3, so y = 107: the base block fills 101 to 106 and
                    // the seat is at 107.
                    int y = 100 + 4 + tier;
                    for (int yy = 101; yy < y; yy++) p.set(x, yy, z, Blocks.f_50062_.m_49966_());
                    Direction out = ArenaPlan.facing(x, z);
                    // Aisle cells lie within 0.8 of one of 16 spokes, by spokeDistance with offset
                    // π/16, and get a slab over a block. Other cells get a stair facing
                    // ArenaPlan.facing(x, z), using a second stair block on tiers 2, 5 and 8.
                    boolean aisle = spokeDistance(d, Math.atan2(z, x), 16, Math.PI / 16) < 0.8;
                    if (aisle) {
                        p.set(x, y, z, ArenaPlan.slab(Blocks.f_50649_, false));
                        p.set(x, y - 1, z, Blocks.f_50064_.m_49966_());
                    } else {
                        Block seat = tier % 3 == 2 ? Blocks.f_50397_ : Blocks.f_50636_;
                        p.set(x, y, z, ArenaPlan.stairs(seat, out, false));
                    }
                } else {
                    // Outer facade in 48 bays, with two rows of openings on its outer face.
                    int top = 122;
                    // The facade stands 101 to 122, the same top that the posts and awnings below
                    // use.
                    double angle = Math.atan2(z, x);
                    // bay and inBay split the bearing into 48 equal bays and the position within
                    // one. Angle 0 gives (π / 2π) × 48 = 24 exactly, so bay 24 and inBay 0, an
                    // edge cell.
                    int bay = (int) Math.floor((angle + Math.PI) / (2 * Math.PI) * 48.0);
                    double inBay = (angle + Math.PI) / (2 * Math.PI) * 48.0 - bay;
                    for (int y = 101; y <= top; y++) {
                        // Openings are cut only in the outermost shell (d above outer + 2.5), in
                        // the middle half of each bay, on rows 103 to 107 and 111 to 115. Rows 108
                        // and 116, where (y - 100) % 8 == 0, take the band block, and bay edges
                        // below 0.2 or above 0.8 use a third block.
                        boolean opening = d > outer + 2.5 && inBay > 0.25 && inBay < 0.75
                                && (y >= 103 && y <= 107 || y >= 111 && y <= 115);
                        if (opening) continue;
                        BlockState wall = (y - 100) % 8 == 0 ? Blocks.f_50063_.m_49966_()
                                : (!(inBay < 0.2) && !(inBay > 0.8) ? Blocks.f_50062_.m_49966_()
                                : Blocks.f_50064_.m_49966_());
                        p.set(x, y, z, wall);
                    }
                    // Every even bay of the outer shell gets one more block at 123, above the
                    // facade top.
                    if (d > outer + 2.5 && bay % 2 == 0) {
                        p.set(x, top + 1, z, Blocks.f_50613_.m_49966_());
                    }
                }
            }
            int top = 122;
            // Posts along the top of the facade, each crowned by a head facing the centre.
            for (int i = 0; i < 24; i++) {
                // Twenty-four posts on radius outer + 2, running from 123 to 126. Each has a head
                // at 127 that alternates between two blocks and is rotated with rotationTowards
                // the origin.
                double a = 2 * Math.PI * i / 24;
                int x = round(Math.cos(a) * (outer + 2));
                int z = round(Math.sin(a) * (outer + 2));
                for (int yy = top + 1; yy <= top + 4; yy++) p.set(x, yy, z, Blocks.f_50479_.m_49966_());
                p.set(x, top + 5, z, ArenaPlan.rotation(
                        i % 2 == 0 ? Blocks.f_50428_ : Blocks.f_50418_,
                        ArenaPlan.rotationTowards(x, z, 0.0, 0.0)));
            }
            // Striped awnings over every other sector, sloping down towards the pit.
            for (int x = -outer - 2; x <= outer + 2; x++) for (int z = -outer - 2; z <= outer + 2; z++) {
                double d = Math.sqrt(x * x + z * z);
                // Awnings span r + 7 to outer + 1.5 in the 8 even sectors out of 16, striped by 96
                // slices of the full turn, six per sector. Height drops half a block per block
                // inwards: for r = 20, d = 33.5 gives y = 123, and d = 27 gives 123 - round(3.25)
                // = 120.
                if (d < r + 7 || d > outer + 1.5) continue;
                double a = Math.atan2(z, x);
                int bay = (int) Math.floor((a + Math.PI) / (2 * Math.PI) * 16);
                if (bay % 2 == 1) continue;
                int stripe = (int) Math.floor((a + Math.PI) / (2 * Math.PI) * 96);
                int y = top + 1 - (int) Math.round((outer + 1.5 - d) * .5);
                p.set(x, y, z, (stripe % 2 == 0 ? Blocks.f_50108_ : Blocks.f_50041_).m_49966_());
            }
            // Four gates, one per horizontal direction.
            for (int g = 0; g < 4; g++) gate(p, r, outer, g);
        }

        void gate(ArenaPlan p, int r, int outer, int g) {
            // g from 0 to 3 goes through Direction.m_122407_. ox and oz come from out, sx and sz
            // from along, so (ox·d2 + sx·w, oz·d2 + sz·w) is the cell d2 out and w across.
            Direction out = Direction.m_122407_(g);
            Direction along = out.m_122427_();
            int ox = out.m_122429_(), oz = out.m_122431_();
            int sx = along.m_122429_(), sz = along.m_122431_();
            // top is 126, four above the facade's 122, so the gatehouse stands above the
            // grandstand wall.
            int top = 126;
            // Gatehouse from inside the rim to the front of the facade, with a tunnel through it.
            for (int d2 = r - 1; d2 <= outer + 3; d2++) {
                // The block spans d2 from r - 1 to outer + 3, w from -5 to 5, and layers 101 to
                // 126. The tunnel (|w| ≤ 2, y ≤ 105) is cleared, except for a layer of another
                // block at d2 = r. Interior cells get the base block, and the outline (|w| = 5 or
                // either end row) gets a band every 6 layers, at 106, 112, 118 and 124.
                for (int w = -5; w <= 5; w++) {
                    int x = ox * d2 + sx * w, z = oz * d2 + sz * w;
                    for (int y = 101; y <= top; y++) {
                        boolean inside = Math.abs(w) <= 2 && y <= 105;
                        BlockState state;
                        if (inside) state = d2 == r ? Blocks.f_50183_.m_49966_()
                                : Blocks.f_50016_.m_49966_();
                        else if (Math.abs(w) != 5 && d2 != r - 1 && d2 != outer + 3)
                            state = Blocks.f_50062_.m_49966_();
                        else state = (y - 100) % 6 == 0 ? Blocks.f_50063_.m_49966_()
                                : Blocks.f_50064_.m_49966_();
                        // When the chosen state's m_60795_() is true, the cell goes through
                        // p.clear rather than p.set.
                        if (state.m_60795_()) p.clear(x, y, z);
                        else p.set(x, y, z, state);
                    }
                    // Crenellations along the outline, and a paved floor through the tunnel.
                    if ((Math.abs(w) + d2) % 2 == 0 && (Math.abs(w) == 5 || d2 == r - 1 || d2 == outer + 3)) {
                        // Only outline cells where |w| + d2 is even get a block at 127, which
                        // makes a checkerboard along the outline.
                        p.set(x, top + 1, z, Blocks.f_50613_.m_49966_());
                    }
                    // The tunnel floor at 100 is repaved only beyond d2 = r, leaving the arena
                    // floor inside the rim as it was.
                    if (Math.abs(w) <= 2 && d2 > r) p.set(x, 100, z, Blocks.f_50396_.m_49966_());
                }
            }
            // mx, mz is the gatehouse's inner face at d2 = r - 1, on the gate's centre line.
            int mx = ox * (r - 1), mz = oz * (r - 1);
            // Lintel over the tunnel mouth, one lower at its ends.
            for (int w = -3; w <= 3; w++) {
                // The lintel spans w = -3 to 3 at 107 and drops to 106 at both ends, across the
                // tunnel's five-wide mouth.
                int y = 106 + (Math.abs(w) == 3 ? 0 : 1);
                p.set(mx + sx * w, y, mz + sz * w, Blocks.f_50395_.m_49966_());
            }
            // w steps by 6, so only -3 and 3. One cell inward of the inner face, each gets a piece
            // at 104 and a banner at 109 facing out.m_122424_(), with the banner block alternating
            // by gate parity.
            for (int w = -3; w <= 3; w += 6) {
                int x = mx + sx * w - ox, z = mz + sz * w - oz;
                p.set(x, 104, z, Blocks.f_50082_.m_49966_()
                        .m_61124_(BlockStateProperties.f_61374_, out.m_122424_()));
                p.set(x, 109, z, ArenaPlan.facingState(
                        g % 2 == 0 ? Blocks.f_50392_ : Blocks.f_50434_, out.m_122424_()));
            }
            // Corner posts on the gatehouse, each crowned by a head facing the centre.
            for (int w : new int[]{-5, 5}) {
                // The four corners of the gatehouse outline, each with a post from 127 to 129 and
                // a head at 130 rotated towards the origin.
                for (int d2 : new int[]{r - 1, outer + 3}) {
                    int x = ox * d2 + sx * w, z = oz * d2 + sz * w;
                    for (int y = top + 1; y <= top + 3; y++) p.set(x, y, z, Blocks.f_50479_.m_49966_());
                    p.set(x, top + 4, z, ArenaPlan.rotation(Blocks.f_50428_,
                            ArenaPlan.rotationTowards(x, z, 0.0, 0.0)));
                }
            }
            // A light level of 13 inside the tunnel, r + 3 along out, at 103.
            p.light(ox * (r + 3), 103, oz * (r + 3), 13);
            // The north gate also carries the imperial box.
            if (out == Direction.NORTH) imperialBox(p, r, out, along);
        }

        /** The imperial box: a raised loggia with a throne, built into the north gate. */
        void imperialBox(ArenaPlan p, int r, Direction out, Direction along) {
            int ox = out.m_122429_(), oz = out.m_122431_();
            int sx = along.m_122429_(), sz = along.m_122431_();
            int floorY = 109;
            // The floor is at 109, four above the tunnel top at 105. Rows d from r - 3 to r + 2
            // and w from -4 to 4 make it 6 deep and 9 wide, with the first two rows in front of
            // the gatehouse's inner face, overhanging the arena. Because gate calls this after its
            // own loop, the clears here carve into walls already built.
            for (int d = r - 3; d <= r + 2; d++) {
                for (int w = -4; w <= 4; w++) {
                    int x = ox * d + sx * w, z = oz * d + sz * w;
                    p.set(x, floorY, z, Blocks.f_50333_.m_49966_());
                    // Hollow out the box behind its front row.
                    for (int y = floorY + 1; y <= floorY + 4; y++) if (d >= r - 1) p.clear(x, y, z);
                    // The front row gets a parapet at 110, with the pillar block at both ends, w =
                    // ±4.
                    if (d == r - 3) p.set(x, floorY + 1, z,
                            Math.abs(w) == 4 ? Blocks.f_50283_.m_49966_()
                                    : Blocks.f_50413_.m_49966_());
                    // Upside-down stairs under the front part of the floor.
                    if (d < r - 1) p.set(x, floorY - 1, z,
                            ArenaPlan.stairs(Blocks.f_50284_, out, true));
                    // A central strip through the box.
                    if (Math.abs(w) <= 1 && d >= r - 2) p.set(x, floorY + 1, z, Blocks.f_50350_.m_49966_());
                }
            }
            // Front corner pillars.
            for (int w : new int[]{-4, 4}) {
                for (int y = floorY + 1; y <= floorY + 4; y++) {
                    p.set(ox * (r - 3) + sx * w, y, oz * (r - 3) + sz * w, Blocks.f_50283_.m_49966_());
                }
            }
            // Roof, with a stair edge at the front.
            for (int w = -4; w <= 4; w++) {
                // The roof at 114 puts a stair on the front row, r - 3, and the floor block on
                // rows r - 2 to r + 2.
                p.set(ox * (r - 3) + sx * w, floorY + 5, oz * (r - 3) + sz * w,
                        ArenaPlan.stairs(Blocks.f_50284_, out, true));
                for (int d = r - 2; d <= r + 2; d++) {
                    p.set(ox * d + sx * w, floorY + 5, oz * d + sz * w, Blocks.f_50333_.m_49966_());
                }
            }
            // Throne at the back, with pieces at its sides and banners behind them.
            int tx = ox * (r + 1), tz = oz * (r + 1);
            // The throne sits at r + 1 on the centre line: a base at 110 and a stair facing out at
            // 111, with a two-high back one row farther out at 111 and 112. The pieces at w = ±2
            // and the banners at 112 behind them frame it.
            p.set(tx, floorY + 1, tz, Blocks.f_50074_.m_49966_());
            p.set(tx, floorY + 2, tz, ArenaPlan.stairs(Blocks.f_50284_, out, false));
            p.set(tx + ox, floorY + 2, tz + oz, Blocks.f_50074_.m_49966_());
            p.set(tx + ox, floorY + 3, tz + oz, Blocks.f_50074_.m_49966_());
            for (int w : new int[]{-2, 2}) {
                p.set(tx + sx * w, floorY + 1, tz + sz * w, Blocks.f_50683_.m_49966_());
                p.set(tx + sx * w + ox, floorY + 3, tz + sz * w + oz,
                        ArenaPlan.facingState(Blocks.f_50392_, out.m_122424_()));
            }
            // A light level of 14 two rows in front of the throne, at r - 1, layer 112.
            p.light(tx - ox * 2, floorY + 3, tz - oz * 2, 14);
        }

        // ---- cover: stepped podiums carrying a tall banded pillar ----

        @Override
        void cover(ArenaPlan p, int r) {
            // Podium: a 5×5 at 101, a 3×3 at 102, and stairs at offset 2 on each side at 102. Then
            // a pillar from 103 to 112 whose layers divisible by 4 (104, 108 and 112) use a band
            // block, capped at 113 and 114, with corner blocks at 102.
            for (int i = 0; i < 4; i++) {
                double a = Math.PI / 4 + Math.PI / 2 * i;
                int x = round(Math.cos(a) * r * 0.55);
                int z = round(Math.sin(a) * r * 0.55);
                p.fill(x - 2, 101, z - 2, x + 2, 101, z + 2, Blocks.f_50064_.m_49966_());
                p.fill(x - 1, 102, z - 1, x + 1, 102, z + 1, Blocks.f_50063_.m_49966_());
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    p.set(x + d.m_122429_() * 2, 102, z + d.m_122431_() * 2,
                            ArenaPlan.stairs(Blocks.f_50636_, d.m_122424_(), false));
                }
                for (int y = 103; y <= 112; y++) p.set(x, y, z, y % 4 == 0
                        ? Blocks.f_50395_.m_49966_() : Blocks.f_50064_.m_49966_());
                p.set(x, 113, z, Blocks.f_50074_.m_49966_());
                p.set(x, 114, z, Blocks.f_152587_.m_49966_());
                for (int cx : new int[]{-2, 2}) for (int cz : new int[]{-2, 2}) {
                    p.set(x + cx, 102, z + cz, Blocks.f_50683_.m_49966_());
                }
            }
        }

        @Override
        void underside(ArenaPlan p, int r) { super.underside(p, r); }

        @Override
        void hangUnder(ArenaPlan p, int x, int top, int z, double n) {
            // When p.chance(0.55) holds, a spike uses two STRATA blocks drawn independently, which
            // can be the same; otherwise dripstone.
            if (p.chance(0.55)) {
                // Spikes in two random strata colours.
                Block a = STRATA[p.random.nextInt(STRATA.length)];
                Block b = STRATA[p.random.nextInt(STRATA.length)];
                p.spike(x, top, z, p.between(4, 11), a.m_49966_(), b.m_49966_());
            } else {
                p.dripstone(x, top, z, p.between(1, 5));
            }
        }

        @Override
        void debris(ArenaPlan p, int r) {
            // Does not call super.debris, so these ten rocks are this style's whole debris step.
            // Angles shift by up to 0.6 of a slot; distance runs from ir + 6 to ir + 14, height is
            // 100 plus p.between(-16, 6), and size is p.between(2, 4).
            int ir = islandRadius(r);
            // Ten small floating rocks around the island.
            for (int i = 0; i < 10; i++) {
                double a = 2 * Math.PI * (i + p.random.nextDouble() * 0.6) / 10;
                double dist = ir + 6 + p.random.nextDouble() * 8;
                int x = round(Math.cos(a) * dist);
                int z = round(Math.sin(a) * dist);
                int y = 100 + p.between(-16, 6);
                int size = p.between(2, 4);
                p.floatingRock(x, y, z, size, Blocks.f_50471_.m_49966_(),
                        Blocks.f_50288_.m_49966_(), Blocks.f_50301_.m_49966_());
            }
        }
    }
}
