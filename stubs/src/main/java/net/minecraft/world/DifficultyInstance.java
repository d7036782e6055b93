// Stand-in for Minecraft 1.20.1's DifficultyInstance (not available here): only the members this mod calls.
package net.minecraft.world;

/** The difficulty that applies at one place and time of a level. */
public class DifficultyInstance {
    private final Difficulty difficulty;
    private final long dayTime;
    private final long inhabitedTime;
    private final float moonBrightness;

    public DifficultyInstance(Difficulty difficulty, long dayTime, long inhabitedTime, float moonBrightness) {
        this.difficulty = difficulty;
        this.dayTime = dayTime;
        this.inhabitedTime = inhabitedTime;
        this.moonBrightness = moonBrightness;
    }

    /** The level's difficulty setting. */
    public Difficulty m_19048_() {
        return difficulty;
    }

    @Override
    public String toString() {
        return difficulty + " (day time " + dayTime + ", inhabited " + inhabitedTime + ", moon " + moonBrightness + ")";
    }
}
