/*
 * Plays full-screen raid effects on a shared client tick counter: play() starts a channel from a
 * packet, tick() advances the clock and expires channels whose age is past their length, and
 * render() draws the active ones. Each channel keeps a start clock value, with -1 meaning idle.
 * shake() returns a decaying per-frame jitter for the camera, and the camera channel and letterbox
 * bars are delegated to Cinematic.
 */
package fr.evbeno.events.client.fx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evbeno.events.network.RaidFxS2C;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;

/**
 * Screen-space raid effects. Each {@link RaidFxS2C} packet drives one of these
 * channels, each with independent timing:
 *
 * <ul>
 *   <li>camera  -- a {@link Cinematic} path that takes over the view;</li>
 *   <li>fade    -- a full-screen fade in, hold and out;</li>
 *   <li>shake   -- a camera shake that decays over its duration;</li>
 *   <li>tint    -- a full-screen colour wash that eases in and back out;</li>
 *   <li>edge    -- a pulsing coloured frame around the view;</li>
 *   <li>clear   -- abort everything.</li>
 * </ul>
 *
 * All channels are keyed off a single client tick counter.
 */
public final class ScreenFx {

    private static final RandomSource RANDOM = RandomSource.m_216327_();
    /**
     * Ticks spent easing the tint in and again out, so a tint lives tintHold + 30 ticks in all.
     */
    private static final int TINT_EASE = 15;

    /**
     * Advanced only by tick(); channel ages are clock minus their start plus the partial tick.
     */
    private static int clock;

    private static int fadeColor;
    /**
     * A start of -1 marks the channel as idle, and each channel's other fields are read only while
     * its start is 0 or more.
     */
    private static int fadeStart = -1;
    private static int fadeIn;
    private static int fadeHold;
    private static int fadeOut;

    private static int tintColor;
    private static float tintStrength;
    private static int tintStart = -1;
    private static int tintHold;

    private static int edgeColor;
    private static int edgeStart = -1;
    private static int edgeTicks;

    private static float shakeStrength;
    private static int shakeStart = -1;
    private static int shakeTicks;

    private ScreenFx() {}

    public static void play(RaidFxS2C msg) {
        switch (msg.kind) {
            case CAMERA -> Cinematic.start(msg.points, msg.look, msg.a);
            // A new FADE or TINT packet restarts that channel from the current clock, replacing
            // any run already under way.
            case FADE -> {
                fadeColor = msg.color;
                fadeIn = msg.a;
                fadeHold = msg.b;
                fadeOut = msg.c;
                fadeStart = clock;
            }
            case TINT -> {
                tintColor = msg.color;
                tintStrength = msg.strength;
                tintHold = msg.a;
                tintStart = clock;
            }
            case SHAKE -> {
                // A weaker shake does not replace a stronger one still running.
                if (shakeStart < 0 || msg.strength >= shakeNow(0)) {
                    shakeStrength = msg.strength;
                    // At least one tick, so shakeNow never divides by zero.
                    shakeTicks = Math.max(1, msg.a);
                    shakeStart = clock;
                }
            }
            case VIGNETTE -> {
                edgeColor = msg.color;
                edgeTicks = msg.a;
                // A zero or negative duration switches the frame off instead of starting it.
                edgeStart = msg.a > 0 ? clock : -1;
            }
            case CLEAR -> clear();
        }
    }

    public static void clear() {
        // Resetting the start markers is enough to idle every channel; the cinematic is stopped
        // too, which also removes its bars.
        fadeStart = tintStart = edgeStart = shakeStart = -1;
        Cinematic.stop();
    }

    public static void tick() {
        clock++;
        Cinematic.tick();
        // A channel is dropped once its age passes its total length: a fade of 10 in, 20 held and
        // 10 out ends when clock - fadeStart reaches 41.
        if (fadeStart >= 0 && clock - fadeStart > fadeIn + fadeHold + fadeOut) fadeStart = -1;
        if (tintStart >= 0 && clock - tintStart > tintHold + TINT_EASE * 2) tintStart = -1;
        if (edgeStart >= 0 && clock - edgeStart > edgeTicks) edgeStart = -1;
        if (shakeStart >= 0 && clock - shakeStart > shakeTicks) shakeStart = -1;
    }

    /** {yaw, pitch, dx, dy, dz} jitter for this frame, or null when idle. */
    public static float[] shake(float partialTick) {
        float strength = shakeNow(partialTick);
        // Below this level the shake counts as finished, and callers get null rather than a
        // near-zero jitter.
        if (strength <= 0.001f) return null;
        float t = clock + partialTick;
        // Layered sines with a little random noise on top.
        float yaw = (Mth.m_14031_(t * 2.7f) + Mth.m_14031_(t * 4.3f) * 0.5f + (RANDOM.m_188501_() - 0.5f) * 0.4f) * strength * 1.6f;
        float pitch = (Mth.m_14089_(t * 3.1f) + Mth.m_14031_(t * 5.9f) * 0.5f + (RANDOM.m_188501_() - 0.5f) * 0.4f) * strength * 1.2f;
        // Position jitter is uniform in ±strength * 0.04 on each axis and is freshly random every
        // frame.
        float pos = strength * 0.08f;
        return new float[]{
                yaw, pitch,
                (RANDOM.m_188501_() - 0.5f) * pos,
                (RANDOM.m_188501_() - 0.5f) * pos,
                (RANDOM.m_188501_() - 0.5f) * pos
        };
    }

    private static float shakeNow(float partialTick) {
        if (shakeStart < 0) return 0f;
        // Quadratic decay: p goes from 1 at the start to 0 at shakeTicks, and squaring it makes
        // the shake fade fast, so halfway through, a 1.0 shake is at 0.25.
        float p = 1f - (clock - shakeStart + partialTick) / shakeTicks;
        return shakeStrength * Mth.m_14036_(p, 0f, 1f) * Mth.m_14036_(p, 0f, 1f);
    }

    public static void render(GuiGraphics graphics, float partialTick) {
        int w = graphics.m_280182_();
        int h = graphics.m_280206_();
        float t = clock + partialTick;

        // Layers draw in the order tint, edge frame, bars, fade, so a full fade covers everything
        // else.
        if (tintStart >= 0) {
            float age = t - tintStart;
            float life = tintHold + TINT_EASE * 2;
            // The ramp is the smaller of the ease in and the ease out: with hold 20 the life is
            // 50, and at age 40 that gives 10/15 ≈ 0.667, smoothed to ≈ 0.741 of tintStrength.
            float ease = Mth.m_14036_(Math.min(age / TINT_EASE, (life - age) / TINT_EASE), 0f, 1f);
            graphics.m_280509_(0, 0, w, h, withAlpha(tintColor, tintStrength * Cinematic.smooth(ease)));
        }
        if (edgeStart >= 0) {
            float age = t - edgeStart;
            // The frame fades in over 8 ticks and weakens from 0.85 to 0.35 over edgeTicks, times
            // a pulse between 0.5 and 1.0; at age 4 of 40 that is about 0.5 * 0.8 * 0.996 ≈ 0.40.
            float remaining = 1f - Mth.m_14036_(age / Math.max(1, edgeTicks), 0f, 1f);
            float pulse = 0.75f + 0.25f * Mth.m_14031_(age * 0.35f);
            float edge = Mth.m_14036_(age / 8f, 0f, 1f) * (0.35f + 0.50f * remaining) * pulse;
            int hot = withAlpha(edgeColor, edge);
            int cold = withAlpha(edgeColor, 0f);
            // The gradient bands cover a quarter of the height at the top and bottom and a fifth
            // of the width at each side, fully coloured at the screen edge and clear toward the
            // centre.
            int border = h / 4;
            int side = w / 5;
            graphics.m_280024_(0, 0, w, border, hot, cold);
            graphics.m_280024_(0, h - border, w, h, cold, hot);
            sideGradient(graphics, 0, 0, side, h, hot, cold);
            sideGradient(graphics, w - side, 0, w, h, cold, hot);
        }
        float barsAmount = Cinematic.bars(partialTick);
        if (barsAmount > 0f) {
            // Bar height grows with the eased amount: at h = 480 and full bars, round(52.8) gives
            // 53 pixels each.
            int bar = Math.round(h * 0.11f * barsAmount);
            graphics.m_280509_(0, 0, w, bar, 0xFF000000);
            graphics.m_280509_(0, h - bar, w, h, 0xFF000000);
        }
        if (fadeStart >= 0) {
            float age = t - fadeStart;
            float a;
            // With 10 in, 20 held and 10 out, age 35 is 5 ticks into the fade out, giving a = 0.5.
            if (age < fadeIn) a = age / Math.max(1, fadeIn);
            else if (age < fadeIn + fadeHold) a = 1f;
            else a = 1f - (age - fadeIn - fadeHold) / Math.max(1, fadeOut);
            // The fade colour's own alpha byte caps the fade, so 0x80 turns 0.5 into about 0.25,
            // or 64 after withAlpha.
            a = Mth.m_14036_(a, 0f, 1f) * (((fadeColor >>> 24) & 0xFF) / 255f);
            graphics.m_280509_(0, 0, w, h, withAlpha(fadeColor, a));
        }
    }

    private static void sideGradient(GuiGraphics graphics, int x1, int y1, int x2, int y2, int leftColor, int rightColor) {
        // Horizontal gradient; m_280024_ only blends vertically.
        Matrix4f m = graphics.m_280168_().m_85850_().m_252922_();
        var buffer = graphics.m_280091_().m_6299_(RenderType.m_285907_());
        // Left-edge vertices take leftColor and right-edge ones take rightColor, so the colour
        // varies only across x.
        vertex(buffer, m, x1, y1, leftColor);
        vertex(buffer, m, x1, y2, leftColor);
        vertex(buffer, m, x2, y2, rightColor);
        vertex(buffer, m, x2, y1, rightColor);
        graphics.m_280262_();
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, int x, int y, int color) {
        // The ARGB int is unpacked into 0..255 channels, and the unsigned shift keeps alpha from
        // going negative when its top bit is set.
        buffer.m_252986_(matrix, x, y, 0)
                .m_6122_((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, (color >>> 24))
                .m_5752_();
    }

    private static int withAlpha(int rgb, float alpha) {
        // The clamped alpha is rounded to a byte and replaces any alpha rgb carried, so 0.5
        // becomes 128.
        int a = Math.round(Mth.m_14036_(alpha, 0f, 1f) * 255f);
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
