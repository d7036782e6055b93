/*
 * Draws a block state's baked model through one vertex consumer, chosen from the state's render
 * type. Quads for each of the six sides are drawn first, then the model's quads with no side. Each
 * quad gets its block tint from BlockColors at the given position. The random source is reseeded
 * before every quad list.
 */
package fr.evbeno.events.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws a block disguise where the player stands, through the given
 * buffers.
 */
final class DisguiseBlocks {

    /** Fixed seed for the model's random quad selection. */
    private static final long MODEL_SEED = 42L;

    /**
     * Direction.values() copies the array on each call, so it is cached once here.
     */
    private static final Direction[] SIDES = Direction.values();

    private DisguiseBlocks() {
    }

    static void render(BlockState state, BlockAndTintGetter level, BlockPos pos,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        Minecraft minecraft = Minecraft.m_91087_();
        BakedModel model = minecraft.m_91289_().m_110910_(state);
        BlockColors colors = minecraft.m_91298_();
        PoseStack.Pose pose = poseStack.m_85850_();
        // A new random source is created on each call; the reseeding below fixes what it produces.
        RandomSource random = RandomSource.m_216327_();
        VertexConsumer consumer =
                buffers.m_6299_(ItemBlockRenderTypes.m_109284_(state, false));
        for (Direction side : SIDES) {
            // Reseeding before each list makes the model pick the same random quads on every
            // frame, so the drawn block does not flicker between variants.
            random.m_188584_(MODEL_SEED);
            draw(model.m_213637_(state, side, random), state, level, pos, colors, pose,
                    consumer, packedLight);
        }
        random.m_188584_(MODEL_SEED);
        // A null side asks the model for the quads that belong to no face.
        draw(model.m_213637_(state, null, random), state, level, pos, colors, pose,
                consumer, packedLight);
    }

    private static void draw(List<BakedQuad> quads, BlockState state, BlockAndTintGetter level,
                             BlockPos pos, BlockColors colors, PoseStack.Pose pose,
                             VertexConsumer consumer, int packedLight) {
        for (BakedQuad quad : quads) {
            float red = 1.0F;
            float green = 1.0F;
            float blue = 1.0F;
            if (quad.m_111304_()) {
                int tint = colors.m_92577_(state, level, pos, quad.m_111305_());
                // The tint is packed as 0xRRGGBB. For example, 0x48B518 gives red 72/255≈0.28,
                // green 181/255≈0.71 and blue 24/255≈0.09. Quads without a tint keep 1.0, meaning
                // white.
                red = ((tint >> 16) & 0xFF) / 255.0F;
                green = ((tint >> 8) & 0xFF) / 255.0F;
                blue = (tint & 0xFF) / 255.0F;
            }
            consumer.m_85987_(pose, quad, red, green, blue, packedLight, OverlayTexture.f_118083_);
        }
    }
}
