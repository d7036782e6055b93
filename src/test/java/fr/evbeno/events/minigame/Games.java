package fr.evbeno.events.minigame;

import static org.junit.jupiter.api.Assertions.fail;

import fr.evbeno.events.Session;
import fr.evbeno.events.minigame.jacques.JacquesGame;
import fr.evbeno.events.platform.FabricLoader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerPlayer;

/** Steps shared by this area's tests: open "Jacques a dit" as the staff does, wait, tidy up. */
final class Games {

    /** The mod's config folder, once the session has set the game folder. */
    static Path dir() {
        Session.host();
        return FabricLoader.getInstance().getConfigDir().resolve("recraftevents");
    }

    private Games() {
    }

    static ServerPlayer player(String name) {
        return Session.host().server().m_6846_().m_11255_(name);
    }

    /** Writes jacques.json (null: the defaults), logs the players in, opens a 5 s lobby they join. */
    static String open(String config, String... players) {
        return open(config, 5, players);
    }

    static String open(String config, int seconds, String... players) {
        config(config);
        StringBuilder out = new StringBuilder(Session.run("/recraftevent schedule run JACQUES " + seconds));
        for (String name : players) {
            out.append(Session.run("!join " + name, "!payload " + name + " recraftevents:handshake 1",
                    "!as " + name + " /event join"));
        }
        return out.toString();
    }

    static JacquesGame game() {
        return (JacquesGame) MiniGames.current();
    }

    /** Ticks one at a time until the condition holds, and returns what was printed meanwhile. */
    static String until(BooleanSupplier done, int maxTicks) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == maxTicks) fail("not reached in " + maxTicks + " ticks:\n" + out);
            out.append(Session.run("!wait 1"));
        }
        return out.toString();
    }

    /** Until the game is in that phase of that round. */
    static String until(String phase, int round) {
        return until(() -> game() != null && game().round() == round && game().phaseName().equals(phase), 600);
    }

    /** Stops what is open, closes the players' menus, lets the schedule see it and drops the config. */
    static String tidy(String... players) {
        StringBuilder out = new StringBuilder(Session.run("/event stop", "!wait 20"));
        for (String name : players) out.append(Session.run("!as " + name + " !close"));
        config(null);
        // The Game players log out, so no other test meets them.
        var list = Session.host().server().m_6846_();
        for (ServerPlayer p : java.util.List.copyOf(list.m_11314_()))
            if (p.m_36316_().getName().startsWith("Game")) list.m_11286_(p);
        return out.toString();
    }

    /** Writes jacques.json, or deletes it so that the next open writes the defaults. */
    static void config(String json) {
        try {
            if (json == null) Files.deleteIfExists(dir().resolve("jacques.json"));
            else Files.writeString(dir().resolve("jacques.json"), json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
