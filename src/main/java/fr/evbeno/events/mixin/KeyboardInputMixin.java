/*
 * At the end of KeyboardInput.tick, overwrites the inherited Input fields while a generic
 * cinematic is active, an arena cinematic is active, or a dungeon cinematic reports frozen(). The
 * six boolean fields become false and the two float fields become zero. Because this runs at TAIL,
 * it replaces whatever the tick just computed, so keys held during those states do not reach these
 * fields.
 */
package fr.evbeno.events.mixin;

import fr.evbeno.events.arena.client.ArenaCinematicPlayer;
import fr.evbeno.events.client.fx.Cinematic;
import fr.evbeno.events.dungeon.client.DungeonCinematicPlayer;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.KeyboardInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardInput.class)
public abstract class KeyboardInputMixin extends Input {

    @Inject(method = "tick", at = @At("TAIL"))
    private void recraftevents$freeze(boolean sneaking, float sneakSpeed, CallbackInfo ci) {
        if (!Cinematic.active() && !ArenaCinematicPlayer.active()
                && !DungeonCinematicPlayer.frozen()) {
            return;
        }
        this.f_108568_ = false;
        this.f_108569_ = false;
        this.f_108570_ = false;
        this.f_108571_ = false;
        this.f_108572_ = false;
        this.f_108573_ = false;
        this.f_108567_ = 0f;
        this.f_108566_ = 0f;
    }
}
