package fr.evbeno.events.arena.client;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side cinematic playback state. The camera glide follows a list of keyframes; title/fade state is
 * carried separately because it is UI, not camera interpolation.
 */
public final class ArenaCinematicPlayer {
    public record Pose(Vec3 pos, float yaw, float pitch) {
    }

    private record Key(int tick, Vec3 pos, float yaw, float pitch) {
    }

    private static Key[] keys;
    private static int duration;
    static int tick = -1; // -1 = idle; otherwise ticks elapsed since the cutscene started

    // UI schedule decoded from the server payload, consumed by ArenasClient.
    static int fadeIn;
    static int fadeOutStart = -1;
    static Component title = Component.m_237119_();
    static Component subtitle = Component.m_237119_();
    static int titleAt;

    private ArenaCinematicPlayer() {
    }

    /** Decode a payload; the cut starts immediately (title fades in later). */
    static void load(FriendlyByteBuf buf) {
        // Fields are read in the exact order the server writes them, so reordering any read
        // misreads every field after it.
        duration = buf.m_130242_();
        fadeIn = buf.m_130242_();
        fadeOutStart = buf.m_130242_();
        title = buf.m_130238_();
        subtitle = buf.m_130238_();
        titleAt = buf.m_130242_();

        Key[] k = new Key[buf.m_130242_()];
        for (int i = 0; i < k.length; i++) {
            k[i] = new Key(
                    buf.m_130242_(),
                    new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                    buf.readFloat(),
                    buf.readFloat());
        }
        keys = k;
        tick = 0;
    }

    static void clientTick() {
        if (tick < 0) return;
        // The tick is incremented before the check, so a frame at tick == duration still plays and
        // the cut stops on the following tick.
        if (++tick > duration) {
            stop();
        }
    }

    static void stop() {
        tick = -1;
        keys = null;
    }

    public static boolean active() {
        return tick >= 0;
    }

    /** Current time in ticks with partial-tick interpolation. */
    static float time(float partial) {
        return tick + partial;
    }

    static int duration() {
        return duration;
    }

    /** Interpolated camera pose for this frame, or null when no cutscene plays. */
    public static Pose pose(float partial) {
        Key[] k = keys;
        if (tick < 0 || k == null || k.length == 0) return null;

        // Normalized progress 0..1; Math.max(1, duration) avoids dividing by zero when duration is
        // 0.
        float g = Mth.m_14036_(time(partial) / Math.max(1, duration), 0f, 1f);
        // Smoothstep is mapped back to ticks. With duration 100, raw tick 25 gives g 0.25, then
        // 0.15625, then t ≈ 15.6.
        float t = g * g * (3f - 2f * g) * duration; // easeInOut

        // Keys are expected in ascending tick order; before the first key the camera holds the
        // first pose.
        if (t <= k[0].tick) return new Pose(k[0].pos, k[0].yaw, k[0].pitch);
        for (int i = 0; i < k.length - 1; i++) {
            Key a = k[i];
            Key b = k[i + 1];
            if (t <= b.tick) {
                // Math.max(1, ...) guards keys that share a tick.
                float f = (t - a.tick) / Math.max(1, b.tick - a.tick);
                // Yaw takes the shortest way round: 350 to 10 turns +20, not -340. Pitch lerps
                // directly.
                return new Pose(
                        a.pos.m_165921_(b.pos, f),
                        a.yaw + Mth.m_14177_(b.yaw - a.yaw) * f,
                        Mth.m_14179_(f, a.pitch, b.pitch));
            }
        }
        // Past the last key the camera holds the final pose.
        Key last = k[k.length - 1];
        return new Pose(last.pos, last.yaw, last.pitch);
    }
}
