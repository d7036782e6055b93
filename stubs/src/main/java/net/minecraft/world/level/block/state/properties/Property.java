// Stand-in for Minecraft 1.20.1's Property (not available here): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** A named block state property with a fixed list of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String m_61708_() {
        return name;
    }

    public Class<T> m_61709_() {
        return valueClass;
    }

    public abstract List<T> m_6908_();

    /** The text form of a value, as in {@code [lit=true]}. */
    public String m_6940_(T value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : String.valueOf(value);
    }

    /** The value written as {@code text}, if it is one of this property's values. */
    public Optional<T> m_6215_(String text) {
        for (T v : m_6908_()) if (m_6940_(v).equals(text)) return Optional.of(v);
        return Optional.empty();
    }

    @Override
    public String toString() {
        return "Property{" + name + "}";
    }

    /** Values of an enum, in declaration order. */
    static <E extends Enum<E>> List<E> all(Class<E> type) {
        return List.of(type.getEnumConstants());
    }
}
