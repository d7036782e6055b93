// Stand-in for GeckoLib 4's AnimatableManager (not available here): only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The controllers of one animatable instance, by name. */
public class AnimatableManager {

    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    public Collection<AnimationController<?>> getAnimationControllers() {
        return Collections.unmodifiableCollection(controllers.values());
    }

    /** Triggers a triggerable animation; a null controller name tries every controller. */
    public boolean tryTriggerAnimation(String controllerName, String animName) {
        if (controllerName == null) {
            for (AnimationController<?> controller : controllers.values()) {
                if (controller.tryTriggerAnimation(animName)) return true;
            }
            return false;
        }
        AnimationController<?> controller = controllers.get(controllerName);
        return controller != null && controller.tryTriggerAnimation(animName);
    }

    /** Given to registerControllers. */
    public static class ControllerRegistrar {
        private final AnimatableManager manager;

        ControllerRegistrar(AnimatableManager manager) {
            this.manager = manager;
        }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> controller : controllers) {
                manager.controllers.put(controller.getName(), controller);
            }
            return this;
        }
    }
}
