package fr.evbeno.events.disguise;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fr.evbeno.events.Session;

import net.minecraft.server.level.ServerPlayer;

/**
 * Where the disguise, item and network tests play: a stone floor at y 63 around (3000, 3000), far
 * from spawn, with Dev and the Disg players standing on it. {@link #reset} leaves the server as it
 * was.
 */
public final class Base {

    private Base() {
    }

    /** Dev onto the floor, with an empty hand. */
    public static String enter() {
        return Session.run("/fill 2990 63 2990 3010 63 3010 minecraft:stone", "!tp 3000.5 64 3000.5", "!hold minecraft:air");
    }

    /** Logs a player in with the mod's handshake and puts him on the floor at x, z. */
    public static String join(String name, double x, double z) {
        return Session.run("!join " + name, "!payload " + name + " recraftevents:handshake 1",
                "!as " + name + " !tp " + x + " 64 " + z);
    }

    public static ServerPlayer player(String name) {
        return Session.host().server().m_6846_().m_11255_(name);
    }

    /** The id of the first entity of that type that {@code !entities} lists in the output. */
    public static int id(String out, String type) {
        Matcher m = Pattern.compile("\\[host] entity (\\d+) " + Pattern.quote(type) + " ").matcher(out);
        if (!m.find()) throw new AssertionError("no " + type + " in: " + out);
        return Integer.parseInt(m.group(1));
    }

    /** Undisguises everyone, logs the Disg players out, kills what was summoned, clears the floor, Dev back. */
    public static void reset() {
        Session.run("/undisguise @a", "/kill @e[tag=disg]", "!wait 25");
        for (int i = 1; i <= 9; i++) {
            ServerPlayer p = player("Disg" + i);
            if (p != null) Session.host().server().m_6846_().m_11286_(p);
        }
        Session.run("!sneak off", "/fill 2990 63 2990 3010 67 3010 minecraft:air", "/fill 3000 64 3099 3000 66 3104 minecraft:air",
                "!op 4", "!tp 0.5 64 0.5 minecraft:overworld", "!hold minecraft:air");
    }
}
