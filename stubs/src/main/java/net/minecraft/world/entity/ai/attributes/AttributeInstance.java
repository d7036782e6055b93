// Stand-in for Minecraft 1.20.1's AttributeInstance (not available here): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/** One attribute of one entity: base value and modifiers (permanent ones are saved). */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new HashSet<>();

    /**
     * Unlike Minecraft's constructor, this one takes no change callback, so changing the base
     * value or the modifiers never notifies the attribute map.
     */
    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.m_22082_();
    }

    public Attribute m_22099_() {
        return attribute;
    }

    public double m_22115_() {
        return baseValue;
    }

    public void m_22100_(double value) {
        this.baseValue = value;
    }

    /** The value with every modifier applied, kept within the attribute's bounds. */
    public double m_22135_() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) {
                value += m.m_22218_();
            }
        }
        double result = value;
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) {
                result += value * m.m_22218_();
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                result *= 1.0 + m.m_22218_();
            }
        }
        return attribute.m_6740_(result);
    }

    public Set<AttributeModifier> m_22122_() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(modifiers.values()));
    }

    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    public boolean m_22109_(AttributeModifier modifier) {
        return modifiers.containsKey(modifier.m_22209_());
    }

    private void add(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.m_22209_())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.m_22209_(), modifier);
    }

    /** Adds a modifier that is not saved. */
    public void m_22118_(AttributeModifier modifier) {
        add(modifier);
    }

    /** Adds a modifier that is saved with the entity. */
    public void m_22125_(AttributeModifier modifier) {
        add(modifier);
        permanent.add(modifier.m_22209_());
    }

    public void m_22130_(AttributeModifier modifier) {
        m_22120_(modifier.m_22209_());
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
        permanent.remove(id);
    }

    public boolean m_22127_(UUID id) {
        boolean had = permanent.remove(id);
        if (had) {
            modifiers.remove(id);
        }
        return had;
    }

    /** Removes every modifier. */
    public void m_22132_() {
        modifiers.clear();
        permanent.clear();
    }

    /** Copies base and modifiers from another instance. */
    public void m_22102_(AttributeInstance other) {
        this.baseValue = other.baseValue;
        modifiers.clear();
        permanent.clear();
        modifiers.putAll(other.modifiers);
        permanent.addAll(other.permanent);
    }

    /** Name, base value and the permanent modifiers. */
    public CompoundTag m_22136_() {
        CompoundTag tag = new CompoundTag();
        ResourceLocation key = BuiltInRegistries.f_256951_.m_7981_(attribute);
        tag.m_128359_("Name", key == null ? attribute.m_22087_() : key.toString());
        tag.m_128347_("Base", baseValue);
        ListTag list = new ListTag();
        for (AttributeModifier m : modifiers.values()) {
            if (permanent.contains(m.m_22209_())) {
                list.add(m.m_22219_());
            }
        }
        if (!list.isEmpty()) {
            tag.m_128365_("Modifiers", list);
        }
        return tag;
    }

    /** Reads what m_22136_ wrote. */
    public void m_22145_(CompoundTag tag) {
        baseValue = tag.m_128459_("Base");
        if (tag.m_128425_("Modifiers", 9)) {
            ListTag list = tag.m_128437_("Modifiers", 10);
            for (int i = 0; i < list.size(); i++) {
                AttributeModifier m = AttributeModifier.m_22212_(list.m_128728_(i));
                if (m != null) {
                    modifiers.put(m.m_22209_(), m);
                    permanent.add(m.m_22209_());
                }
            }
        }
    }
}
