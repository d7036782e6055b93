package fr.evbeno.events.platform;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;

/** Render phase data, see {@link WorldRenderEvents}. */
public record WorldRenderContext(Camera camera, PoseStack matrixStack, float tickDelta) {
}
