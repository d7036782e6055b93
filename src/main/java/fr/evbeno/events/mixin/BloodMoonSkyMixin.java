/*
 * Replaces the colour that ClientLevel.getSkyColor returns with BloodMoon.sky applied to the
 * vanilla result whenever BloodMoon.strength() is positive. At zero or below, the vanilla value
 * passes through unchanged.
 */
package fr.evbeno.events.mixin;

import fr.evbeno.events.client.fx.BloodMoon;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.class)
public abstract class BloodMoonSkyMixin {

    @Inject(method = "getSkyColor", at = @At("RETURN"), cancellable = true)
    private void recraftevents$bloodSky(Vec3 pos, float partialTick,
                                        CallbackInfoReturnable<Vec3> cir) {
        // Injecting at RETURN lets BloodMoon.sky start from the fully computed vanilla colour
        // rather than replace it outright.
        if (BloodMoon.strength() > 0f) {
            cir.setReturnValue(BloodMoon.sky(cir.getReturnValue()));
        }
    }
}
