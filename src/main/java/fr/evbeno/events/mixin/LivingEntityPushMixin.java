/*
 * Makes LivingEntity.isPushable() return false for a player whose disguise is solid, using the
 * same Disguises.of and solid() check that EntityCollisionMixin uses. Players without a solid
 * disguise, and every non-player, keep the vanilla answer.
 */
package fr.evbeno.events.mixin;

import fr.evbeno.events.disguise.Disguise;
import fr.evbeno.events.disguise.Disguises;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityPushMixin {

    @Inject(method = "isPushable()Z", at = @At("HEAD"), cancellable = true)
    private void recraftevents$anchoredDisguise(CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof Player player) {
            Disguise disguise = Disguises.of(player);
            if (disguise != null && disguise.solid()) {
                cir.setReturnValue(false);
            }
        }
    }
}
