// Stand-in for Minecraft 1.20.1's BuiltInRegistries (not available here): only the members this mod calls.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The registries, in memory. {@code minecraft:} ids always resolve (a plain entry is made on
 * demand where the registry has a factory); other namespaces resolve only once registered.
 * Vanilla constants register themselves with {@link Registry#m_122965_}; the mod's own entries
 * come in through Forge's RegisterEvent, which uses {@link #register(ResourceKey, ResourceLocation, Object)}.
 */
public class BuiltInRegistries {
    private static final List<MappedRegistry<?>> ALL = new ArrayList<>();

    /** Entity types (plain vanilla types are made by the factory EntityType sets). */
    public static final MappedRegistry<EntityType<?>> f_256780_ = make(Registries.f_256939_, null).defaulted(new ResourceLocation("pig"));
    /** Sound events. */
    public static final MappedRegistry<SoundEvent> f_256894_ = make(key("sound_event"), SoundEvent::m_262824_);
    /** Attributes (plain vanilla attributes are made by the factory Attributes sets). */
    public static final MappedRegistry<Attribute> f_256951_ = make(key("attribute"), null);
    /** Mob effects (plain vanilla effects are made by the factory MobEffects sets). */
    public static final MappedRegistry<MobEffect> f_256974_ = make(key("mob_effect"), null);
    /** Blocks. */
    public static final MappedRegistry<Block> f_256975_ = make(Registries.f_256747_, Blocks::ofId).defaulted(new ResourceLocation("air"));
    /** Items. */
    public static final MappedRegistry<Item> f_257033_ = make(key("item"), BuiltInRegistries::vanillaItem).defaulted(new ResourceLocation("air"));
    /** Particle types. */
    public static final MappedRegistry<ParticleType<?>> f_257034_ = make(key("particle_type"), id -> new SimpleParticleType(false) {});

    /** A plain vanilla item: the block item of a block registered under that id, else a plain item. */
    private static Item vanillaItem(ResourceLocation id) {
        if (f_256975_.isRegistered(id) && !id.m_135815_().equals("air")) {
            return new net.minecraft.world.item.BlockItem(f_256975_.m_7745_(id), new Item.Properties());
        }
        return new Item(new Item.Properties());
    }

    /** Classes whose static constants fill the registries; loaded before the first lookup. */
    private static final String[] VANILLA_HOLDERS = {
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.effect.MobEffects", "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.particles.ParticleTypes"};
    private static boolean bootstrapped;

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.m_135788_(new ResourceLocation(name));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> MappedRegistry<T> make(ResourceKey<? extends Registry<T>> key, Function<ResourceLocation, ? extends T> factory) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, factory);
        ALL.add(registry);
        return registry;
    }

    /** Loads the classes holding vanilla constants, once, so they are registered before lookups. */
    public static void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (String name : VANILLA_HOLDERS) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                // That holder is absent: its registry holds only what is registered otherwise.
            }
        }
    }

    /** Every registry, in a fixed order (Forge posts one RegisterEvent per registry). */
    public static List<MappedRegistry<?>> all() {
        return List.copyOf(ALL);
    }

    /** The registry named by {@code key}, or null. */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> byKey(ResourceKey<? extends Registry<?>> key) {
        for (MappedRegistry<?> r : ALL) {
            if (r.m_123023_() == key) return (MappedRegistry<T>) r;
        }
        return null;
    }

    /** Registers {@code value} under {@code id} in the registry named by {@code registryKey}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T register(ResourceKey<? extends Registry<?>> registryKey, ResourceLocation id, T value) {
        MappedRegistry registry = byKey(registryKey);
        if (registry == null) throw new IllegalArgumentException("Unknown registry " + registryKey);
        registry.register(id, value);
        return value;
    }
}
