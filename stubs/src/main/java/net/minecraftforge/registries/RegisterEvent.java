// Stand-in for Forge 47 (Minecraft 1.20.1)'s RegisterEvent (not available here): only the members this mod calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event, posted once per registry: entries registered here go into that registry. */
public class RegisterEvent extends net.minecraftforge.eventbus.api.Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registry.m_123023_();
    }

    /** Registers the supplied value when {@code key} is this event's registry; other keys are ignored. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        if (!key.equals(getRegistryKey())) return;
        Registry.m_122965_((Registry<T>) registry, name, valueSupplier.get());
    }
}
