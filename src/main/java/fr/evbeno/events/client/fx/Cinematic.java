package fr.evbeno.events.client.fx;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Camera cinematic. While active, the hand is not rendered and a Catmull-Rom
 * path carries the view over control points sent by the server. Letterbox bars
 * fade in and out with the sequence, and the move ends with a short eased
 * blend back to the player's own point of view.
 */
public final class Cinematic {

    /**
     * The blend back lasts 16 ticks after the path ends. The whole sequence runs for duration + 16
     * ticks.
     */
    private static final int BLEND_TICKS = 16;
    private static final int BARS_TICKS = 12;

    private static List<Vec3> path = List.of();
    private static Vec3 look = Vec3.f_82478_;
    private static int duration;
    /**
     * -1 means inactive. Otherwise this counts ticks since the last start().
     */
    private static int age = -1;

    private Cinematic() {}

    public static void start(List<Vec3> points, Vec3 lookAt, int ticks) {
        // Ignored calls keep any running cinematic. This guard also keeps along() off an empty
        // path and pose() from dividing by zero.
        if (points.isEmpty() || ticks <= 0) return;
        path = List.copyOf(points);
        look = lookAt;
        duration = ticks;
        // Only the first start makes this call, paired with the single m_172736_(true) in stop().
        // A restart while running just resets age.
        if (age < 0) {
            Minecraft.m_91087_().f_91063_.m_172736_(false);
        }
        age = 0;
    }

    public static void stop() {
        if (age >= 0) {
            age = -1;
            Minecraft.m_91087_().f_91063_.m_172736_(true);
        }
    }

    public static boolean active() {
        return age >= 0;
    }

    public static void tick() {
        if (age < 0) return;
        age++;
        // With duration 100 the sequence stops on the tick where age reaches 117.
        if (age > duration + BLEND_TICKS) stop();
    }

    /** Letterbox visibility 0..1, eased in and out over the whole sequence. */
    public static float bars(float partialTick) {
        if (age < 0) return 0f;
        float t = age + partialTick;
        float inBar = t / BARS_TICKS;
        // Bars ramp in over the first 12 ticks and out over the last 12. With duration 100, t = 6
        // and t = 110 both give 0.5 before easing.
        float outBar = (duration + BLEND_TICKS - t) / BARS_TICKS;
        return smooth(Mth.m_14036_(Math.min(inBar, outBar), 0f, 1f));
    }

    /**
     * Pose for this frame: x, y, z, yaw, pitch, and a flag that stays 1.0 until
     * the blend back is nearly done. Returns null when inactive.
     */
    public static double[] pose(Vec3 playerEye, float playerYaw, float playerPitch, float partialTick) {
        if (age < 0) return null;
        float t = age + partialTick;
        if (t <= duration) {
            // Smoothstep on time eases the camera out of the first point and into the last.
            Vec3 p = along(smooth(t / duration));
            float[] yp = lookAt(p, look);
            return new double[]{p.f_82479_, p.f_82480_, p.f_82481_, yp[0], yp[1], 1.0};
        }
        // Blend back to the player's own view.
        float blend = smooth(Mth.m_14036_((t - duration) / BLEND_TICKS, 0f, 1f));
        // along(1) lands exactly on the last point, so the blend starts where the path ended.
        Vec3 from = path.get(path.size() - 1);
        float[] yp = lookAt(from, look);
        Vec3 p = from.m_165921_(playerEye, blend);
        float yaw = yp[0] + Mth.m_14177_(playerYaw - yp[0]) * blend;
        float pitch = Mth.m_14179_(blend, yp[1], playerPitch);
        // smooth(x) passes 0.85 near x = 0.755, about 12 of the 16 blend ticks.
        return new double[]{p.f_82479_, p.f_82480_, p.f_82481_, yaw, pitch, blend < 0.85f ? 1.0 : 0.0};
    }

    /** Uniform Catmull-Rom spline through the control points. */
    private static Vec3 along(float t) {
        int n = path.size();
        if (n == 1) return path.get(0);
        // i is capped at n - 2, so t = 1 falls at u = 1 on the last segment. Example: 4 points and
        // t = 0.5 give i = 1 and u = 0.5.
        float scaled = Mth.m_14036_(t, 0f, 1f) * (n - 1);
        int i = Math.min((int) scaled, n - 2);
        float u = scaled - i;
        // End points are repeated as their own missing neighbours.
        Vec3 p0 = path.get(Math.max(i - 1, 0));
        Vec3 p1 = path.get(i);
        Vec3 p2 = path.get(i + 1);
        Vec3 p3 = path.get(Math.min(i + 2, n - 1));
        return new Vec3(
                spline(p0.f_82479_, p1.f_82479_, p2.f_82479_, p3.f_82479_, u),
                spline(p0.f_82480_, p1.f_82480_, p2.f_82480_, p3.f_82480_, u),
                spline(p0.f_82481_, p1.f_82481_, p2.f_82481_, p3.f_82481_, u));
    }

    /**
     * Uniform Catmull-Rom: u = 0 returns p1 and u = 1 returns p2.
     */
    private static double spline(double p0, double p1, double p2, double p3, float u) {
        double u2 = u * u;
        double u3 = u2 * u;
        return 0.5 * ((2 * p1)
                + (-p0 + p2) * u
                + (2 * p0 - 5 * p1 + 4 * p2 - p3) * u2
                + (-p0 + 3 * p1 - 3 * p2 + p3) * u3);
    }

    private static float[] lookAt(Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // The -90 makes yaw 0 face +z and yaw -90 face +x. If both points coincide, yaw is -90 and
        // pitch is 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        // Negative when the target is above, which looks up.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        return new float[]{yaw, pitch};
    }

    /**
     * Expects t in 0..1. ScreenFx uses it too.
     */
    static float smooth(float t) {
        return t * t * (3f - 2f * t);
    }
}
