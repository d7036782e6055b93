// Stand-in for GeckoLib 4's SingletonGeoAnimatable (not available here): only the members this mod calls.
package software.bernie.geckolib.animatable;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** One animatable object (an item) shared by many instances, each with its own id. */
public interface SingletonGeoAnimatable extends GeoAnimatable {

    /** Animatables whose server-side triggers reach the clients. */
    Set<GeoAnimatable> SYNCED = ConcurrentHashMap.newKeySet();

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        SYNCED.add(animatable);
    }

    /**
     * Plays a triggerable animation of that instance. Server and client share this JVM, so the
     * instance's state is set directly.
     */
    default void triggerAnim(Entity relatedEntity, long instanceId, String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(instanceId).tryTriggerAnimation(controllerName, animName);
    }
}
