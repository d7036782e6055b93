/*
 * While Raid.holdsSkills(player) is true, makes the skills mod report raid-controlled skills
 * instead of the player's own. getSkillState reports UNLOCKED for skills that Raid.grantsSkill
 * allows and turns any other UNLOCKED into LOCKED, getUnlockedSkills returns Raid.grantedSkills(),
 * and unlockSkill and tryUnlockSkill are cancelled. The target is @Pseudo with remap off, and each
 * injection has require = 0, so nothing fails to apply if the mod or one of these methods is
 * absent.
 */
package fr.evbeno.events.mixin;

import fr.evbeno.events.raid.Raid;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.puffish.skillsmod.SkillsMod", remap = false)
public abstract class PuffishSkillsMixin {

    @Inject(method = "getSkillState", at = @At("RETURN"), cancellable = true, require = 0)
    private void recraftevents$lockState(ServerPlayer player, ResourceLocation category, String skill,
                                         CallbackInfoReturnable<Optional<Object>> cir) {
        if (!Raid.holdsSkills(player)) {
            return;
        }
        Optional<Object> state = cir.getReturnValue();
        // The state is treated as an opaque enum whose type must declare constants named UNLOCKED
        // and LOCKED, because Enum.valueOf throws IllegalArgumentException for an unknown name.
        // Null, empty and non-enum results pass through unchanged.
        if (state == null || state.isEmpty() || !(state.get() instanceof Enum<?> value)) {
            return;
        }
        // For example, a granted skill reported as LOCKED becomes UNLOCKED, an ungranted skill
        // reported as UNLOCKED becomes LOCKED, and an ungranted skill in any other state keeps
        // that state.
        if (Raid.grantsSkill(player, skill)) {
            cir.setReturnValue(Optional.of(named(value, "UNLOCKED")));
        } else if (value.name().equals("UNLOCKED")) {
            cir.setReturnValue(Optional.of(named(value, "LOCKED")));
        }
    }

    @Inject(method = "getUnlockedSkills", at = @At("RETURN"), cancellable = true, require = 0)
    private void recraftevents$noUnlockedSkills(ServerPlayer player, ResourceLocation category,
                                                CallbackInfoReturnable<Optional<Collection<String>>> cir) {
        Optional<Collection<String>> skills = cir.getReturnValue();
        // A null or empty result is left alone even while skills are held, so only a present
        // collection is replaced. The category is never consulted, so every category gets the same
        // granted list.
        if (skills == null || skills.isEmpty() || !Raid.holdsSkills(player)) {
            return;
        }
        // List.copyOf gives an unmodifiable snapshot of Raid.grantedSkills() at the moment of the
        // call.
        cir.setReturnValue(Optional.of(List.copyOf(Raid.grantedSkills())));
    }

    @Inject(method = "unlockSkill", at = @At("HEAD"), cancellable = true, require = 0)
    private void recraftevents$noUnlock(ServerPlayer player, ResourceLocation category, String skillId,
                                        CallbackInfo ci) {
        if (Raid.holdsSkills(player)) {
            ci.cancel();
        }
    }

    @Inject(method = "tryUnlockSkill", at = @At("HEAD"), cancellable = true, require = 0)
    private void recraftevents$noLearning(ServerPlayer player, ResourceLocation category, String skillId,
                                          boolean ignoreRequirements, CallbackInfo ci) {
        if (Raid.holdsSkills(player)) {
            ci.cancel();
        }
    }

    /**
     * Looks up the constant by name in the same enum type as the returned state, so the
     * replacement has the mod's own type.
     */
    private static Object named(Enum<?> state, String name) {
        return Enum.valueOf(state.getDeclaringClass(), name);
    }
}
