// Stand-in for Minecraft 1.20.1's HolderLookup (not available here): only the members this mod's stand-ins need.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** Finds the holder of an entry by key. */
@FunctionalInterface
public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key);
}
