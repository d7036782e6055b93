// Stand-in for Minecraft 1.20.1's Registry (not available here): only the members this mod calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** This registry's own key. */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** The entry with this id, if any. */
    Optional<T> m_6612_(ResourceLocation id);

    /** The entry with this id, or null. */
    T m_7745_(ResourceLocation id);

    boolean m_7804_(ResourceLocation id);

    /** The id of this entry, or null when it is not registered. */
    ResourceLocation m_7981_(T value);

    /** A holder of {@code value}: its registry reference when registered, else a direct holder. */
    Holder<T> m_263177_(T value);

    /** This registry as a lookup of holders. */
    HolderLookup<T> m_255303_();

    /** Registers {@code value} under {@code id} in {@code registry}. */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
