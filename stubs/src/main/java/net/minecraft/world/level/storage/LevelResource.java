// Stand-in for Minecraft 1.20.1's LevelResource (not available here): only the members this mod calls.
package net.minecraft.world.level.storage;

/** A path inside the world folder. */
public class LevelResource {
    /** The world folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");
    /** Where the overworld's saved data lives. */
    public static final LevelResource DATA = new LevelResource("data");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    /** The relative path. */
    public String m_78187_() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
