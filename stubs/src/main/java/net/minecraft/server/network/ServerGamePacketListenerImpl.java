// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl (not available here): only the members this mod calls.
package net.minecraft.server.network;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;

/**
 * A player's connection. Each packet sent prints one line (title, subtitle, payload, sound, stop
 * sound); a bundle sends its parts. With a client attached ({@link #standInClient}) every packet
 * is also handed to it.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;
    private final MinecraftServer server;
    private boolean disconnected;
    /** Stand-in internal: the local client's receiver of this connection's packets, or null. */
    public Consumer<Packet<?>> standInClient;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
    }

    /** True once the player was kicked or left. */
    public boolean standInDisconnected() { return disconnected; }

    /** Sends a packet to the player's client. */
    @SuppressWarnings("unchecked")
    public void m_9829_(Packet<?> packet) {
        if (disconnected || packet == null) return;
        if (packet instanceof ClientboundBundlePacket bundle) {
            for (Packet<?> p : bundle.m_264216_()) m_9829_(p);
            return;
        }
        String line = describe(packet);
        if (line != null) f_9743_.standInOutput(line);
        if (standInClient != null) standInClient.accept(packet);
    }

    private static String describe(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket p) return "title: " + p.m_179393_().getString();
        if (packet instanceof ClientboundSetSubtitleTextPacket p) return "subtitle: " + p.m_179385_().getString();
        if (packet instanceof ClientboundCustomPayloadPacket p)
            return "payload " + p.m_132042_() + " " + p.m_132045_().readableBytes() + " bytes";
        if (packet instanceof ClientboundSoundPacket p) return "sound: " + p.m_263229_().m_203334_().m_11660_();
        if (packet instanceof ClientboundSoundEntityPacket p) return "sound: " + p.m_263228_().m_203334_().m_11660_();
        if (packet instanceof ClientboundStopSoundPacket p)
            return "stopsound: " + (p.m_133480_() == null ? "*" : p.m_133480_().toString())
                    + (p.m_133483_() == null ? "" : " " + p.m_133483_().name().toLowerCase(java.util.Locale.ROOT));
        return null;
    }

    /** Kicks the player with a message: prints it, then logs him out. */
    public void m_9942_(Component reason) {
        if (disconnected) return;
        f_9743_.standInOutput("kicked: " + reason.getString());
        disconnected = true;
        server.m_6846_().m_11286_(f_9743_);
    }

    /** The player of this connection. */
    public ServerPlayer m_142253_() { return f_9743_; }

    /** Stand-in internal: marks the connection closed (the player left). */
    public void standInClose() { disconnected = true; }

    /** Moves the player to a position and rotation, as the server corrects a client's position. */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        f_9743_.m_7678_(x, y, z, yaw, pitch);
    }

    /** A custom payload from the player's client: goes to the channel's handlers on the server. */
    public void m_7423_(ServerboundCustomPayloadPacket packet) {
        if (disconnected) return;
        NetworkRegistry.receiveOnServer(packet.m_133343_(), packet.m_133344_(), f_9743_);
    }
}
