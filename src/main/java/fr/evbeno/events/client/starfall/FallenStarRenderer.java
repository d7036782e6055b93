package fr.evbeno.events.client.starfall;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.starfall.FallenStar;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws {@link FallenStar} as a floating, spinning five-pointed star: the star outline joined to a
 * front and a back apex, flat-shaded and coloured by a vertical ramp (purple base, pink shoulders, a
 * pale yellow crown), or by a golden ramp for golden stars.
 */
public class FallenStarRenderer extends EntityRenderer<FallenStar> {
    private static final ResourceLocation WHITE =
            EvbenoEvents.rl("textures/starfall/white.png");

    private static final float OUTER = 0.5f;
    private static final float INNER = 0.22f;
    private static final float DEPTH = 0.2f;
    private static final float SCALE = 1.7f;
    /** Direction of the shading light, normalised once. */
    private static final Vector3f LIGHT = new Vector3f(0.4f, 0.8f, 0.45f).normalize();

    /** The star's outline: ten points alternating between the outer and the inner radius. */
    private static final Vector3f[] RIM = new Vector3f[10];

    static {
        for (int i = 0; i < 10; i++) {
            // Starting at PI/2 puts RIM[0], an outer tip, straight up; the step of PI/5 gives ten
            // points, with the even indices as tips.
            double angle = Math.PI / 2 + i * Math.PI / 5.0;
            float radius = i % 2 == 0 ? OUTER : INNER;
            RIM[i] = new Vector3f((float) Math.cos(angle) * radius, (float) Math.sin(angle) * radius, 0f);
        }
    }

    /** Vertical ramp stops: purple base, pink shoulders, pale yellow crown. */
    private static final float[][] RAMP = {
            {0.55f, 0.30f, 1.00f},
            {0.95f, 0.45f, 0.90f},
            {1.00f, 0.83f, 0.42f},
    };
    /** The golden variant: warm gold from the base up to near-white. */
    private static final float[][] GOLDEN_RAMP = {
            {1.00f, 0.62f, 0.20f},
            {1.00f, 0.83f, 0.42f},
            {1.00f, 0.97f, 0.80f},
    };

    public FallenStarRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow under the floating star.
        this.f_114477_ = 0;
    }

    @Override
    public void m_7392_(FallenStar star, float entityYaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        float time = star.f_19797_ + partialTick;
        pose.m_85836_();
        // Bob up and down, spin and wobble.
        pose.m_85837_(0.0, 1.0 + Mth.m_14031_(time * 0.08F) * 0.12, 0.0);
        // Adding m_146908_ to the spin offsets each star's rotation.
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 2.2F + star.m_146908_()));
        pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(time * 0.05F) * 8.0F));
        // Scaled last, so the tips sit 0.5 * 1.7 = 0.85 out and the apexes 0.34 deep.
        pose.m_85841_(SCALE, SCALE, SCALE);
        VertexConsumer buf = buffers.m_6299_(RenderType.m_110460_(WHITE, false));
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f normals = pose.m_85850_().m_252943_();
        float[][] ramp = star.golden() ? GOLDEN_RAMP : RAMP;
        Vector3f front = new Vector3f(0, 0, DEPTH);
        Vector3f back = new Vector3f(0, 0, -DEPTH);
        for (int i = 0; i < 10; i++) {
            Vector3f a = RIM[i];
            // The modulo closes the outline: i = 9 joins RIM[9] back to RIM[0].
            Vector3f b = RIM[(i + 1) % 10];
            face(buf, mat, normals, front, a, b, ramp);
            face(buf, mat, normals, back, b, a, ramp);  // winding flipped for the rear side
        }
        // Popped before super, so the parent call receives the pose as it was passed in.
        pose.m_85849_();
        super.m_7392_(star, entityYaw, partialTick, pose, buffers, light);
    }

    /** One triangular side, emitted as a quad with a repeated corner, with a single flat normal. */
    private static void face(VertexConsumer buf, Matrix4f mat, Matrix3f normals, Vector3f apex,
                             Vector3f a, Vector3f b, float[][] ramp) {
        // The normal's direction follows the order of a and b, which is why the back faces pass b
        // before a.
        Vector3f normal = new Vector3f(a).sub(apex).cross(new Vector3f(b).sub(apex)).normalize();
        // Shade runs from 0.55 to 1.15; channels pushed over 1 are clamped in corner.
        float shade = 0.55f + 0.60f * Math.max(0f, normal.dot(LIGHT));
        corner(buf, mat, normals, apex, normal, shade, ramp);
        corner(buf, mat, normals, a, normal, shade, ramp);
        corner(buf, mat, normals, b, normal, shade, ramp);
        corner(buf, mat, normals, b, normal, shade, ramp);
    }

    private static void corner(VertexConsumer buf, Matrix4f mat, Matrix3f normals,
                               Vector3f p, Vector3f n, float shade, float[][] ramp) {
        // Maps y from -OUTER..OUTER onto 0..1. Apexes (y = 0) land on the middle stop, the top tip
        // on the crown, and the lower tips (y about -0.40) near t = 0.095.
        float t = Mth.m_14036_((p.y() + OUTER) / (OUTER * 2), 0f, 1f);
        // Two-segment ramp keeps the three stops readable without sampling a texture.
        float[] lo = t < 0.5f ? ramp[0] : ramp[1];
        float[] hi = t < 0.5f ? ramp[1] : ramp[2];
        // Rescales each half of t to 0..1 for its own segment.
        float k = t < 0.5f ? t * 2f : (t - 0.5f) * 2f;
        float r = Mth.m_14179_(k, lo[0], hi[0]) * shade;
        float g = Mth.m_14179_(k, lo[1], hi[1]) * shade;
        float b = Mth.m_14179_(k, lo[2], hi[2]) * shade;
        buf.m_252986_(mat, p.x(), p.y(), p.z())
                .m_85950_(Math.min(1f, r), Math.min(1f, g), Math.min(1f, b), 1f)
                .m_7421_(0.5f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_)
                // Always full-bright.
                .m_85969_(0xF000F0)
                .m_252939_(normals, n.x(), n.y(), n.z())
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(FallenStar star) {
        return WHITE;
    }
}
