// Stand-in for Minecraft 1.20.1's MinecraftServer (not available here): only the members this mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The in-memory server: its levels (overworld first), players, commands, tick count and world
 * folder. The host adds the levels, then calls {@link #tick()} 20 times a second.
 */
public class MinecraftServer implements Executor {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private Thread serverThread = Thread.currentThread();
    private final GameType defaultGameType = GameType.SURVIVAL;
    private int tickCount;

    /** A server whose world folder is run/world. */
    public MinecraftServer() { this(Paths.get("run", "world")); }

    public MinecraftServer(Path worldDir) { this.worldDir = worldDir.toAbsolutePath().normalize(); }

    // ---- host side ----

    /** Stand-in internal: adds a level under its dimension key (the first added is the overworld's place). */
    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }

    /**
     * One server tick: counts it, runs the tasks queued with {@link #execute}, then ticks every
     * level (its time and entities). The host posts ServerTickEvent START before and END after.
     */
    public void tick() {
        serverThread = Thread.currentThread();
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerLevel level : new ArrayList<>(levels.values())) level.m_8793_(() -> true);
    }

    /** Stand-in internal: writes every level's saved data (as /save-all would). */
    public void save() {
        for (ServerLevel level : levels.values()) level.m_8895_().m_78151_();
    }

    /** Stand-in internal: the server stops (its data is saved). */
    public void stop() { save(); }

    // ---- what the game calls ----

    /** Runs the task now on the server thread, else queues it for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else tasks.add(task);
    }

    /** Ticks since start. */
    public int m_129921_() { return tickCount; }

    public PlayerList m_6846_() { return playerList; }

    public GameProfileCache m_129927_() { return profileCache; }

    public ServerAdvancementManager m_129889_() { return advancements; }

    /** The overworld. */
    public ServerLevel m_129783_() {
        ServerLevel overworld = levels.get(Level.f_46428_);
        return overworld != null || levels.isEmpty() ? overworld : levels.values().iterator().next();
    }

    /** The level of a dimension, or null. */
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    /** Every level, overworld first. */
    public Iterable<ServerLevel> m_129785_() { return Collections.unmodifiableCollection(levels.values()); }

    /** The server's commands (one instance, made on first use). */
    public Commands m_129892_() {
        if (commands == null) {
            commands = new Commands(Commands.CommandSelection.DEDICATED, CommandBuildContext.fromBuiltInRegistries());
        }
        return commands;
    }

    /** A command source for the server console. */
    public CommandSourceStack m_129893_() { return new CommandSourceStack(this); }

    /** The path of a world resource under the world folder. */
    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.m_78187_()).normalize(); }

    /** The game mode new players get (a dedicated server's default, survival). */
    public GameType m_130008_() { return defaultGameType; }
}
