package fr.evbeno.events.disguise;

import fr.evbeno.events.EvbenoEvents;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the entities disguised players are drawn as, and caches shared instances.
 */
public final class DisguiseEntities {

    /**
     * Client and server share these maps; the key's side prefix keeps their entries apart.
     */
    private static final Map<String, Entity> SHARED = new ConcurrentHashMap<>();

    /**
     * Keys whose entity could not be built, so the build is not retried on every call.
     */
    private static final Set<String> UNRESOLVED = ConcurrentHashMap.newKeySet();

    private DisguiseEntities() {}

    /**
     * Builds the entity for a disguise: loaded from its nbt if it has any, otherwise a
     * plain instance of its type, then the captured entity data is applied.
     *
     * @param level the level the instance is created in
     * @return the entity, or null when the type is unknown or cannot be built
     */
    @Nullable
    public static Entity create(Level level, Disguise disguise) {
        // An unknown type returns null before anything is built.
        Optional<EntityType<?>> type = Disguises.entityType(disguise);
        if (type.isEmpty()) {
            return null;
        }

        Entity entity = null;

        // Only a non-empty tag is loaded. The tag given to the loader has "id" set to the disguise
        // id.
        if (!disguise.nbt().m_128456_()) {
            CompoundTag tag = disguise.nbt().m_6426_();
            tag.m_128359_("id", disguise.id().toString());

            try {
                // Any runtime failure while loading is logged, and a plain instance is tried
                // instead.
                entity = EntityType.m_20642_(tag, level).orElse(null);
            } catch (RuntimeException e) {
                // Unusable nbt: fall back to a plain instance.
                EvbenoEvents.LOGGER.warn("[EvbenoEvents] Unusable disguise nbt for {}: {}",
                        disguise.id(), e.toString());
            }
        }

        // Reached with no nbt, with unusable nbt, or when loading gave nothing.
        if (entity == null) {
            try {
                entity = type.get().m_20615_(level);
            } catch (RuntimeException e) {
                EvbenoEvents.LOGGER.warn("[EvbenoEvents] Cannot build a {}: {}",
                        disguise.id(), e.toString());
                return null;
            }
        }

        // The type itself may produce no instance.
        if (entity == null) {
            return null;
        }

        // Captured data is applied after loading, so it wins over the nbt.
        EntityDataSnapshot.apply(entity, disguise.data());

        entity.m_20242_(true);

        entity.f_19794_ = true;

        // Reset the death and hurt timers.
        if (entity instanceof LivingEntity living) {
            living.f_20919_ = 0;
            living.f_20916_ = 0;

            // An instance without health is restored to full health.
            if (living.m_21223_() <= 0.0F) {
                living.m_21153_(living.m_21233_());
            }
        }

        return entity;
    }

    /**
     * A cached instance for an entity disguise, built once per level and disguise.
     */
    @Nullable
    public static Entity shared(Level level, Disguise disguise) {
        // Only entity disguises have an instance.
        if (disguise.kind() != DisguiseKind.ENTITY) {
            return null;
        }

        String key = cacheKey(level, disguise);
        Entity cached = SHARED.get(key);

        // A cached entity is reused only for the same level instance. A new level with the same
        // side and dimension rebuilds and replaces it.
        if (cached != null && cached.m_9236_() == level) {
            return cached;
        }

        // A disguise that failed to build once is not retried.
        if (UNRESOLVED.contains(key)) {
            return null;
        }

        Entity created = create(level, disguise);

        if (created == null) {
            UNRESOLVED.add(key);
            return null;
        }

        SHARED.put(key, created);
        return created;
    }

    /**
     * Keyed by side, dimension and disguise.
     */
    private static String cacheKey(Level level, Disguise disguise) {
        // The key is "C|" or "S|", then the level's key, then the disguise key. This keeps client
        // and server instances, and each dimension, apart.
        return (level.f_46443_ ? "C|" : "S|") + level.m_46472_().m_135782_() + '|' + disguise.key();
    }

    /**
     * Emptying both maps lets failed disguises be built again.
     */
    public static void clear() {
        SHARED.clear();
        UNRESOLVED.clear();
    }
}
