// Stand-in for GeckoLib 4's AnimationState (not available here): what a controller's handler is given.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/** Handed to a controller's state handler on each animation pass. */
public class AnimationState<T extends GeoAnimatable> {

    private final T animatable;
    private final double animationTick;
    private AnimationController<T> controller;

    public AnimationState(T animatable, double animationTick) {
        this.animatable = animatable;
        this.animationTick = animationTick;
    }

    void withController(AnimationController<T> controller) {
        this.controller = controller;
    }

    public T getAnimatable() {
        return animatable;
    }

    public double getAnimationTick() {
        return animationTick;
    }

    public AnimationController<T> getController() {
        return controller;
    }

    public void setAnimation(RawAnimation animation) {
        controller.setAnimation(animation);
    }

    /** Sets the animation and keeps playing. */
    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
