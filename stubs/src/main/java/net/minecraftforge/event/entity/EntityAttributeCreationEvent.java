// Stand-in for Forge 47 (Minecraft 1.20.1)'s EntityAttributeCreationEvent (not available here): only the members this mod calls.
package net.minecraftforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event collecting the default attributes of the mod's living entity types. */
public class EntityAttributeCreationEvent extends net.minecraftforge.eventbus.api.Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();

    public EntityAttributeCreationEvent() {}

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        attributes.put(entity, map);
    }

    /** What was put, in order; the launcher hands it on to the entity types' default attributes. */
    public Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }
}
