package fr.evbeno.events.auto;

import fr.evbeno.events.Session;
import fr.evbeno.events.platform.FabricLoader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;

/**
 * Test ground for the auto events and the star shower: the stand-in world has no terrain, so a
 * player lays a grass floor with /fill; clear() puts the air back, removes what the test added,
 * logs its Auto players out and turns the scheduler back on.
 */
public final class AutoLand {
    private static final Set<Entity> BEFORE = new HashSet<>();

    private AutoLand() {
    }

    public static void lay() {
        // the scheduler stays off meanwhile, so no drawn event comes in the way
        Session.run("!op 4", "!tp 0.5 64 0.5 minecraft:overworld", "/recraftevent auto off");
        BEFORE.clear();
        overworld().m_8583_().forEach(BEFORE::add);
        Session.run("/fill -64 63 -64 64 63 64 minecraft:grass_block");
    }

    public static void clear() {
        ServerLevel level = overworld();
        for (Entity e : level.m_8583_())
            if (!BEFORE.contains(e) && !(e instanceof ServerPlayer)) e.m_146870_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -90; x <= 90; x++)
            for (int y = 40; y <= 80; y++)
                for (int z = -90; z <= 90; z++)
                    if (!level.m_8055_(pos.m_122178_(x, y, z)).m_60795_()) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        var players = Session.host().server().m_6846_();
        for (ServerPlayer p : List.copyOf(players.m_11314_()))
            if (p.m_36316_().getName().startsWith("Auto")) {
                // back at spawn first: he logs in again where he logged out
                Session.run("!as " + p.m_36316_().getName() + " !tp 0.5 64 0.5 minecraft:overworld");
                players.m_11286_(p);
            }
        player("Dev").m_150109_().m_6211_();
        Session.run("!op 4", "!tp 0.5 64 0.5 minecraft:overworld");
    }

    /** Logs an Auto player in, with the handshake his client would send. */
    public static String join(String name) {
        return Session.run("!join " + name, "!payload " + name + " recraftevents:handshake 1");
    }

    public static ServerPlayer player(String name) {
        return Session.host().server().m_6846_().m_11255_(name);
    }

    static ServerLevel overworld() {
        return Session.host().server().m_129783_();
    }

    public static Path config(String file) {
        return FabricLoader.getInstance().getConfigDir().resolve("recraftevents").resolve(file);
    }

    /** Writes a config file as a server owner would edit it (null: deletes it, back to the defaults on reload). */
    public static void config(String file, String json) {
        try {
            if (json == null) Files.deleteIfExists(config(file));
            else Files.writeString(config(file), json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Ids of the entities listed by {@code !entities} whose line contains {@code what}. */
    public static List<Integer> ids(String out, String what) {
        List<Integer> ids = new ArrayList<>();
        Matcher m = Pattern.compile("\\[host] entity (\\d+) (.*)").matcher(out);
        while (m.find()) if (m.group(2).contains(what)) ids.add(Integer.parseInt(m.group(1)));
        return ids;
    }
}
