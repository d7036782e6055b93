package fr.evbeno.events.mixin;

import net.minecraft.world.entity.WalkAnimationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Access to WalkAnimationState's old speed and position, which have no public setter, so a
 * disguise dummy can swing its limbs in step with the player.
 */
@Mixin(WalkAnimationState.class)
public interface WalkAnimationStateAccessor {

    @Accessor("speedOld")
    float getSpeedOld();

    @Accessor("speedOld")
    void setSpeedOld(float speed);

    @Accessor("position")
    void setPosition(float position);
}
