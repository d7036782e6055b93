/*
 * After FogRenderer.setupColor finishes, passes its three shadowed static colour fields through
 * BloodMoon.fog whenever the blood moon strength is positive and the camera's m_167685_() is
 * FogType.NONE. It then writes the result back and sends it to the clear colour.
 */
package fr.evbeno.events.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.evbeno.events.client.fx.BloodMoon;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FogRenderer.class)
public abstract class BloodMoonFogMixin {

    @Shadow private static float f_109010_;
    @Shadow private static float f_109011_;
    @Shadow private static float f_109012_;

    @Inject(method = "setupColor", at = @At("TAIL"))
    private static void recraftevents$bloodFog(Camera camera, float partialTick, ClientLevel level,
                                               int renderDistance, float darkenWorld,
                                               CallbackInfo ci) {
        // A strength of zero or below means no effect, and any FogType other than NONE keeps the
        // vanilla colour untouched.
        if (BloodMoon.strength() <= 0f
                || camera.m_167685_() != FogType.NONE) {
            return;
        }
        // The fields go in as x, y and z in that order and come back in the same order, so
        // anything that reads them after setupColor gets the tinted values.
        Vec3 fog = BloodMoon.fog(new Vec3(f_109010_, f_109011_, f_109012_));
        f_109010_ = (float) fog.f_82479_;
        f_109011_ = (float) fog.f_82480_;
        f_109012_ = (float) fog.f_82481_;
        // The clear colour is set again from the tinted fields, with alpha 0, so the background
        // matches the tinted fog.
        RenderSystem.clearColor(f_109010_, f_109011_, f_109012_, 0f);
    }
}
