// Stand-in for Minecraft 1.20.1's TextureSheetParticle (not available here): only the members this mod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A camera-facing quad textured by a sprite (also holds the single-quad members). */
public abstract class TextureSheetParticle extends Particle {

    protected TextureAtlasSprite sprite;
    /** Half the quad's side. */
    protected float f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        super(level, x, y, z, dx, dy, dz);
    }

    /** setSprite */
    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    /** setSpriteFromAge */
    public void m_108339_(SpriteSet sprites) {
        if (!f_107220_) setSprite(sprites.get(f_107224_, f_107225_));
    }

    /** getQuadSize */
    public float m_5902_(float partialTick) {
        return f_107663_;
    }

    /** getU0 */
    protected float m_5970_() {
        // Unlike Minecraft, which throws on a null sprite, this stub gives 0 here, 1 from getU1
        // and getV1, and 0 from getV0, so an unset sprite maps the whole texture.
        return sprite == null ? 0f : sprite.u0();
    }

    /** getU1 */
    protected float m_5952_() {
        return sprite == null ? 1f : sprite.u1();
    }

    /** getV0 */
    protected float m_5951_() {
        return sprite == null ? 0f : sprite.v0();
    }

    /** getV1 */
    protected float m_5950_() {
        return sprite == null ? 1f : sprite.v1();
    }

    /** render: a quad facing the camera, rolled by the interpolated roll. */
    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        float x = (float) (Mth.m_14139_(partialTick, f_107209_, f_107212_) - cam.m_7096_());
        float y = (float) (Mth.m_14139_(partialTick, f_107210_, f_107213_) - cam.m_7098_());
        float z = (float) (Mth.m_14139_(partialTick, f_107211_, f_107214_) - cam.m_7094_());
        Quaternionf rotation = new Quaternionf(camera.rotation());
        float roll = Mth.m_14179_(partialTick, f_107204_, f_107231_);
        if (roll != 0f) rotation.rotateZ(roll);
        float size = m_5902_(partialTick);
        int light = m_6355_(partialTick);
        float[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        float[][] uvs = {{m_5952_(), m_5950_()}, {m_5952_(), m_5951_()}, {m_5970_(), m_5951_()}, {m_5970_(), m_5950_()}};
        for (int i = 0; i < 4; i++) {
            Vector3f corner = new Vector3f(corners[i][0], corners[i][1], 0f).rotate(rotation).mul(size).add(x, y, z);
            consumer.m_5483_(corner.x(), corner.y(), corner.z()).m_7421_(uvs[i][0], uvs[i][1])
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        }
    }
}
