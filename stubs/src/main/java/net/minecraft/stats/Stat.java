// Stand-in for Minecraft 1.20.1's Stat (not available here): only the members this mod calls.
package net.minecraft.stats;

/** One statistic: a stat type and the value it counts (an item, a custom id...). */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> m_12859_() {
        return type;
    }

    public T m_12867_() {
        return value;
    }

    @Override
    public String toString() {
        return type.standInName() + ":" + value;
    }
}
