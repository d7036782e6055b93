package fr.evbeno.events.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * One sprite of the morph effect's visuals. Two personalities, chosen per provider:
 * <ul>
 *   <li><b>Spark</b> - a small translucent billboard that shrinks away, for trails and impacts.</li>
 *   <li><b>Ring</b> - a quad drawn flat in the XZ plane, scaling up as it fades.</li>
 * </ul>
 * Tinted after creation so one {@link SimpleParticleType} serves every colour, and rendered
 * full-bright so the effect reads against any biome or time of day.
 */
public class MorphParticle extends TextureSheetParticle {
    /** Alpha holds at full until this fraction of the lifetime, then fades out over the rest. */
    private static final float FADE_FROM = 0.66f;
    /** How far a ring grows over its lifetime, in blocks. */
    private static final float RING_GROWTH = 1.0f;

    private final SpriteSet sprites;
    private final boolean ring;
    private final float startSize;

    MorphParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
                  SpriteSet sprites, boolean ring) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.ring = ring;
        this.f_107215_ = dx;
        this.f_107216_ = dy;
        this.f_107217_ = dz;
        this.f_107219_ = false;
        this.f_107226_ = 0.0f;
        this.f_172258_ = ring ? 1.0f : 0.86f;
        // f_107225_ is the divisor of progress below: rings run their grow and fade over 12 ticks,
        // sparks over 10 to 17.
        this.f_107225_ = ring ? 12 : 10 + this.f_107223_.m_188503_(8);
        // Rings start small so the growth reads; sparks are compact.
        this.startSize = ring ? 0.3f : 0.06f + this.f_107223_.m_188501_() * 0.07f;
        this.f_107663_ = this.startSize;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        // Runs after super, so the sprite is picked from the state this tick left; skipped once
        // f_107220_ is set.
        super.m_5989_();
        if (!this.f_107220_) {
            this.m_108339_(this.sprites);
        }
    }

    @Override
    public float m_5902_(float partialTick) {
        // Clamped so interpolating past the last tick cannot push size or alpha beyond their end
        // values.
        float progress = Mth.m_14036_((this.f_107224_ + partialTick) / this.f_107225_, 0.0f, 1.0f);
        // Rings grow with an ease-out; sparks shrink away towards the end of their life.
        return this.ring
                ? this.startSize + RING_GROWTH * (1.0f - (1.0f - progress) * (1.0f - progress))
                : this.startSize * (1.0f - progress * progress);
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
        // Alpha is recomputed per frame from the interpolated age.
        float progress = Mth.m_14036_((this.f_107224_ + partialTick) / this.f_107225_, 0.0f, 1.0f);
        // At progress 0.83 alpha is 1 - 0.17 / 0.34 = 0.5.
        this.f_107230_ = progress < FADE_FROM ? 1.0f : 1.0f - (progress - FADE_FROM) / (1.0f - FADE_FROM);
        if (this.ring) {
            renderFlat(consumer, camera, partialTick);
        } else {
            super.m_5744_(consumer, camera, partialTick);
        }
    }

    /** Draws the quad flat in the XZ plane. */
    private void renderFlat(VertexConsumer consumer, Camera camera, float partialTick) {
        Vec3 camPos = camera.m_90583_();
        // Interpolated position minus the camera, so vertices are camera-relative.
        float x = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - camPos.m_7096_());
        float y = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - camPos.m_7098_());
        float z = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - camPos.m_7094_());
        float size = this.m_5902_(partialTick);
        float u0 = this.m_5970_();
        float u1 = this.m_5952_();
        float v0 = this.m_5951_();
        float v1 = this.m_5950_();
        int light = this.m_6355_(partialTick);
        // size is a half-extent, so the quad spans 2 * size on each side.
        corner(consumer, x - size, y, z - size, u0, v0, light);
        corner(consumer, x - size, y, z + size, u0, v1, light);
        corner(consumer, x + size, y, z + size, u1, v1, light);
        corner(consumer, x + size, y, z - size, u1, v0, light);
        // Back face too, so the ring never vanishes when seen from below.
        corner(consumer, x + size, y, z - size, u1, v0, light);
        corner(consumer, x + size, y, z + size, u1, v1, light);
        corner(consumer, x - size, y, z + size, u0, v1, light);
        corner(consumer, x - size, y, z - size, u0, v0, light);
    }

    private void corner(VertexConsumer consumer, float x, float y, float z, float u, float v, int light) {
        consumer.m_5483_(x, y, z).m_7421_(u, v).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_)
                .m_85969_(light).m_5752_();
    }

    @Override
    protected int m_6355_(float partialTick) {
        // Full-bright: the point is to stand out against the scene.
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /** Factory for both the spark and the ring variant. */
    public record Provider(SpriteSet sprites, boolean ring) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double dx, double dy, double dz) {
            // The ring flag comes from the provider, so each variant needs its own Provider
            // instance.
            return new MorphParticle(level, x, y, z, dx, dy, dz, sprites, ring);
        }
    }
}
