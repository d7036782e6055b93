// Stand-in for Minecraft 1.20.1's CommandBuildContext (not available here): only the members this mod calls.
package net.minecraft.commands;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** What argument types look registry entries up in while the command tree is built. */
public interface CommandBuildContext {
    /** The entries of the registry with that key (an empty lookup for a registry not held here). */
    <T> HolderLookup<T> lookup(ResourceKey<? extends Registry<T>> registryKey);

    /** Looks entries up in the in-memory {@link BuiltInRegistries}. */
    static CommandBuildContext fromBuiltInRegistries() {
        return new CommandBuildContext() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> HolderLookup<T> lookup(ResourceKey<? extends Registry<T>> registryKey) {
                for (MappedRegistry<?> registry : BuiltInRegistries.all()) {
                    if (registry.m_123023_().equals(registryKey)) return ((MappedRegistry<T>) registry).m_255303_();
                }
                return key -> Optional.empty();
            }
        };
    }
}
