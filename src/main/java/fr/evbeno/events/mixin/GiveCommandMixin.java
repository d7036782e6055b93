/*
 * Keeps the static Raid.giving flag true for the span of GiveCommand.giveItem: it is set to true
 * at the head and reset to false at each return, so any code that reads Raid.giving while giveItem
 * runs sees true.
 */
package fr.evbeno.events.mixin;

import fr.evbeno.events.raid.Raid;

import net.minecraft.server.commands.GiveCommand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GiveCommand.class)
public abstract class GiveCommandMixin {

    @Inject(method = "giveItem", at = @At("HEAD"))
    private static void recraftevents$start(CallbackInfoReturnable<Integer> cir) {
        Raid.giving = true;
    }

    /**
     * RETURN covers every normal return of giveItem, but an exception thrown out of giveItem skips
     * this reset.
     */
    @Inject(method = "giveItem", at = @At("RETURN"))
    private static void recraftevents$end(CallbackInfoReturnable<Integer> cir) {
        Raid.giving = false;
    }
}
