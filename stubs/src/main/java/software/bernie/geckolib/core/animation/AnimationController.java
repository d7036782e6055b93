// Stand-in for GeckoLib 4's AnimationController (not available here): only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * A named controller: its handler picks the current animation on each pass; a triggered animation
 * plays instead until it ends.
 */
public class AnimationController<T extends GeoAnimatable> {

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new LinkedHashMap<>();

    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;
    /** Tick the triggered animation started, NaN until the next pass sees it. */
    private double triggerStart = Double.NaN;
    private PlayState playState = PlayState.STOP;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public String getName() {
        return name;
    }

    /** Starts a triggerable animation registered under that name; false when there is none. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        triggeredAnimation = animation;
        triggerStart = Double.NaN;
        currentAnimation = animation;
        playState = PlayState.CONTINUE;
        return true;
    }

    public void setAnimation(RawAnimation animation) {
        currentAnimation = animation;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    public PlayState getPlayState() {
        return playState;
    }

    /**
     * One animation pass at that tick. lengthTicks gives an animation's length in ticks (or a
     * negative value when unknown); a triggered animation that plays once ends after its length.
     */
    public void process(double tick, java.util.function.ToDoubleFunction<String> lengthTicks) {
        if (triggeredAnimation != null) {
            if (Double.isNaN(triggerStart)) triggerStart = tick;
            double length = 0;
            for (RawAnimation.Stage stage : triggeredAnimation.getAnimationStages()) {
                length += Math.max(0, lengthTicks.applyAsDouble(stage.animationName()));
            }
            if (!triggeredAnimation.ends() || tick - triggerStart < length) {
                currentAnimation = triggeredAnimation;
                playState = PlayState.CONTINUE;
                return;
            }
            triggeredAnimation = null;
        }
        AnimationState<T> state = new AnimationState<>(animatable, tick);
        state.withController(this);
        playState = stateHandler.handle(state);
        if (playState == PlayState.STOP) currentAnimation = null;
    }
}
