package fr.evbeno.events.client.particle;

import fr.evbeno.events.network.MorphFxS2C;
import fr.evbeno.events.particle.MorphParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side rendering of a {@link MorphFxS2C}: a beam from the shooter's muzzle to the target, a
 * bursting impact, and a spiralling wrap around the shooter. Built from {@link MorphParticle}s.
 *
 * <p>All geometry is computed from the packet; only cosmetic variation uses the client
 * {@link RandomSource}.
 */
public final class MorphFx {
    /** Particles placed per block length along the beam. */
    private static final double BEAM_DENSITY = 3.0;
    /** Cap on points per beam, so a very long shot cannot flood the level. */
    private static final int BEAM_MAX_POINTS = 320;
    /** Radius of the helix strands wound around each beam, in blocks. */
    private static final double STRAND_RADIUS = 0.11;
    /** How many full turns the helix makes per block of beam length. */
    private static final double STRAND_PITCH = 1.4;
    private static final int WRAP_SPARKS = 36;
    /**
     * Spark counts per call to burst or wrap; the deny burst is both smaller and slower than the
     * impact burst.
     */
    private static final int IMPACT_SPARKS = 14;
    private static final int DENY_SPARKS = 6;
    private static final Vec3 UP = new Vec3(0, 1, 0);

    private MorphFx() {
    }

    /** Plays one packet. No-op while the client level is not loaded. */
    public static void play(MorphFxS2C fx) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // With no level loaded the packet is dropped, not queued, so it never plays later.
        if (level == null) return;
        Entity shooter = level.m_6815_(fx.shooter);
        RandomSource random = level.m_213780_();
        switch (fx.kind) {
            case MORPH -> {
                // Without a shooter the muzzle collapses onto the target, so beam returns at once
                // (length under 1e-3) and only the impact burst shows.
                Vec3 muzzle = shooter == null ? fx.target : muzzle(mc, shooter);
                beam(level, random, muzzle, fx.target, fx.primary, fx.secondary);
                burst(level, random, fx.target, IMPACT_SPARKS, 0.22, fx.primary, fx.secondary);
                if (shooter != null) {
                    wrap(level, random, shooter.m_20191_(), true, fx.primary, fx.secondary);
                }
            }
            case UNMORPH -> {
                if (shooter != null) {
                    wrap(level, random, shooter.m_20191_(), false, fx.primary, fx.secondary);
                }
            }
            case DENY -> {
                Vec3 muzzle = shooter == null ? fx.target : muzzle(mc, shooter);
                // A deny with no shooter bursts at the target point instead.
                burst(level, random, muzzle, DENY_SPARKS, 0.06, dim(fx.primary), dim(fx.secondary));
            }
            // Any other kind plays nothing.
            default -> {
            }
        }
    }

    /**
     * Where the beam leaves the caster: offset down-right of the crosshair, along the shooter's
     * facing. Any view other than the shooter's own first-person view uses a larger offset, so the
     * beam does not visibly clip through the caster's own model.
     */
    private static Vec3 muzzle(Minecraft mc, Entity shooter) {
        Vec3 eye = shooter.m_146892_();
        Vec3 look = shooter.m_20252_(1f);
        Vec3 right = look.m_82537_(UP);
        // A side vector of near-zero length cannot be normalised, so +X stands in for it.
        right = right.m_82556_() < 1e-6 ? new Vec3(1, 0, 0) : right.m_82541_();
        Vec3 down = look.m_82537_(right).m_82541_();
        boolean firstPerson = shooter == mc.m_91288_() && mc.f_91066_.m_92176_().m_90612_();
        return firstPerson
                ? eye.m_82549_(look.m_82490_(0.55)).m_82549_(right.m_82490_(0.24)).m_82549_(down.m_82490_(0.16))
                : eye.m_82549_(look.m_82490_(0.75)).m_82549_(right.m_82490_(0.36)).m_82549_(down.m_82490_(0.42));
    }

    /**
     * A helix running from {@code from} to {@code to}: a straight primary-colour core of sparks with
     * two secondary-colour strands wound around it, half a turn apart. The strand sparks have no
     * velocity, so they stay where they are placed.
     */
    private static void beam(ClientLevel level, RandomSource random, Vec3 from, Vec3 to,
                             int primary, int secondary) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // Also guards the division on the next line against a zero length.
        if (length < 1e-3) return;
        Vec3 axis = delta.m_82490_(1.0 / length);
        Vec3 sideA = axis.m_82537_(UP);
        sideA = sideA.m_82556_() < 1e-6 ? new Vec3(1, 0, 0) : sideA.m_82541_();
        Vec3 sideB = sideA.m_82537_(axis).m_82541_();
        // One point per third of a block, rounded up and capped at 320. A 10-block beam gets 30
        // points and 31 core sparks, since both ends are included. Past about 106.7 blocks the cap
        // holds and the spacing widens. Because length is at least 1e-3, points is at least 1 and
        // t never divides by zero.
        int points = (int) Math.min(BEAM_MAX_POINTS, Math.ceil(length * BEAM_DENSITY));
        for (int i = 0; i <= points; i++) {
            double t = (double) i / points;
            Vec3 core = from.m_82549_(delta.m_82490_(t));
            spawn(level, MorphParticles.SPARK, core, jitter(random, 0.004), primary);
            // t * length is the distance from the muzzle in blocks, so the twist rate stays at 1.4
            // turns per block whatever the beam length; a 10-block beam makes 14 turns.
            double angle = t * length * STRAND_PITCH * 6.2831854820251465;
            for (int s = 0; s < 2; s++) {
                // Adding PI to the phase puts the second strand opposite the first.
                double phase = angle + s * Math.PI;
                Vec3 offset = sideA.m_82490_(Math.cos(phase) * STRAND_RADIUS)
                        .m_82549_(sideB.m_82490_(Math.sin(phase) * STRAND_RADIUS));
                spawn(level, MorphParticles.SPARK, core.m_82549_(offset), Vec3.f_82478_, secondary);
            }
        }
    }

    /** A radial spray of drifting sparks. */
    private static void burst(ClientLevel level, RandomSource random, Vec3 at, int count,
                              double speed, int primary, int secondary) {
        for (int i = 0; i < count; i++) {
            Vec3 dir = new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_());
            // A near-zero draw cannot be normalised and is skipped, so a burst may emit fewer than
            // count sparks.
            if (dir.m_82556_() < 1e-6) continue;
            // Speed varies from 0.5x to 1.5x; with the impact's 0.22 that gives 0.11 to 0.33.
            Vec3 velocity = dir.m_82541_().m_82490_(speed * (0.5 + random.m_188500_()));
            spawn(level, MorphParticles.SPARK, at, velocity, i % 2 == 0 ? primary : secondary);
        }
    }

    /**
     * Wraps an entity's bounding box with two rings and a spiral of sparks. {@code rising} spirals
     * upward (morph); otherwise the spiral runs downward (unmorph).
     */
    private static void wrap(ClientLevel level, RandomSource random, AABB box, boolean rising,
                             int primary, int secondary) {
        Vec3 centre = box.m_82399_();
        // Half the larger of the two extents from m_82362_ and m_82385_, plus 0.25; a box 0.6
        // across gives 0.55.
        double radius = Math.max(box.m_82362_(), box.m_82385_()) * 0.5 + 0.25;
        double height = box.m_82376_();
        Vec3 feet = new Vec3(centre.f_82479_, box.f_82289_ + 0.05, centre.f_82481_);
        spawn(level, MorphParticles.RING, feet, Vec3.f_82478_, primary);
        spawn(level, MorphParticles.RING, new Vec3(centre.f_82479_, box.f_82289_ + height * 0.5, centre.f_82481_),
                Vec3.f_82478_, secondary);
        for (int i = 0; i < WRAP_SPARKS; i++) {
            double t = i / (double) WRAP_SPARKS;
            // Two full turns over the 36 sparks, each shifted by up to 0.3 radians at random.
            double angle = t * 6.2831854820251465 * 2 + random.m_188500_() * 0.3;
            // t stops at 35/36, so the topmost spark sits just under the box top when rising, and
            // exactly at it when falling.
            double y = box.f_82289_ + height * (rising ? t : 1 - t);
            Vec3 at = new Vec3(centre.f_82479_ + Math.cos(angle) * radius, y,
                    centre.f_82481_ + Math.sin(angle) * radius);
            // The horizontal part (-sin, cos) is perpendicular to the radius, so sparks drift
            // around the box while rising or sinking with the spiral.
            Vec3 velocity = new Vec3(-Math.sin(angle) * 0.04, rising ? 0.03 : -0.03, Math.cos(angle) * 0.04);
            // Every third spark takes the secondary colour: 12 of 36.
            spawn(level, MorphParticles.SPARK, at, velocity, (i % 3 == 0) ? secondary : primary);
        }
    }

    private static void spawn(ClientLevel level, SimpleParticleType type,
                              Vec3 at, Vec3 velocity, int colour) {
        Particle particle = Minecraft.m_91087_().f_91061_.m_107370_(type,
                at.f_82479_, at.f_82480_, at.f_82481_, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
        // A null particle is skipped and left untinted.
        if (particle != null) {
            // The colour is packed as 0xRRGGBB and any higher bits are ignored; 0xFF8000 tints to
            // (1.0, about 0.502, 0.0).
            particle.m_107253_((colour >> 16 & 0xFF) / 255f, (colour >> 8 & 0xFF) / 255f, (colour & 0xFF) / 255f);
        }
    }

    private static Vec3 jitter(RandomSource random, double amount) {
        return new Vec3(random.m_188583_() * amount, random.m_188583_() * amount,
                random.m_188583_() * amount);
    }

    /** A muted version of a colour, for rejection feedback. */
    private static int dim(int colour) {
        // Each channel becomes 40 + 2/5 of itself, multiplied before dividing so integer division
        // does not zero it. The range is 40 to 142, so no channel overflows into the next: white
        // becomes 0x8E8E8E, black 0x282828.
        int r = 40 + (colour >> 16 & 0xFF) * 2 / 5;
        int g = 40 + (colour >> 8 & 0xFF) * 2 / 5;
        int b = 40 + (colour & 0xFF) * 2 / 5;
        return r << 16 | g << 8 | b;
    }
}
