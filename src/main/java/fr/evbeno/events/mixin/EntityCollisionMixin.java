/*
 * Makes a player wearing a solid disguise act as a hard obstacle. canBeCollidedWith is forced to
 * true so other entities are stopped by the player, and canCollideWith is forced to true so the
 * player is stopped by other living entities. Players without a disguise, players whose disguise
 * is not solid, and every non-player entity keep the vanilla answer.
 */
package fr.evbeno.events.mixin;

import fr.evbeno.events.disguise.Disguise;
import fr.evbeno.events.disguise.Disguises;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityCollisionMixin {

    @Inject(method = "canBeCollidedWith()Z", at = @At("HEAD"), cancellable = true)
    private void recraftevents$solidDisguiseStopsOthers(CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof Player player && isSolidDisguise(player)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "canCollideWith(Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), cancellable = true)
    private void recraftevents$solidDisguiseIsStopped(Entity other, CallbackInfoReturnable<Boolean> cir) {
        // The other entity must be a LivingEntity, must fail m_5833_(), and must fail
        // player.m_20365_(other). The disguise lookup is checked last, so it runs only after the
        // cheaper type checks pass.
        if ((Object) this instanceof Player player
                && other instanceof LivingEntity && !other.m_5833_()
                && !player.m_20365_(other) && isSolidDisguise(player)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Used by both injections. A null disguise counts as not solid.
     */
    private static boolean isSolidDisguise(Player player) {
        Disguise disguise = Disguises.of(player);
        return disguise != null && disguise.solid();
    }
}
