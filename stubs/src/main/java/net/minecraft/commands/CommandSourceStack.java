// Stand-in for Minecraft 1.20.1's CommandSourceStack (not available here): only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command: the console ({@link #CommandSourceStack(MinecraftServer)}) or an entity,
 * usually a player ({@link #CommandSourceStack(Entity)}); with its level, position, permission
 * level and where its feedback goes (the player's chat, or stdout for the console).
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private static final SimpleCommandExceptionType ERROR_NOT_ENTITY =
            new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permission;
    private final String textName;
    private final Component displayName;
    private final boolean silent;

    /** The server console: permission level 4, in the overworld at its origin, named "Server". */
    public CommandSourceStack(MinecraftServer server) {
        this(server, server.m_129783_(), Vec3.f_82478_, null, 4, "Server", Component.m_237113_("Server"), false);
    }

    /**
     * An entity (usually a player) where it stands. A player's permission level is asked of the
     * player each time, so a changed op level applies at once; another entity has level 0.
     */
    public CommandSourceStack(Entity entity) {
        this(((ServerLevel) entity.m_9236_()).m_7654_(), (ServerLevel) entity.m_9236_(), entity.m_20182_(), entity, 0,
                entity instanceof ServerPlayer player ? player.m_36316_().getName() : entity.m_7755_().getString(),
                entity.m_5446_(), false);
    }

    /** Every field given (copies with one field changed use it). */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permission,
                              String textName, Component displayName, boolean silent) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permission = permission;
        this.textName = textName;
        this.displayName = displayName;
        this.silent = silent;
    }

    /** The same source, sending no feedback (success or failure). */
    public CommandSourceStack m_81324_() {
        return silent ? this : new CommandSourceStack(server, level, position, entity, permission, textName, displayName, true);
    }

    /** The same source in another level (and at another position). */
    public CommandSourceStack withLevel(ServerLevel newLevel, Vec3 newPosition) {
        return new CommandSourceStack(server, newLevel, newPosition, entity, permission, textName, displayName, silent);
    }

    @Override
    public boolean m_6761_(int level) {
        if (entity instanceof ServerPlayer player) return player.m_20310_(level);
        return permission >= level;
    }

    /** The entity running the command, or null for the console. */
    public Entity m_81373_() {
        return entity;
    }

    /** The entity running the command; fails when there is none. */
    public Entity m_81374_() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    /** The player running the command; fails for the console or another entity. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public Vec3 m_81371_() {
        return position;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    /** The source's name: the player's name, the entity's name, or "Server". */
    public String m_81368_() {
        return textName;
    }

    public Component m_81357_() {
        return displayName;
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * Reports a success to the source; when {@code broadcastToAdmins}, the other operators online
     * also get it, as {@code [Name: text]}. A silent source sends nothing.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (silent) return;
        Component text = message.get();
        tell(text);
        if (broadcastToAdmins && server != null && server.m_6846_() != null) {
            Component note = Component.m_237113_("[" + textName + ": " + text.getString() + "]");
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player != entity && player.m_20310_(2)) player.m_213846_(note);
            }
        }
    }

    /** Reports a failure to the source (nothing when silent). */
    public void m_81352_(Component message) {
        if (!silent) tell(message);
    }

    /** Sends a line to the source, silent or not. */
    public void m_243053_(Component message) {
        tell(message);
    }

    /** A player gets it in chat; the console prints it; another entity drops it. */
    private void tell(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        } else if (entity == null) {
            System.out.println("[" + textName + "] chat: " + message.getString());
        }
    }

    @Override
    public String toString() {
        return "CommandSourceStack{" + textName + "}";
    }
}
