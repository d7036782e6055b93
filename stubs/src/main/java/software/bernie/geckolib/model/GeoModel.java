// Stand-in for GeckoLib 4's GeoModel (not available here): only the members this mod calls.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.client.resources.ClientResources;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** Names the geo, texture and animation files of an animatable. */
public abstract class GeoModel<T extends GeoAnimatable> {

    /** Animation file -> animation name -> length in ticks (negative when unknown). */
    private final Map<ResourceLocation, Map<String, Double>> animations = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** Checks that the geo and texture files exist (missing ones are logged once). */
    public void checkResources(T animatable) {
        ClientResources.require(getModelResource(animatable), "GeckoLib geo model");
        ClientResources.require(getTextureResource(animatable), "texture");
        animationsOf(animatable);
    }

    /** The animations of the animation file: name -> length in ticks (negative when unknown). */
    public Map<String, Double> animationsOf(T animatable) {
        ResourceLocation file = getAnimationResource(animatable);
        return animations.computeIfAbsent(file, GeoModel::load);
    }

    /** Whether the animation file holds that animation; a missing one is logged once. */
    public boolean hasAnimation(T animatable, String name) {
        Map<String, Double> known = animationsOf(animatable);
        if (known.containsKey(name)) return true;
        ClientResources.warnOnce("animation " + name + " not found in " + getAnimationResource(animatable));
        return false;
    }

    private static Map<String, Double> load(ResourceLocation file) {
        Map<String, Double> out = new HashMap<>();
        JsonElement json = ClientResources.json(file, "GeckoLib animation file");
        if (json == null || !json.isJsonObject()) return out;
        JsonElement all = json.getAsJsonObject().get("animations");
        if (all == null || !all.isJsonObject()) return out;
        for (Map.Entry<String, JsonElement> entry : all.getAsJsonObject().entrySet()) {
            double ticks = -1;
            if (entry.getValue().isJsonObject()) {
                JsonObject animation = entry.getValue().getAsJsonObject();
                if (animation.has("animation_length")) {
                    ticks = animation.get("animation_length").getAsDouble() * 20.0;
                }
            }
            out.put(entry.getKey(), ticks);
        }
        return out;
    }
}
