// Stand-in for Forge 47 (Minecraft 1.20.1)'s FMLPaths (not available here): only the members this mod calls.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Game folders: the game dir is the run folder ({@code run/}, or the {@code fml.gameDir} property). */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** The folder, created if missing. */
    public Path get() {
        Path root = Path.of(System.getProperty("fml.gameDir", "run")).toAbsolutePath().normalize();
        Path dir = relative.isEmpty() ? root : root.resolve(relative);
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }
}
