/*
 * Cancels death loot at the head of LivingEntity.dropAllDeathLoot for any non-player living entity
 * whose m_9236_().m_46472_() equals ArenaEvents.ARENA_DIM, so killed mobs in that dimension drop
 * nothing.
 */
package fr.evbeno.events.mixin;

import fr.evbeno.events.arena.ArenaEvents;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class ArenaDropMixin {

    @Inject(method = "dropAllDeathLoot", at = @At("HEAD"), cancellable = true)
    private void recraftevents$noArenaDrops(DamageSource source, CallbackInfo ci) {
        var self = (LivingEntity) (Object) this;
        // Players return before the dimension check, so a player who dies in the arena still goes
        // through the normal drop path.
        if (self instanceof Player) {
            return;
        }
        if (self.m_9236_().m_46472_() == ArenaEvents.ARENA_DIM) {
            ci.cancel();
        }
    }
}
