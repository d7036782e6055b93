package fr.evbeno.events.mixin;

import fr.evbeno.events.raid.Raid;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports a very high talent level for players that {@link Raid} marks as skill holders,
 * but only when the level is being asked for a boss level check.
 */
@Pseudo
@Mixin(targets = "elocindev.prominent_talents.util.TalentTree", remap = false)
public abstract class ProminentBossLevelMixin {

    /**
     * require = 0 keeps loading when this talent method is absent.
     */
    @Inject(method = "getServerPlayerLevel", at = @At("HEAD"), cancellable = true, require = 0)
    private static void recraftevents$aboveEveryBoss(ServerPlayer player, CallbackInfoReturnable<Integer> cir) {
        // Both conditions must hold; any other caller, or a non-holder, gets the original level.
        if (Raid.holdsSkills(player) && Raid.askedByBossLevel()) {
            cir.setReturnValue(10_000);
        }
    }
}
