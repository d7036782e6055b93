// Stand-in for Minecraft 1.20.1's Fluid (not available here): only the members this mod calls.
package net.minecraft.world.level.material;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** A fluid type, by id ("minecraft:empty", "minecraft:water"...). */
public class Fluid {
    private static final Map<ResourceLocation, Fluid> BY_ID = new ConcurrentHashMap<>();
    public static final Fluid EMPTY = of(new ResourceLocation("empty"));

    private final ResourceLocation id;

    private Fluid(ResourceLocation id) {
        this.id = id;
    }

    public static Fluid of(ResourceLocation id) {
        return BY_ID.computeIfAbsent(id, Fluid::new);
    }

    public ResourceLocation id() {
        return id;
    }

    @Override
    public String toString() {
        return "Fluid{" + id + "}";
    }
}
