package fr.evbeno.events;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;

/**
 * The mod as the launcher starts it (with the client side), once per test run: tests type input
 * lines as a player would and read what was printed. The game folder is a fresh temp folder.
 */
public final class Session {

    private static Main host;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    private Session() {
    }

    /** The running host, started on first use. */
    public static synchronized Main host() {
        if (host == null) {
            try {
                Path game = Files.createTempDirectory("recraftevents");
                System.setProperty("fml.gameDir", game.toString());
                // Nothing opens by the clock: the automatic draw and the weekly schedule start off,
                // so no event comes in the way of a test.
                Path config = Files.createDirectories(game.resolve("config").resolve("recraftevents"));
                Files.writeString(config.resolve("scheduler.json"), "{\"enabled\": false}");
                Files.writeString(config.resolve("schedule.json"), "{\"enabled\": false}");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            PrintStream console = System.out;
            System.setOut(new PrintStream(new java.io.OutputStream() {
                @Override
                public void write(int b) {
                    OUT.write(b);
                    console.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    OUT.write(b, off, len);
                    console.write(b, off, len);
                }
            }, true, StandardCharsets.UTF_8));
            host = Main.boot(true);
        }
        return host;
    }

    /** Runs the lines, one tick after each, and returns what they printed. */
    public static synchronized String run(String... lines) {
        Main main = host();
        int from = OUT.size();
        for (String line : lines) {
            main.line(line);
            main.tick();
        }
        byte[] all = OUT.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }
}
