// Stand-in for Minecraft 1.20.1's RandomSource (not available here): only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

/** A seeded pseudo-random source. */
public interface RandomSource {
    /** A source with a fresh random seed. */
    static RandomSource m_216327_() {
        return new Seeded(new Random().nextLong());
    }

    /** A source with the given seed: the same seed gives the same sequence. */
    static RandomSource m_216335_(long seed) {
        return new Seeded(seed);
    }

    void m_188584_(long seed);

    boolean m_188499_();

    /** In [0, 1). */
    double m_188500_();

    /** In [0, 1). */
    float m_188501_();

    /** In [0, bound). */
    int m_188503_(int bound);

    long m_188505_();

    /** Normal distribution, mean 0, deviation 1. */
    double m_188583_();

    /** Stand-in implementation backed by java.util.Random. */
    final class Seeded implements RandomSource {
        private final Random random;

        Seeded(long seed) {
            this.random = new Random(seed);
        }

        @Override public void m_188584_(long seed) { random.setSeed(seed); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public double m_188583_() { return random.nextGaussian(); }
    }
}
