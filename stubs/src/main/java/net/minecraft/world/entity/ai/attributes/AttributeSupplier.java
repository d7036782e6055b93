// Stand-in for Minecraft 1.20.1's AttributeSupplier (not available here): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes a kind of entity has, with their base values. */
public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    AttributeSupplier(Map<Attribute, Double> bases) {
        this.bases = Collections.unmodifiableMap(new LinkedHashMap<>(bases));
    }

    public static Builder m_22244_() {
        return new Builder();
    }

    public boolean m_22258_(Attribute attribute) {
        return bases.containsKey(attribute);
    }

    /** The base value of an attribute this kind has. */
    public double m_22253_(Attribute attribute) {
        Double base = bases.get(attribute);
        if (base == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return base;
    }

    public double m_22245_(Attribute attribute) {
        return m_22253_(attribute);
    }

    /** Stand-in internal: a fresh instance per attribute, for a new entity. */
    public Map<Attribute, AttributeInstance> standInInstances() {
        Map<Attribute, AttributeInstance> map = new LinkedHashMap<>();
        bases.forEach((attribute, base) -> {
            AttributeInstance instance = new AttributeInstance(attribute);
            instance.m_22100_(base);
            map.put(attribute, instance);
        });
        return map;
    }

    /** Collects attributes and base values. */
    public static class Builder {
        private final Map<Attribute, Double> bases = new LinkedHashMap<>();

        public Builder m_22266_(Attribute attribute) {
            bases.put(attribute, attribute.m_22082_());
            return this;
        }

        public Builder m_22268_(Attribute attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(bases);
        }
    }
}
