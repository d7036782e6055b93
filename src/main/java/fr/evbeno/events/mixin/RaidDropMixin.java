package fr.evbeno.events.mixin;

import fr.evbeno.events.raid.Raid;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps items a player drops during a raid in their inventory instead of
 * spawning them in the world, unless the raid is giving items itself.
 */
@Mixin(Player.class)
public abstract class RaidDropMixin {

    /**
     * Cancelling at HEAD makes drop return null instead of an ItemEntity when the stack is kept.
     */
    @Inject(
            method = "drop(Lnet/minecraft/world/item/ItemStack;ZZ)Lnet/minecraft/world/entity/item/ItemEntity;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void recraftevents$keep(ItemStack stack, boolean around, boolean thrower,
                                    CallbackInfoReturnable<ItemEntity> cir) {
        // Empty stacks are left to vanilla.
        if (stack.m_41619_()) return;
        // While the raid is giving items, drops go through normally.
        if (Raid.giving) return;
        if (!((Object) this instanceof ServerPlayer player)) return;
        // Only server players the raid says keep drops are affected.
        if (!Raid.keepsDrops(player)) return;

        // Only cancel the drop when the whole stack fit back into the
        // inventory; otherwise vanilla drops what is left.
        if (player.m_150109_().m_36054_(stack)) {
            player.f_36095_.m_150429_();
            player.f_36096_.m_150429_();
            cir.setReturnValue(null);
        }
    }
}
