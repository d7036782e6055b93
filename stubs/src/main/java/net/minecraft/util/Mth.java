// Stand-in for Minecraft 1.20.1's Mth (not available here): only the members this mod calls.
package net.minecraft.util;

/** Plain math helpers. */
public class Mth {
    private Mth() {}

    /** sin of radians. */
    public static float m_14031_(float radians) {
        return (float) Math.sin(radians);
    }

    /** cos of radians. */
    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    /** Largest int not above v. */
    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }

    /** atan2(y, x) in radians. */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    public static int m_14045_(int v, int min, int max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** Linear interpolation: a at t = 0, b at t = 1. */
    public static float m_14179_(float t, float a, float b) {
        return a + t * (b - a);
    }

    /** Linear interpolation: a at t = 0, b at t = 1. */
    public static double m_14139_(double t, double a, double b) {
        return a + t * (b - a);
    }

    /** An angle in degrees brought into [-180, 180). */
    public static float m_14177_(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    /** Interpolates angles in degrees the short way round: a at t = 0, b at t = 1. */
    public static float m_14189_(float t, float a, float b) {
        return a + t * m_14177_(b - a);
    }

    /** A random int from min to max, both inclusive (min when max is below min). */
    public static int m_216271_(RandomSource random, int min, int max) {
        return min >= max ? min : min + random.m_188503_(max - min + 1);
    }
}
