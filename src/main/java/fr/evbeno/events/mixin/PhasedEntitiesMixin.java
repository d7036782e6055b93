/*
 * Lets entities whose m_19880_() result contains "recraftarenas_mob" bypass the checks of
 * PhasedEntities: each hook runs first in one static check and, for such an entity, cancels it
 * with a fixed answer; any other entity falls through to the original logic.
 */
package fr.evbeno.events.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "elocindev.prominentbase.phasing.PhasedEntities", remap = false)
public abstract class PhasedEntitiesMixin {

    @Inject(method = "shouldBlockSpawn", at = @At("HEAD"), cancellable = true, require = 0)
    private static void recraftevents$allowArenaMobs(ServerLevel level, Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity.m_19880_().contains("recraftarenas_mob")) {
            // Returning false lets the marked mob spawn.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "canPerceive", at = @At("HEAD"), cancellable = true, require = 0)
    private static void recraftevents$perceiveArenaMobs(ServerPlayer player, Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity.m_19880_().contains("recraftarenas_mob")) {
            // Returning true makes the mob visible to every player.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isPhaseGated", at = @At("HEAD"), cancellable = true, require = 0)
    private static void recraftevents$ungateArenaMobs(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity.m_19880_().contains("recraftarenas_mob")) {
            // Returning false reports the mob as not gated.
            cir.setReturnValue(false);
        }
    }
}
