/*
 * A tinted billboard particle whose size, fade and roll are driven by its age, plus three
 * providers (Spark, Rune, Wisp) that build it with fixed colours, sizes, lifetimes, gravity and
 * spin. The constructor randomises size, lifetime and starting roll once; each tick then
 * recomputes the size from the age fraction, sets the fade value and advances the roll by a
 * constant step. The providers change only the constructor arguments; Spark alone also adds 0.02
 * to the vertical velocity it is given.
 */
package fr.evbeno.events.arena.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Simple colored billboard particle for the arena vfx: peaks early, decelerates hard, bleeds size
 * as it ages, and optionally tumbles. Always rendered full bright.
 */
public class ArenaParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float spin; // radians advanced per tick (applied in the integrated quad roll)

    ArenaParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                  SpriteSet sprites, float r, float g, float b, float size, int life, float gravity, float spin) {
        // The super call gets zero velocity and the given vx, vy and vz are written to the fields
        // directly afterwards, so they take effect exactly as passed.
        super(level, x, y, z, 0.0, 0.0, 0.0);
        this.sprites = sprites;
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.f_107227_ = r;
        this.f_107228_ = g;
        this.f_107229_ = b;
        // Size is scaled by 0.75 plus half a random float. With a random value of 0.5, a Spark's
        // 0.12 stays 0.12.
        this.baseSize = size * (0.75f + this.f_107223_.m_188501_() * 0.5f);
        this.f_107663_ = baseSize;
        // Lifetime adds a random bonus bounded by life / 2 + 1. For a Spark (24) the bound is 13.
        this.f_107225_ = life + this.f_107223_.m_188503_(life / 2 + 1);
        this.f_107226_ = gravity;
        this.f_172258_ = 0.92f;
        this.spin = spin;
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2f);
        // The previous roll starts equal to the random current roll, so the first frame does not
        // blend from zero.
        this.f_107204_ = this.f_107231_;
        this.f_107219_ = false;
        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // When the super tick has set f_107220_, the sprite, roll, size and fade updates are
        // skipped.
        if (this.f_107220_) return;
        m_108339_(this.sprites);
        // The old roll is saved before the spin step is added, so rendering can blend between the
        // two values.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.spin;

        // Age fraction f = f_107224_ / f_107225_, running from 0 up to 1 over the randomised
        // lifetime.
        float f = (float) this.f_107224_ / this.f_107225_;
        // The size grows linearly to baseSize at f = 0.15, then falls to 0.405 of baseSize at f =
        // 1. At f = 0.075 it is half size; at f = 0.5 it is 0.755 of baseSize.
        this.f_107663_ = this.baseSize * (f < 0.15f ? (f / 0.15f) : (1f - (f - 0.15f) * 0.7f)); // expand then shrink
        // The fade value stays at 1 until f = 0.7, then falls linearly to 0 at f = 1. For example,
        // f = 0.85 gives 0.5.
        this.f_107230_ = f < 0.7f ? 1f : 1f - (f - 0.7f) / 0.3f; // hold, then fade out
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    protected int m_6355_(float partialTick) {
        return 0xF000F0; // full bright: readable in dark arenas
    }

    /** Warm ember: short-lived, tumbling fastest. */
    public record Spark(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz) {
            // Only this provider lifts the spawn velocity (+0.02 on y). Its 0.05 spin is the
            // largest of the three.
            return new ArenaParticle(level, x, y, z, vx, vy + 0.02, vz, sprites,
                    1.0f, 0.82f, 0.35f, 0.12f, 24, -0.01f, 0.05f);
        }
    }

    /** Gentle rune mote: floats up, barely tumbles. */
    public record Rune(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz) {
            return new ArenaParticle(level, x, y, z, vx, vy, vz, sprites,
                    0.72f, 0.45f, 1.0f, 0.16f, 30, -0.004f, 0.02f);
        }
    }

    /** Cold-colored wisp: the largest and longest-lived of the three. */
    public record Wisp(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz) {
            // These values (size 0.2, life 40) are the largest of the three providers. Its 0.01
            // spin is the smallest.
            return new ArenaParticle(level, x, y, z, vx, vy, vz, sprites,
                    0.55f, 0.95f, 1.0f, 0.2f, 40, -0.006f, 0.01f);
        }
    }
}
