package fr.evbeno.events.platform;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Fabric API {@code ServerPlayConnectionEvents}: a player joining or leaving the server. */
public final class ServerPlayConnectionEvents {

    public static final Event<Join> JOIN = new Event<>();
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    /** The sender replies to the joining player only. */
    @FunctionalInterface
    public interface Join {
        void on(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void on(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }

    private ServerPlayConnectionEvents() {}
}
