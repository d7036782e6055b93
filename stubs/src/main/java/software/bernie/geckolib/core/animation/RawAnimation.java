// Stand-in for GeckoLib 4's RawAnimation (not available here): only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A chain of named animations, each played once, looped or held on its last frame. */
public class RawAnimation {

    public enum LoopType {
        PLAY_ONCE, LOOP, HOLD_ON_LAST_FRAME
    }

    public record Stage(String animationName, LoopType loopType) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, LoopType.PLAY_ONCE));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, LoopType.LOOP));
        return this;
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        stages.add(new Stage(animationName, LoopType.HOLD_ON_LAST_FRAME));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return Collections.unmodifiableList(stages);
    }

    /** True when the last stage ends (plays once), so the whole chain finishes. */
    public boolean ends() {
        return stages.isEmpty() || stages.get(stages.size() - 1).loopType() == LoopType.PLAY_ONCE;
    }

    @Override
    public String toString() {
        return stages.toString();
    }
}
