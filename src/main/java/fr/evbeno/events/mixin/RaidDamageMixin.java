/*
 * Wraps LivingEntity heal and hurt with hooks at HEAD and at RETURN, passes the amounts to Raid
 * and reports the health change that results. At HEAD one hook replaces the amount argument
 * through Raid and another saves current health (m_21223_) into a per-entity field. At RETURN the
 * difference is sent to Raid and the field is reset to -1, which marks that no snapshot is
 * pending. On the client side no snapshot is ever taken, so the RETURN hooks there do nothing.
 */
package fr.evbeno.events.mixin;

import fr.evbeno.events.raid.Raid;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Server-side hooks on {@link LivingEntity}:
 * <ul>
 *   <li>{@code heal} lets the raid scale the amount and records the
 *       health actually gained, when the raid tracks heals.</li>
 *   <li>{@code hurt} lets the raid cap the hit and, for a boss, reports
 *       the health actually lost.</li>
 * </ul>
 */
@Mixin(LivingEntity.class)
public abstract class RaidDamageMixin {

    /**
     * A negative value means no snapshot is pending. It is set only for a raid boss on the server
     * side and cleared in afterHurt.
     */
    @Unique private float recraftevents$healthBeforeHurt = -1f;

    /**
     * Holds the health before a heal, but only while Raid tracks heals. It is -1 at all other
     * times.
     */
    @Unique private float recraftevents$healthBeforeHeal = -1f;

    /**
     * Runs at HEAD, so heal works with Raid's scaled amount. On the client side the original
     * amount is returned unchanged.
     */
    @ModifyVariable(method = "heal", at = @At("HEAD"), argsOnly = true)
    private float recraftevents$scaleHeal(float amount) {
        LivingEntity self = (LivingEntity) (Object) this;
        return self.m_9236_().f_46443_ ? amount : Raid.scaleHeal(self, amount);
    }

    @Inject(method = "heal", at = @At("HEAD"))
    private void recraftevents$beforeHeal(float amount, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!self.m_9236_().f_46443_ && Raid.tracksHeals()) {
            recraftevents$healthBeforeHeal = self.m_21223_();
        }
    }

    /**
     * Reports the health actually gained, not the amount requested: 10 before and 14 after reports
     * 4, whatever amount was passed.
     */
    @Inject(method = "heal", at = @At("RETURN"))
    private void recraftevents$afterHeal(float amount, CallbackInfo ci) {
        if (recraftevents$healthBeforeHeal < 0f) return;
        LivingEntity self = (LivingEntity) (Object) this;
        float gained = self.m_21223_() - recraftevents$healthBeforeHeal;
        // Reset before calling Raid, so a later heal can't reuse a stale snapshot.
        recraftevents$healthBeforeHeal = -1f;
        Raid.onHealed(self, gained);
    }

    /**
     * The damage source is passed along, so Raid can cap the hit according to what dealt it.
     */
    @ModifyVariable(method = "hurt", at = @At("HEAD"), argsOnly = true)
    private float recraftevents$capHit(float amount, DamageSource source) {
        LivingEntity self = (LivingEntity) (Object) this;
        return self.m_9236_().f_46443_ ? amount : Raid.capHit(self, source, amount);
    }

    @Inject(method = "hurt", at = @At("HEAD"))
    private void recraftevents$beforeHurt(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!self.m_9236_().f_46443_ && Raid.isBoss(self)) {
            recraftevents$healthBeforeHurt = self.m_21223_();
        }
    }

    @Inject(method = "hurt", at = @At("RETURN"))
    private void recraftevents$afterHurt(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (recraftevents$healthBeforeHurt < 0f) return;
        LivingEntity self = (LivingEntity) (Object) this;
        // Health is floored at 0, so a lethal hit reports only what the boss had: 30 before and -5
        // after reports 30, not 35.
        float lost = recraftevents$healthBeforeHurt - Math.max(0f, self.m_21223_());
        recraftevents$healthBeforeHurt = -1f;
        Raid.onBossHurt(self, source, lost);
    }
}
