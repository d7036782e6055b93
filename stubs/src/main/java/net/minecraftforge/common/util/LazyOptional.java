// Stand-in for Forge 47 (Minecraft 1.20.1)'s LazyOptional (not available here): only the members this mod calls.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

/** A value made on first use; empty when there is none. */
public class LazyOptional<T> {
    private static final LazyOptional<Object> EMPTY = new LazyOptional<>(null);

    private Supplier<? extends T> supplier;
    private T value;

    private LazyOptional(Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<? extends T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    public synchronized Optional<T> resolve() {
        if (supplier != null) {
            value = supplier.get();
            supplier = null;
        }
        return Optional.ofNullable(value);
    }
}
