/*
 * Sends one player's disguise change as a UUID, then a presence flag and, only when the flag is
 * set, the Disguise encoding. The buffer constructor reads these fields in the same order that
 * encode writes them.
 */
package fr.evbeno.events.network;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.disguise.Disguise;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * A single player's disguise changed: {@code disguise == null} clears
 * it.
 */
public class DisguiseSyncS2C implements S2CPacket {

    public static final ResourceLocation CHANNEL = EvbenoEvents.rl("disguise_sync");

    public final UUID player;

    @Nullable
    public final Disguise disguise;

    public DisguiseSyncS2C(UUID player, @Nullable Disguise disguise) {
        this.player = player;
        this.disguise = disguise;
    }

    public DisguiseSyncS2C(FriendlyByteBuf buf) {
        this.player = buf.m_130259_();
        // The flag decides whether a Disguise body follows, so clearing a disguise costs only one
        // boolean on the wire.
        this.disguise = buf.readBoolean() ? Disguise.read(buf) : null;
    }

    @Override
    public ResourceLocation channel() {
        return CHANNEL;
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(player);
        // The flag must come before the disguise body, to match the read in the buffer
        // constructor.
        buf.writeBoolean(disguise != null);
        if (disguise != null) Disguise.write(buf, disguise);
    }
}
