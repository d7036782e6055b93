// Stand-in for Forge 47 (Minecraft 1.20.1)'s IForgeRegistry (not available here): only the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/** Forge's view of a registry. */
public interface IForgeRegistry<V> {
    /** The id the value is registered under, or null. */
    ResourceLocation getKey(V value);
}
