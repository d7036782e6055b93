// Stand-in for Minecraft 1.20.1's StatType (not available here): only the members this mod calls.
package net.minecraft.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A family of stats (custom, item used...): one Stat per value, made on first use. */
public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new ConcurrentHashMap<>();

    public StatType(String name) {
        this.name = name;
    }

    public Stat<T> m_12902_(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    public boolean m_12897_(T value) {
        return stats.containsKey(value);
    }

    String standInName() {
        return name;
    }
}
