// Stand-in for Minecraft 1.20.1's TagKey (not available here): only the members this mod calls.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A named tag of a registry. Keys are interned. A tag's members are the ids bound to it with
 * {@link #bind}; a tag nothing was bound to is empty.
 */
public final class TagKey<T> {
    private static final Map<String, TagKey<?>> INTERNED = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Set<ResourceLocation> members = ConcurrentHashMap.newKeySet();

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return (TagKey<T>) INTERNED.computeIfAbsent(registry.m_135782_() + "#" + location,
                k -> new TagKey<>(registry, location));
    }

    public ResourceKey<? extends Registry<T>> f_203867_() {
        return registry;
    }

    public ResourceLocation f_203868_() {
        return location;
    }

    /** Adds these entry ids to the tag. */
    public TagKey<T> bind(ResourceLocation... ids) {
        members.addAll(java.util.Arrays.asList(ids));
        return this;
    }

    /** Whether the entry with this id is in the tag. */
    public boolean has(ResourceLocation id) {
        return id != null && members.contains(id);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
