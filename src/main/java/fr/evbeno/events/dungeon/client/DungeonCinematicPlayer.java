package fr.evbeno.events.dungeon.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.evbeno.events.dungeon.cinematic.Cinematic;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Lecteur de cinématiques côté client : caméra en interpolation de Catmull-Rom
 * à travers les points reçus, textes en fondu centré, barres de cinéma,
 * écran noir après un fondu final.
 */
public final class DungeonCinematicPlayer {

    /**
     * This is the fraction of progress spent blending back to the player. For a duration of 130,
     * that is the last 19.5 ticks.
     */
    private static final float RETURN_PART = 0.15F;
    private static final int HOLD_BLACK = 40; // ticks d'écran noir après un fondu final sans retour au joueur

    private static Cinematic current;
    private static int age;
    /**
     * It counts down even with no cinematic running. renderHud draws full black while it is above
     * zero.
     */
    private static int holdBlack;

    private DungeonCinematicPlayer() {
    }

    static void start(Cinematic c) {
        // A cinematic received mid-play restarts from tick 0. Any pending black hold is cancelled.
        current = c;
        age = 0;
        holdBlack = 0;
    }

    static void stop() {
        current = null;
        holdBlack = 0;
    }

    static void tick() {
        if (holdBlack > 0) {
            holdBlack--;
        }
        if (current == null) {
            return;
        }
        age++;
        // current is cleared on the tick age reaches duration, so controlsCamera and frozen turn
        // false at that point.
        if (age >= current.duration) {
            // Fondu final sans retour au joueur → l'écran reste noir encore un moment.
            if (!current.returnToPlayer && current.fadeOut > 0) {
                holdBlack = HOLD_BLACK;
            }
            current = null;
        }
    }

    /** Le lecteur déplace réellement la caméra (2 points et plus). */
    public static boolean controlsCamera() {
        // The spline needs keys i and i+1. One point gives no segment, and zero points would
        // throw.
        return current != null && current.keys.size() >= 2;
    }

    /** La cinématique doit bloquer le joueur (portail, boss). */
    public static boolean frozen() {
        return current != null && current.freeze;
    }

    private static float progress(float partial) {
        // Example: age 65, partial 0.5, duration 130 gives 0.504.
        return current == null ? 1 : Mth.m_14036_((age + partial) / current.duration, 0, 1);
    }

    /** {x, y, z, yaw, pitch} de la caméra pour ce rendu ; suppose une cinématique en cours. */
    public static double[] cameraPose(Entity player, float partial) {
        // Callers must check controlsCamera first. A null current or fewer than two keys would
        // throw.
        Cinematic c = current;
        float t = progress(partial);
        Vec3 pos = spline(c.keys, t);
        float yaw;
        float pitch;
        if (c.lookAt != null) {
            Vec3 d = c.lookAt.m_82546_(pos);
            // 57.2957763671875 is 180/π and turns the angle into degrees.
            yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90;
            pitch = (float) -(Mth.m_14136_(d.f_82480_,
                    Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 57.2957763671875);
        } else {
            // The angles follow linear t, but the position follows smooth(t) in spline, so
            // rotation and movement are not in step. Example: 4 keys and t 0.5 give u 1.5, segment
            // 1, f 0.5. The min keeps t = 1 on the last segment with f = 1.
            float u = t * (c.keys.size() - 1);
            int i = Math.min((int) u, c.keys.size() - 2);
            float f = u - i;
            yaw = Mth.m_14189_(f, c.angles.get(i)[0], c.angles.get(i + 1)[0]);
            pitch = Mth.m_14179_(f, c.angles.get(i)[1], c.angles.get(i + 1)[1]);
        }
        // Retour en douceur vers le joueur les derniers 15 %.
        if (c.returnToPlayer && t > 1 - RETURN_PART) {
            // b goes from 0 to 1 over the last 15%. For example, t 0.925 gives x 0.5 and b 0.5.
            float b = smooth((t - (1 - RETURN_PART)) / RETURN_PART);
            Vec3 eye = player.m_20299_(partial);
            pos = pos.m_165921_(eye, b);
            yaw = Mth.m_14189_(b, yaw, player.m_5675_(partial));
            pitch = Mth.m_14179_(b, pitch, player.m_5686_(partial));
        }
        return new double[]{pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch};
    }

    /** Interpolation de Catmull-Rom à traverser exactement tous les points. */
    private static Vec3 spline(List<Vec3> k, float t) {
        int n = k.size();
        // Smoothing t makes the camera ease out of the first point and into the last.
        float u = smooth(t) * (n - 1);
        int i = Math.min((int) u, n - 2);
        float f = u - i;
        // The end points are repeated so the first and last segments still have four control
        // points.
        Vec3 p0 = k.get(Math.max(0, i - 1));
        Vec3 p1 = k.get(i);
        Vec3 p2 = k.get(i + 1);
        Vec3 p3 = k.get(Math.min(n - 1, i + 2));
        double f2 = f * f;
        double f3 = f2 * f;
        return new Vec3(cr(p0.f_82479_, p1.f_82479_, p2.f_82479_, p3.f_82479_, f, f2, f3),
                cr(p0.f_82480_, p1.f_82480_, p2.f_82480_, p3.f_82480_, f, f2, f3),
                cr(p0.f_82481_, p1.f_82481_, p2.f_82481_, p3.f_82481_, f, f2, f3));
    }

    /**
     * At t = 0 this returns b, and at t = 1 it returns c, so the path passes through every key.
     */
    private static double cr(double a, double b, double c, double d, double t, double t2, double t3) {
        return 0.5 * ((2 * b) + (-a + c) * t
                + (2 * a - 5 * b + 4 * c - d) * t2
                + (-a + 3 * b - 3 * c + d) * t3);
    }

    /**
     * This is 3x² − 2x³. It maps 0 to 0, 0.25 to 0.15625 and 0.5 to 0.5, with zero slope at both
     * ends.
     */
    private static float smooth(float x) {
        x = Mth.m_14036_(x, 0, 1);
        return x * x * (3 - 2 * x);
    }

    static void renderHud(GuiGraphics g, float partial) {
        int w = g.m_280182_();
        int h = g.m_280206_();
        if (current == null) {
            if (holdBlack > 0) { // écran noir maintenu après le fondu final
                g.m_280509_(0, 0, w, h, 0xFF000000);
            }
            return;
        }
        Cinematic c = current;
        float time = age + partial;
        // Barres de cinéma (rentrent au début, sortent à la fin si la caméra revient au joueur).
        if (c.letterbox) {
            float in = smooth(time / 12);
            float out = smooth((c.duration - time) / 12);
            // Each bar reaches 11% of the height after 12 ticks; for example, height 480 gives 52
            // px. The bars retract only when returning to the player; otherwise they stay until
            // the end.
            int bar = (int) (h * 0.11F * Math.min(in, c.returnToPlayer ? out : 1));
            if (bar > 0) {
                g.m_280509_(0, 0, w, bar, 0xFF000000);
                g.m_280509_(0, h - bar, w, h, 0xFF000000);
            }
        }
        // Texte centré avec fondu.
        if (!c.title.isEmpty()) {
            // The title fades in from tick 8 over 15 ticks and is gone at 85% of the duration. For
            // a duration of 130, it starts fading at 95.5 and is gone at 110.5.
            float a = Math.min(smooth((time - 8) / 15), smooth((c.duration * 0.85F - time) / 15));
            if (a > 0.02F) {
                Font font = Minecraft.m_91087_().f_91062_;
                int alpha = Math.max(5, (int) (a * 255)) << 24;
                PoseStack ps = g.m_280168_();
                ps.m_85836_();
                ps.m_252880_(w / 2F, h * 0.36F, 0);
                ps.m_85841_(2.6F, 2.6F, 1);
                g.m_280056_(font, c.title, -font.m_92895_(c.title) / 2, 0, alpha | (c.titleColor & 0xFFFFFF), true);
                ps.m_85849_();
                if (!c.subtitle.isEmpty()) {
                    ps.m_85836_();
                    ps.m_252880_(w / 2F, h * 0.36F + 32, 0);
                    ps.m_85841_(1.3F, 1.3F, 1);
                    // Sous-titre toujours en violet.
                    g.m_280056_(font, c.subtitle, -font.m_92895_(c.subtitle) / 2, 0, alpha | 0x00B266FF, true);
                    ps.m_85849_();
                }
            }
        }
        // Fondu au noir.
        float black = 0;
        // The fade-in goes from full black to clear over fadeIn ticks. Where it overlaps the
        // fade-out, the max keeps the darker value.
        if (c.fadeIn > 0 && time < c.fadeIn) {
            black = 1 - time / c.fadeIn;
        }
        if (c.fadeOut > 0 && time > c.duration - c.fadeOut) {
            black = Math.max(black, (time - (c.duration - c.fadeOut)) / c.fadeOut);
        }
        if (black > 0.01F) {
            // Only the alpha byte is set, so the colour is black.
            g.m_280509_(0, 0, w, h, (int) (Mth.m_14036_(black, 0, 1) * 255) << 24);
        }
    }
}
