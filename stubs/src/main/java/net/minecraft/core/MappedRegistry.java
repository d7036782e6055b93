// Stand-in for Minecraft 1.20.1's MappedRegistry (not available here): the in-memory registry behind BuiltInRegistries.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.IdentityHashMap;
import java.util.ArrayList;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Entries by id. An id in the {@code minecraft} namespace that was never registered is made on
 * demand by the registry's factory (vanilla content exists); other namespaces resolve only when
 * registered. A registry without a factory only holds what was registered.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private Function<ResourceLocation, ? extends T> vanillaFactory;
    /** For a defaulted registry: the id whose entry m_7745_ answers for an id that does not resolve. */
    private ResourceLocation defaultId;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Function<ResourceLocation, ? extends T> vanillaFactory) {
        this.key = key;
        this.vanillaFactory = vanillaFactory;
    }

    /** Sets how a plain vanilla entry is made for a {@code minecraft:} id never registered. */
    public void setVanillaFactory(Function<ResourceLocation, ? extends T> factory) {
        this.vanillaFactory = factory;
    }

    /** Makes this a defaulted registry: m_7745_ answers the entry of {@code id} for unknown ids. */
    public MappedRegistry<T> defaulted(ResourceLocation id) {
        this.defaultId = id;
        return this;
    }

    /** Whether {@code id} was registered (or already made on demand), without making it. */
    public synchronized boolean isRegistered(ResourceLocation id) {
        return byId.containsKey(id);
    }

    /** Registers {@code value} under {@code id}; a second value for the same id is refused. */
    public synchronized T register(ResourceLocation id, T value) {
        T old = byId.get(id);
        if (old != null && old != value) throw new IllegalStateException("Duplicate id " + id + " in " + key.m_135782_());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    private synchronized T resolve(ResourceLocation id) {
        net.minecraft.core.registries.BuiltInRegistries.bootstrap();
        if (id == null) return null;
        T value = byId.get(id);
        if (value == null && vanillaFactory != null && "minecraft".equals(id.m_135827_())) {
            value = vanillaFactory.apply(id);
            if (value != null) {
                // The factory may register the value itself (e.g. a constructor that registers).
                if (!byValue.containsKey(value)) register(id, value);
                value = byId.get(id);
            }
        }
        return value;
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }

    @Override
    public Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(resolve(id));
    }

    @Override
    public T m_7745_(ResourceLocation id) {
        T value = resolve(id);
        return value == null && defaultId != null ? resolve(defaultId) : value;
    }

    @Override
    public boolean m_7804_(ResourceLocation id) {
        return resolve(id) != null;
    }

    @Override
    public synchronized ResourceLocation m_7981_(T value) {
        net.minecraft.core.registries.BuiltInRegistries.bootstrap();
        return byValue.get(value);
    }

    @Override
    public Holder<T> m_263177_(T value) {
        Holder.Reference<T> ref = holderOf(value);
        return ref != null ? ref : Holder.m_205709_(value);
    }

    @Override
    public HolderLookup<T> m_255303_() {
        return entryKey -> {
            T value = resolve(entryKey.m_135782_());
            return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(entryKey, value));
        };
    }

    /** The holder of a registered value, or null. */
    @SuppressWarnings("unchecked")
    public Holder.Reference<T> holderOf(T value) {
        ResourceLocation id = m_7981_(value);
        return id == null ? null : new Holder.Reference<>(ResourceKey.m_135785_((ResourceKey<Registry<T>>) key, id), value);
    }

    /** Every id registered so far (vanilla ids made on demand included). */
    public synchronized List<ResourceLocation> ids() {
        return new ArrayList<>(byId.keySet());
    }

    @Override
    public synchronized Iterator<T> iterator() {
        net.minecraft.core.registries.BuiltInRegistries.bootstrap();
        return new ArrayList<>(byId.values()).iterator();
    }
}
