package fr.evbeno.events.platform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegisterEvent;

/** Deferred registry registration, done on Forge's register event. */
public final class Reg {
    private record Entry(ResourceKey<? extends Registry<?>> registry, ResourceLocation id, Object value) {
    }

    private static final List<Entry> PENDING = new ArrayList<>();
    private static final List<Runnable> OPENERS = new ArrayList<>();
    /**
     * Set by the first register event. Actions queued through whenOpen after that never run.
     */
    private static boolean opened;

    private Reg() {
    }

    /**
     * Queues {@code value} for registration when the register event of its registry fires.
     *
     * @return the value
     */
    public static <T, V extends T> V register(Registry<T> registry, ResourceLocation id, V value) {
        PENDING.add(new Entry(registry.m_123023_(), id, value));
        return value;
    }

    /**
     * Queues {@code action} to run once, on the first register event.
     */
    public static void whenOpen(Runnable action) {
        OPENERS.add(action);
    }

    /**
     * Openers run before the loop, so entries they queue are still registered in this same event.
     * Each event registers only the entries whose registry key matches its own.
     */
    static void onRegister(RegisterEvent event) {
        if (!opened) {
            opened = true;
            OPENERS.forEach(Runnable::run);
        }
        for (Entry entry : PENDING) {
            if (entry.registry().equals(event.getRegistryKey())) {
                // Kept in a local so the supplier always returns this same instance.
                Object value = entry.value();
                @SuppressWarnings("unchecked")
                ResourceKey<Registry<Object>> key = (ResourceKey<Registry<Object>>) entry.registry();
                event.register(key, entry.id(), () -> value);
            }
        }
    }
}
