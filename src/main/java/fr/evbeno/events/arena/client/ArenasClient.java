/*
 * Sets up client-side hooks: a network receiver decodes cinematic payloads into
 * ArenaCinematicPlayer, three particle providers are registered, client ticks advance the cutscene
 * and disconnect stops it. The HUD callback reads the player's shared static state each frame to
 * draw letterbox bars, a timed title card and black fades, all from the same tick-plus-partial
 * time.
 */
package fr.evbeno.events.arena.client;

import fr.evbeno.events.arena.ArenaParticles;
import fr.evbeno.events.arena.net.Cinematic;
import fr.evbeno.events.platform.ClientPlayConnectionEvents;
import fr.evbeno.events.platform.ClientPlayNetworking;
import fr.evbeno.events.platform.ClientTickEvents;
import fr.evbeno.events.platform.HudRenderCallback;
import fr.evbeno.events.platform.ParticleFactoryRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/** Client wiring: stores the cutscene stream and draws cinematic bars, fades and timed title card. */
public final class ArenasClient {
    private static final int BAR_IN = 15;

    private ArenasClient() {
    }

    public static void register() {
        // Payloads arrive off the client thread, so decoding is handed to client.execute. retain
        // keeps the buffer alive until that deferred task runs, and the finally releases the extra
        // reference even if load throws.
        ClientPlayNetworking.registerGlobalReceiver(Cinematic.CHANNEL, (client, listener, buf, responseSender) -> {
            buf.retain();
            client.execute(() -> {
                try {
                    ArenaCinematicPlayer.load(buf);
                } finally {
                    buf.release();
                }
            });
        });

        ParticleFactoryRegistry particles = ParticleFactoryRegistry.getInstance();
        particles.register(ArenaParticles.SPARK, ArenaParticle.Spark::new);
        particles.register(ArenaParticles.RUNE, ArenaParticle.Rune::new);
        particles.register(ArenaParticles.WISP, ArenaParticle.Wisp::new);

        // The cutscene clock advances once per client tick. Render adds the partial tick for
        // smooth motion.
        ClientTickEvents.END_CLIENT_TICK.register(client -> ArenaCinematicPlayer.clientTick());
        // Drop any running cutscene when leaving the server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ArenaCinematicPlayer.stop());
        HudRenderCallback.EVENT.register(ArenasClient::render);
    }

    /**
     * Render does nothing while no cutscene is active. Overlays are drawn in this order: bars,
     * then title, then the black fade, so the fade covers everything.
     */
    private static void render(GuiGraphics g, float partial) {
        if (!ArenaCinematicPlayer.active()) return;
        Minecraft mc = Minecraft.m_91087_();
        int w = g.m_280182_();
        int h = g.m_280206_();
        float t = ArenaCinematicPlayer.time(partial);
        int dur = ArenaCinematicPlayer.duration();

        // Cinematic bars ease in and out over BAR_IN ticks.
        float bars = Mth.m_14036_(Math.min(t, dur - t) / (float) BAR_IN, 0f, 1f);
        // Bar factor example with dur = 100 and t = 5: min(5, 95) / 15 = 0.33. On a 240-pixel
        // screen that gives 26.4 × 0.33, so each bar is 8 pixels. The clamp also catches t
        // slightly past dur.
        int bar = (int) (h * 0.11f * bars);
        if (bar > 0) {
            g.m_280509_(0, 0, w, bar, 0xFF000000);
            g.m_280509_(0, h - bar, w, h, 0xFF000000);
        }

        // Fade in from black at the start and out to black at the end.
        float black = 0f;
        if (ArenaCinematicPlayer.fadeIn > 0 && t < ArenaCinematicPlayer.fadeIn) {
            // With fadeIn = 20 and t = 5, the screen is 75% black. A fadeIn of 0 skips this branch
            // and avoids dividing by zero.
            black = 1f - (t / ArenaCinematicPlayer.fadeIn);
        }
        int fo = ArenaCinematicPlayer.fadeOutStart;
        if (fo >= 0 && t >= fo) {
            // With fadeOutStart = 80, dur = 100 and t = 90, black is 0.5. Math.max(1, …) guards
            // against fo ≥ dur. Taking the larger value keeps whichever fade is darker.
            black = Math.max(black, Mth.m_14036_((t - fo) / (float) Math.max(1, dur - fo), 0f, 1f));
        }

        int at = ArenaCinematicPlayer.titleAt;
        if (t >= at && !ArenaCinematicPlayer.title.getString().isEmpty()) {
            float local = t - at;
            float remaining = dur - t;
            // The title rises over 12 ticks after titleAt and falls over the last 15 ticks. Six
            // ticks after titleAt, alpha is 0.5.
            float alpha = Mth.m_14036_(Math.min(local / 12f, remaining / 15f), 0f, 1f);
            // Alpha goes into the top byte and is OR-ed onto the RGB colours below.
            int a = ((int) (alpha * 255)) << 24;
            if (a != 0 && alpha > 0.02f) { // skip nearly invisible text
                Font font = mc.f_91062_;
                // The title is drawn inside a matrix change centred at (w / 2, 0.68 h) and scaled
                // by 2.2. That change ends before the subtitle, which is drawn unscaled 26 pixels
                // lower.
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(w / 2f, h * 0.68f, 0f);
                g.m_280168_().m_85841_(2.2f, 2.2f, 1f);
                g.m_280653_(font, ArenaCinematicPlayer.title, 0, 0, 0x00FFFFFF | a);
                g.m_280168_().m_85849_();
                g.m_280653_(font, ArenaCinematicPlayer.subtitle,
                        w / 2, (int) (h * 0.68f) + 26, 0x00DDDDDD | a);
            }
        }

        if (black > 0f) {
            g.m_280509_(0, 0, w, h, ((int) (black * 255f)) << 24);
        }
    }
}
