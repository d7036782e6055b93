// Stand-in for Minecraft 1.20.1's RenderSystem (not available here): only the members this mod calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.resources.ClientResources;
import net.minecraft.resources.ResourceLocation;

/** GL state calls: no-ops. A texture named here is looked up in the resources. */
public class RenderSystem {

    public static void clearColor(float r, float g, float b, float a) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void depthMask(boolean write) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
        shader.get();
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        ClientResources.require(texture, "texture");
    }
}
