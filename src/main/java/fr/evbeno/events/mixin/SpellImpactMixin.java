/*
 * Brackets each server-side Spell Engine performImpact call with Raid.spellImpact(caster, true) at
 * the start and Raid.spellImpact(caster, false) on return, so Raid knows which caster's impact is
 * running. The spell, impact and context parameters are taken as @Coerce Object, so this class
 * needs none of the optional mod's types. Both hooks are static because the target method is
 * static.
 */
package fr.evbeno.events.mixin;

import fr.evbeno.events.raid.Raid;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tells the raid when a Spell Engine impact by {@code caster} begins and
 * ends on the server. The mod is optional, so the target is @Pseudo and
 * the injections are not required.
 */
@Pseudo
@Mixin(targets = "net.spell_engine.internals.SpellHelper", remap = false)
public abstract class SpellImpactMixin {

    /**
     * require = 0 means the mixin still applies without error when performImpact is not found.
     */
    @Inject(method = "performImpact", at = @At("HEAD"), require = 0)
    private static void recraftevents$beginImpact(Level world, LivingEntity caster, Entity target,
                                                  @Coerce Object spell, @Coerce Object impact, @Coerce Object context,
                                                  Collection<ServerPlayer> trackers, CallbackInfoReturnable<Boolean> cir) {
        if (!world.f_46443_) Raid.spellImpact(caster, true);
    }

    /**
     * An injection at RETURN is skipped when performImpact throws, and in that case the end call
     * is not made.
     */
    @Inject(method = "performImpact", at = @At("RETURN"), require = 0)
    private static void recraftevents$endImpact(Level world, LivingEntity caster, Entity target,
                                                @Coerce Object spell, @Coerce Object impact, @Coerce Object context,
                                                Collection<ServerPlayer> trackers, CallbackInfoReturnable<Boolean> cir) {
        if (!world.f_46443_) Raid.spellImpact(caster, false);
    }
}
