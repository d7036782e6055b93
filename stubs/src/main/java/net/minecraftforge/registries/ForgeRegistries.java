// Stand-in for Forge 47 (Minecraft 1.20.1)'s ForgeRegistries (not available here): only the members this mod calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/** Forge's registries, each backed by the vanilla registry of the same content. */
public class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Vanilla<>(() -> BuiltInRegistries.f_256780_);

    private ForgeRegistries() {}

    /** Answers from the vanilla registry (looked up on use, so load order does not matter). */
    private record Vanilla<V>(Supplier<Registry<V>> registry) implements IForgeRegistry<V> {
        @Override
        public ResourceLocation getKey(V value) {
            return registry.get().m_7981_(value);
        }
    }
}
