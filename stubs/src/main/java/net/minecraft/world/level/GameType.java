// Stand-in for Minecraft 1.20.1's GameType (not available here): only the members this mod calls.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL(0), CREATIVE(1), ADVENTURE(2), SPECTATOR(3);

    private final int id;

    GameType(int id) {
        this.id = id;
    }

    public int m_46392_() {
        return id;
    }

    /** "survival", "creative"... */
    public String m_46405_() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The mode with this id, survival when none has it. */
    public static GameType m_46393_(int id) {
        for (GameType t : values()) if (t.id == id) return t;
        return SURVIVAL;
    }

    /** The mode with this name, {@code fallback} when none has it. */
    public static GameType m_46402_(String name, GameType fallback) {
        for (GameType t : values()) if (t.m_46405_().equals(name)) return t;
        return fallback;
    }

    /** The mode with this name, survival when none has it. */
    public static GameType m_46400_(String name) {
        return m_46402_(name, SURVIVAL);
    }

    public boolean m_46407_() {
        return this == CREATIVE;
    }

    public boolean m_46408_() {
        return this == SURVIVAL || this == ADVENTURE;
    }
}
