// Stand-in for Minecraft 1.20.1's Holder (not available here): only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** Holds a registry entry (or a direct value that is in no registry). */
public interface Holder<T> {
    T m_203334_();

    /** A holder of a value that is not looked up in a registry. */
    static <T> Holder<T> m_205709_(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }
    }

    /** A holder of a registered entry, with its key. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> m_205785_() {
            return key;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
