// Stand-in for Minecraft 1.20.1's AttributeMap (not available here): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/** The attribute instances of one living entity. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances;

    public AttributeMap(AttributeSupplier supplier) {
        this.instances = supplier.standInInstances();
    }

    /** The instance of an attribute, or null when this entity does not have it. */
    public AttributeInstance m_22146_(Attribute attribute) {
        return instances.get(attribute);
    }

    public boolean m_22171_(Attribute attribute) {
        return instances.containsKey(attribute);
    }

    public double m_22181_(Attribute attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.m_22135_();
    }

    public double m_22185_(Attribute attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.m_22115_();
    }

    public Collection<AttributeInstance> standInAll() {
        return instances.values();
    }

    /** One compound per attribute: name, base and permanent modifiers. */
    public ListTag m_22180_() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : instances.values()) {
            list.add(instance.m_22136_());
        }
        return list;
    }

    /** Reads what m_22180_ wrote, for the attributes this entity has. */
    public void m_22168_(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
            Attribute attribute = id == null ? null : BuiltInRegistries.f_256951_.m_6612_(id).orElse(null);
            AttributeInstance instance = attribute == null ? null : instances.get(attribute);
            if (instance != null) {
                instance.m_22145_(tag);
            }
        }
    }
}
