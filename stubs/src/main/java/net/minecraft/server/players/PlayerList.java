// Stand-in for Minecraft 1.20.1's PlayerList (not available here): only the members this mod calls.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players logged in, in order of arrival. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** The ops list: the permission level each player had when he left. */
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /**
     * Stand-in internal (what the login does): gives the player a connection (unless the host
     * made it), reads back his player data (where he logged out, inventory, game mode, health,
     * attributes...) and his permission level (the ops list), adds him to this list, the profile
     * cache and his level, then posts PlayerLoggedInEvent.
     */
    public void join(ServerPlayer player) {
        if (players.contains(player)) return;
        if (player.f_8906_ == null) player.f_8906_ = new ServerGamePacketListenerImpl(server, player);
        ServerLevel level = player.m_284548_();
        CompoundTag saved = null;
        try {
            if (dataFile(player).exists()) saved = NbtIo.m_128937_(dataFile(player));
        } catch (IOException e) {
            System.out.println("[host] cannot read the player data of " + player.m_36316_().getName() + ": " + e);
        }
        if (saved != null) {
            ResourceLocation dim = ResourceLocation.m_135820_(saved.m_128461_("Dimension"));
            ServerLevel savedLevel = dim == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim));
            if (savedLevel != null) {
                level = savedLevel;
                player.m_20258_(saved);
            }
        }
        player.standInSetPermissionLevel(ops.getOrDefault(player.m_20148_(), 0));
        players.add(player);
        server.m_129927_().m_10991_(player.m_36316_());
        level.m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * Logs a player out: posts PlayerLoggedOutEvent, saves his player data (the whole entity and
     * his dimension, read at his next login), then takes him off the list and his level.
     */
    public void m_11286_(ServerPlayer player) {
        if (!players.contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        CompoundTag data = player.m_20240_(new CompoundTag());
        data.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        ops.put(player.m_20148_(), player.standInPermissionLevel());
        try {
            dataFile(player).getParentFile().mkdirs();
            NbtIo.m_128944_(data, dataFile(player));
        } catch (IOException e) {
            System.out.println("[host] cannot save the player data of " + player.m_36316_().getName() + ": " + e);
        }
        players.remove(player);
        if (player.f_8906_ != null) player.f_8906_.standInClose();
        player.m_284548_().m_143261_(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /** Stand-in internal: a player's data file, world/playerdata/<uuid>.dat. */
    private File dataFile(ServerPlayer player) {
        return server.m_129843_(new LevelResource("playerdata")).resolve(player.m_20148_() + ".dat").toFile();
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
