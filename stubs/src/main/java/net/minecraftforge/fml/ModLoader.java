// Stand-in for Forge 47 (Minecraft 1.20.1)'s mod loading (not available here): how the launcher constructs the mod.
package net.minecraftforge.fml;

import net.minecraftforge.fml.common.Mod;

/** Constructs a {@link Mod} class as FML would: its id goes into {@link ModList}, then its constructor runs. */
public final class ModLoader {
    private ModLoader() {}

    public static <T> T construct(Class<T> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass.getName() + " is not annotated with @Mod");
        ModList.get().add(mod.value());
        try {
            return modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + mod.value(), e.getCause() != null ? e.getCause() : e);
        }
    }
}
