// Stand-in for Forge 47 (Minecraft 1.20.1)'s ModList (not available here): only the members this mod calls.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The loaded mods: those constructed through {@link ModLoader} (here, this mod only). */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> modIds = new CopyOnWriteArraySet<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    void add(String modId) {
        modIds.add(modId);
    }
}
