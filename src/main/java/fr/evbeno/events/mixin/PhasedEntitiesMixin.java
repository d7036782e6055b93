package fr.evbeno.events.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "elocindev.prominentbase.phasing.PhasedEntities", remap = false)
public abstract class PhasedEntitiesMixin {

    @Inject(method = "shouldBlockSpawn", at = @At("HEAD"), cancellable = true, require = 0)
    private static void recraftevents$allowArenaMobs(class_3218 level, class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // Tagged arena mobs skip the phase rules; untagged entities fall through to the original
        // method.
        if (entity.method_5752().contains("recraftarenas_mob")) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "canPerceive", at = @At("HEAD"), cancellable = true, require = 0)
    private static void recraftevents$perceiveArenaMobs(class_3222 player, class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity.method_5752().contains("recraftarenas_mob")) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isPhaseGated", at = @At("HEAD"), cancellable = true, require = 0)
    private static void recraftevents$ungateArenaMobs(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // Same tag check at all three hooks, so arena mobs are never gated.
        if (entity.method_5752().contains("recraftarenas_mob")) {
            cir.setReturnValue(false);
        }
    }
}
