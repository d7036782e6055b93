// Stand-in for Minecraft 1.20.1's PlayerList (not available here): only the members this mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players logged in, in order of arrival. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /**
     * Stand-in internal (what the login does): gives the player a connection, adds him to this
     * list, the profile cache and his level, then posts PlayerLoggedInEvent.
     */
    public void join(ServerPlayer player) {
        if (players.contains(player)) return;
        player.f_8906_ = new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        server.m_129927_().m_10991_(player.m_36316_());
        player.m_284548_().m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logs a player out: posts PlayerLoggedOutEvent, then takes him off the list and his level. */
    public void m_11286_(ServerPlayer player) {
        if (!players.contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        if (player.f_8906_ != null) player.f_8906_.standInClose();
        player.m_284548_().m_143261_(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /** The players online (live, read-only view). */
    public List<ServerPlayer> m_11314_() { return Collections.unmodifiableList(players); }

    /** The online player with that name (any case), or null. */
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** The online player with that UUID, or null. */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** Sends a system message to every player (on the action bar when overlay). */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : new ArrayList<>(players)) p.m_240418_(message, overlay);
    }
}
