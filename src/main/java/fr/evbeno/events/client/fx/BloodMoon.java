/*
 * Tints the overworld sky and fog red and draws a red glow over the moon while a server-reported
 * tick count is running. receive() stores the count, tick() counts it down and moves the shared
 * fade position shown up or down, and strength() turns shown into a 0..1 weight. sky(), fog() and
 * render() all read strength(), so they fade together and draw nothing outside the overworld.
 */
package fr.evbeno.events.client.fx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.network.EventFxS2C;
import fr.evbeno.events.platform.WorldRenderContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client side of the blood moon event. While the server reports time left, the
 * overworld sky and fog are tinted red and a red glow is drawn over the moon.
 * Everything blends in and out over {@code FADE} ticks.
 */
public final class BloodMoon {

    private static final ResourceLocation FLARE = EvbenoEvents.rl("textures/starfall/flare.png");
    /**
     * Ticks for a full fade in or out; shown climbs toward this value one step per tick, so it is
     * both the cap on shown and the length of a complete fade.
     */
    private static final int FADE = 200;
    private static final Vec3 SKY = new Vec3(0.32, 0.02, 0.03);
    private static final Vec3 FOG = new Vec3(0.38, 0.05, 0.05);

    /**
     * remaining counts the server's ticks down, while shown is the fade position in 0..FADE that
     * strength() reads, so the visuals trail remaining by up to a full fade.
     */
    private static int remaining;
    private static int shown;

    private BloodMoon() {}

    public static void receive(EventFxS2C msg) {
        // Negative counts are stored as 0, which starts a fade out; a new packet overwrites any
        // count still running rather than adding to it.
        remaining = Math.max(0, msg.ticks);
    }

    public static void clear() {
        // Unlike a zero-tick packet, this also zeroes shown, so the tint disappears on the next
        // frame with no fade.
        remaining = 0;
        shown = 0;
    }

    public static void tick(Minecraft mc) {
        if (mc.m_91104_()) return; // nothing advances while the game is paused
        // While time is left, shown climbs to FADE; once remaining reaches 0, shown drops by one
        // per tick, so a full fade out still takes 200 ticks.
        if (remaining > 0) {
            remaining--;
            shown = Math.min(FADE, shown + 1);
        } else if (shown > 0) {
            shown--;
        }
    }

    /** 0..1, smoothstep on the fade so the tint never pops. */
    public static float strength() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (shown <= 0 || level == null || level.m_46472_() != Level.f_46428_) {
            return 0f;
        }
        // Smoothstep of shown/FADE: shown 100 gives t = 0.5 and 0.25 * (3 - 1) = 0.5, while shown
        // 50 gives t = 0.25 and 0.0625 * 2.5 ≈ 0.156, so each end of the fade starts gently.
        float t = shown / (float) FADE;
        return t * t * (3f - 2f * t);
    }

    public static Vec3 sky(Vec3 base) {
        float s = strength();
        // When the effect is off, base is returned untouched; at full strength the factor toward
        // SKY tops out at 0.85.
        return s <= 0f ? base : base.m_165921_(SKY, s * 0.85);
    }

    public static Vec3 fog(Vec3 base) {
        float s = strength();
        // Fog uses a weaker 0.75 factor toward its own red.
        return s <= 0f ? base : base.m_165921_(FOG, s * 0.75);
    }

    /**
     * Draws camera-facing red glow quads at the moon's position in the sky.
     */
    public static void render(WorldRenderContext context) {
        float strength = strength();
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (strength <= 0f || level == null) return;

        // The angle is scaled by 2π, and sin and -cos place the glow direction in the x-y plane;
        // its y component drops below zero as it sets, and values down to -0.05 still draw.
        float angle = level.m_46942_(context.tickDelta()) * (float) (Math.PI * 2.0);
        Vec3 dir = new Vec3(Mth.m_14031_(angle), -Mth.m_14089_(angle), 0.0);
        if (dir.f_82480_ < -0.05) return; // below the horizon

        // The glow sits 90 units out along that direction, with its quads built on the camera's
        // right and up axes so they face the viewer.
        Vec3 centre = dir.m_82490_(90.0);
        Vector3f left = context.camera().m_252775_();
        Vector3f upVec = context.camera().m_253028_();
        Vec3 right = new Vec3(-left.x(), -left.y(), -left.z()); // negate the left vector to get right
        Vec3 up = new Vec3(upVec.x(), upVec.y(), upVec.z());

        Matrix4f pose = context.matrixStack().m_85850_().m_252922_();
        RenderSystem.enableBlend();
        // Blending onto ONE adds each layer's light to the sky. Depth testing stays on but depth
        // writes are off, so nearer geometry still hides the glow while the glow writes no depth
        // itself; the mask and blend are reset afterwards.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.setShaderTexture(0, FLARE);

        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // Three layers go into one batch, from a wide dim halo (60) to a small bright core (12),
        // each with its alpha scaled by strength; at strength 0.5 the middle layer gets alpha 0.4.
        quad(buf, pose, centre, right, up, 60, 0.85f, 0.08f, 0.06f, 0.55f * strength);
        quad(buf, pose, centre, right, up, 26, 1.00f, 0.20f, 0.12f, 0.80f * strength);
        quad(buf, pose, centre, right, up, 12, 1.00f, 0.55f, 0.45f, 0.60f * strength);
        Tesselator.m_85913_().m_85914_();

        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void quad(BufferBuilder buf, Matrix4f pose, Vec3 c, Vec3 right, Vec3 up,
                             double size, float r, float g, float b, float a) {
        // Corners are c offset by half the size along right and up, so size 60 gives offsets of 30
        // for unit axes, and the UVs span the whole flare texture.
        Vec3 rr = right.m_82490_(size / 2.0);
        Vec3 uu = up.m_82490_(size / 2.0);
        vertex(buf, pose, c.m_82546_(rr).m_82546_(uu), 0, 1, r, g, b, a);
        vertex(buf, pose, c.m_82549_(rr).m_82546_(uu), 1, 1, r, g, b, a);
        vertex(buf, pose, c.m_82549_(rr).m_82549_(uu), 1, 0, r, g, b, a);
        vertex(buf, pose, c.m_82546_(rr).m_82549_(uu), 0, 0, r, g, b, a);
    }

    private static void vertex(BufferBuilder buf, Matrix4f pose, Vec3 p, float u, float v,
                               float r, float g, float b, float a) {
        // Alpha is clamped to 0..1 before it is written with the transformed position, the UV and
        // the colour.
        buf.m_252986_(pose, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_7421_(u, v)
                .m_85950_(r, g, b, Mth.m_14036_(a, 0f, 1f))
                .m_5752_();
    }
}
