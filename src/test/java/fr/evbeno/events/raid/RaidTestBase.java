package fr.evbeno.events.raid;

import fr.evbeno.events.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;

/** The shared session as a raid player meets it; each test closes what it opened and sends everyone home. */
abstract class RaidTestBase {

    static String run(String... lines) {
        return Session.run(lines);
    }

    /** Runs the lines and returns what the mod logged meanwhile (the logger writes to stderr). */
    static String logged(String... lines) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            run(lines);
        } finally {
            System.setErr(err);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static MinecraftServer server() {
        return Session.host().server();
    }

    static ServerPlayer player(String name) {
        return server().m_6846_().m_11255_(name);
    }

    /** How many of that item the player carries. */
    static int count(ServerPlayer p, String id) {
        return p.m_150109_().m_18947_(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id)));
    }

    static ServerLevel raidLevel() {
        return RaidArena.level(server());
    }

    /** A player logs in and his client answers the mod's handshake. */
    static void join(String name) {
        run("!join " + name, "!payload " + name + " recraftevents:handshake 1");
    }

    /** The player closes his game. */
    static void logout(String name) {
        run("!quit " + name);
    }

    static Path config(String file) {
        Session.host();
        return FMLPaths.CONFIGDIR.get().resolve("recraftevents").resolve(file);
    }

    /** The server owner writes a config file by hand. */
    static void write(String file, String json) {
        try {
            Files.writeString(config(file), json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String read(Path path) {
        try {
            return Files.readString(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Entity boss() {
        for (Entity e : raidLevel().standInEntities()) {
            if (Raid.isBoss(e)) return e;
        }
        return null;
    }

    /** The default configs back, for the next test. */
    static void defaults() {
        try {
            Files.deleteIfExists(config("raid.json"));
            Files.deleteIfExists(config("defense.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        run("/raid reload", "/defense reload");
    }

    @AfterEach
    void sendEveryoneHome() {
        run("!op 4", "/raid stop", "!wait 5");
        for (int i = 1; i <= 3; i++) {
            // His player data is kept: he comes back empty-handed in the next test.
            if (player("Raid" + i) != null) player("Raid" + i).m_150109_().m_6211_();
            logout("Raid" + i);
        }
        ServerPlayer dev = player("Dev");
        run("!tp 0.5 64 0.5 minecraft:overworld");
        dev.m_150109_().m_6211_();
        dev.m_21219_();
        dev.m_21153_(dev.m_21233_());
    }
}
