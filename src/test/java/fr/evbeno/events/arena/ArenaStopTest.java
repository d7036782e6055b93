/*
 * Launches the game's main class in a separate JVM on a fresh game folder and feeds it an arena
 * join and a wait through standard input. Once the process has exited, it checks the printed entry
 * line and the arena data saved on disk. The stored attempts must be back to zero and no return
 * point may remain.
 */
package fr.evbeno.events.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;

/** Stopping the server ends a running run with its attempt given back: the launcher in its own process. */
class ArenaStopTest {

    /** The class path this test runs on (a runner may hold it in its own class loader). */
    private static String classPath() {
        // The runner's class loader may hold jars that are not on java.class.path; appending its
        // URLs lets the child JVM find the game and mod classes.
        StringBuilder path = new StringBuilder(System.getProperty("java.class.path"));
        if (ArenaStopTest.class.getClassLoader() instanceof URLClassLoader loader) {
            for (URL url : loader.getURLs()) path.append(File.pathSeparator).append(url.getPath());
        }
        return path.toString();
    }

    @Test
    void stoppingTheServerRefundsRunningRuns() throws Exception {
        Path game = Files.createTempDirectory("recraftevents-stop");
        Process launcher = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfml.gameDir=" + game, "-cp", classPath(), "net.minecraft.server.Main")
                .redirectErrorStream(true).start();
        // Closing the input after these two lines lets the launcher reach its end and stop the
        // server while the run joined 300 ticks earlier is still going, which is the case under
        // test.
        try (OutputStream in = launcher.getOutputStream()) {
            in.write("/arena join 1\n!wait 300\n".getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(launcher.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, launcher.waitFor(), out);
        assertTrue(out.contains("[Dev] chat: ! Entrée dans Crypte des Damnes, niveau 1. Tentatives restantes : 2."), out);
        CompoundTag players = NbtIo.m_128937_(game.resolve("world/data/recraftarenas.dat").toFile())
                .m_128469_("data").m_128469_("players");
        // Takes the first entry under players, the only player in this fresh world.
        CompoundTag dev = players.m_128469_(players.m_128431_().iterator().next());
        assertEquals(0, dev.m_128451_("attempts"));
        assertTrue(!dev.m_128441_("return"), dev.toString());
    }
}
