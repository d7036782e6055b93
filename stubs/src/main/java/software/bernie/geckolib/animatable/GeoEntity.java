// Stand-in for GeckoLib 4's GeoEntity (not available here): only the members this mod calls.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** A GeckoLib entity: one animation instance per entity id. */
public interface GeoEntity extends GeoAnimatable {

    /** Plays a triggerable animation of that controller (a null controller tries every one). */
    default void triggerAnim(String controllerName, String animName) {
        Entity self = (Entity) this;
        getAnimatableInstanceCache().getManagerForId(self.m_19879_()).tryTriggerAnimation(controllerName, animName);
    }

    /** The entity's own tick count. */
    @Override
    default double getTick(Object entity) {
        return ((Entity) this).f_19797_;
    }
}
