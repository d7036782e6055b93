/*
 * Before ItemInHandRenderer.renderArmWithItem draws a hand holding a MorpherItem, calls the
 * shadowed m_109346_ once with that hand's HumanoidArm, using the same pose stack, buffer, light,
 * equip and swing values. The call sits between m_85836_ and m_85849_ on the same PoseStack, after
 * which the vanilla method continues and draws the item.
 */
package fr.evbeno.events.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.evbeno.events.item.MorpherItem;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class FirstPersonArmMixin {

    /**
     * Mixin binds calls on this shadow to the target's own method, so the body never runs, and the
     * AssertionError only marks that.
     */
    @Shadow
    private void m_109346_(PoseStack pose, MultiBufferSource buffer, int light,
                           float equip, float swing, HumanoidArm arm) {
        throw new AssertionError();
    }

    @Inject(method = "renderArmWithItem", at = @At("HEAD"))
    private void recraftevents$armUnderMorpher(AbstractClientPlayer player, float partialTick,
                                               float pitch, InteractionHand hand, float swingProgress,
                                               ItemStack stack, float equipProgress,
                                               PoseStack pose, MultiBufferSource buffer, int light,
                                               CallbackInfo ci) {
        // Returns unless the stack's m_41720_() is a MorpherItem and both player checks,
        // m_20145_() and m_150108_(), are false.
        if (!(stack.m_41720_() instanceof MorpherItem)
                || player.m_20145_() || player.m_150108_()) {
            return;
        }
        // The main hand uses player.m_5737_() directly, and the off hand uses m_20828_() of that
        // value.
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND
                ? player.m_5737_() : player.m_5737_().m_20828_();
        pose.m_85836_();
        // The arguments follow the shadow's order, equip then swing, which is the reverse of their
        // order in the injected method's parameters.
        m_109346_(pose, buffer, light, equipProgress, swingProgress, arm);
        pose.m_85849_();
    }
}
