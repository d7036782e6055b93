// Stand-in for GeckoLib 4's GeoRenderer (not available here): what the GeckoLib renderers share.
package software.bernie.geckolib.renderer;

import java.util.List;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** A GeckoLib renderer: a model and render layers. */
public interface GeoRenderer<T extends GeoAnimatable> {

    GeoModel<T> getGeoModel();

    List<GeoRenderLayer<T>> getRenderLayers();

    /**
     * One animation pass for that instance: checks the model's files, runs each controller and
     * checks the animations they play exist in the animation file. Drawing is a no-op.
     */
    default void animate(T animatable, long instanceId) {
        GeoModel<T> model = getGeoModel();
        model.checkResources(animatable);
        AnimatableManager manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        double tick = animatable.getTick(animatable);
        var lengths = model.animationsOf(animatable);
        for (AnimationController<?> controller : manager.getAnimationControllers()) {
            controller.process(tick, name -> lengths.getOrDefault(name, -1.0));
            RawAnimation current = controller.getCurrentRawAnimation();
            if (current != null) {
                for (RawAnimation.Stage stage : current.getAnimationStages()) {
                    model.hasAnimation(animatable, stage.animationName());
                }
            }
        }
        for (GeoRenderLayer<T> layer : getRenderLayers()) {
            layer.render(animatable);
        }
    }
}
