/*
 * While Cinematic.active() is true, cancels MouseHandler.turnPlayer at its head. The two shadowed
 * doubles are zeroed first, so whatever they held is discarded rather than kept for a later call.
 */
package fr.evbeno.events.mixin;

import fr.evbeno.events.client.fx.Cinematic;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    @Shadow private double f_91516_;
    @Shadow private double f_91517_;

    @Inject(method = "turnPlayer", at = @At("HEAD"), cancellable = true)
    private void recraftevents$freeze(CallbackInfo ci) {
        // Only the generic Cinematic is checked here, so the arena and dungeon cinematics that
        // KeyboardInputMixin also checks do not block this method.
        if (Cinematic.active()) {
            this.f_91516_ = 0.0;
            this.f_91517_ = 0.0;
            ci.cancel();
        }
    }
}
