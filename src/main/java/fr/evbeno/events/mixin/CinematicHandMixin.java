/*
 * Cancels GameRenderer.renderItemInHand at its head while an arena cinematic is active or a
 * dungeon cinematic controls the camera, so no first-person hand or item is drawn during those
 * cinematics.
 */
package fr.evbeno.events.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.evbeno.events.arena.client.ArenaCinematicPlayer;
import fr.evbeno.events.dungeon.client.DungeonCinematicPlayer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class CinematicHandMixin {

    @Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
    private void recraftevents$hideHand(PoseStack pose, Camera camera, float partial, CallbackInfo ci) {
        // DungeonCinematicPlayer.controlsCamera() is the same check CameraMixin uses before
        // applying the dungeon pose, so the hand is hidden exactly while that pose is applied.
        if (ArenaCinematicPlayer.active() || DungeonCinematicPlayer.controlsCamera()) {
            ci.cancel();
        }
    }
}
