// Stand-in for Minecraft 1.20.1's DimensionDataStorage (not available here): a level's saved data by name.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data of one level, kept by name; each is {@code <folder>/<name>.dat} (NbtIo, compressed,
 * the data under "data"). Loaded on first request, saved by {@link #m_78151_}.
 */
public class DimensionDataStorage {
    private final Supplier<File> folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    /** {@code folder} is asked when a file is first read or written. */
    public DimensionDataStorage(Supplier<File> folder) {
        this.folder = folder;
    }

    private File file(String name) {
        return new File(folder.get(), name + ".dat");
    }

    /** The data named {@code name}: from memory, else read from its file, else made new. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData known = cache.get(name);
        if (known != null) return (T) known;
        T data = null;
        File file = file(name);
        if (file.isFile()) {
            try {
                CompoundTag root = NbtIo.m_128937_(file);
                data = load.apply(root.m_128469_("data"));
            } catch (IOException | RuntimeException e) {
                System.err.println("Could not load data " + file + ": " + e);
            }
        }
        if (data == null) data = create.get();
        cache.put(name, data);
        return data;
    }

    /** The data named {@code name} if loaded or on disk, else null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData known = cache.get(name);
        if (known != null || !file(name).isFile()) return (T) known;
        return m_164861_(load, () -> null, name);
    }

    public synchronized void m_164855_(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Saves every dirty data to its file. */
    public synchronized void m_78151_() {
        cache.forEach((name, data) -> {
            if (data != null) data.m_77757_(file(name));
        });
    }
}
