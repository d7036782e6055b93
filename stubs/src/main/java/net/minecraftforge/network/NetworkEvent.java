// Stand-in for Forge 47 (Minecraft 1.20.1)'s NetworkEvent (not available here): only the members this mod calls.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** A custom payload arriving on an event channel. */
public class NetworkEvent extends net.minecraftforge.eventbus.api.Event {
    private final FriendlyByteBuf payload;
    private final Supplier<Context> source;

    public NetworkEvent(FriendlyByteBuf payload, Supplier<Context> source) {
        this.payload = payload;
        this.source = source;
    }

    public FriendlyByteBuf getPayload() {
        return payload;
    }

    public Supplier<Context> getSource() {
        return source;
    }

    /** A payload sent by a client, arriving on the server. */
    public static class ClientCustomPayloadEvent extends NetworkEvent {
        public ClientCustomPayloadEvent(FriendlyByteBuf payload, Supplier<Context> source) {
            super(payload, source);
        }
    }

    /** A payload sent by the server, arriving on the client. */
    public static class ServerCustomPayloadEvent extends NetworkEvent {
        public ServerCustomPayloadEvent(FriendlyByteBuf payload, Supplier<Context> source) {
            super(payload, source);
        }
    }

    /** Where a payload came from, and whether a handler took it. */
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** @param sender the sending player on the server side; null for payloads from the server */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
