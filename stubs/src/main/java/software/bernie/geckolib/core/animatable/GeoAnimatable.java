// Stand-in for GeckoLib 4's GeoAnimatable (not available here): only the members this mod calls.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Something animated by GeckoLib: it registers its controllers and keeps its instance cache. */
public interface GeoAnimatable {

    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** Animation clock in ticks; real time (20 per second) unless the animatable says otherwise. */
    default double getTick(Object object) {
        return System.nanoTime() / 50_000_000.0;
    }
}
