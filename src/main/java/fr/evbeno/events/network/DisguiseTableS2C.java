/*
 * Sends a whole map from player to disguise as a count followed by UUID and Disguise pairs. The
 * buffer constructor rebuilds it as a new HashMap. The constructor that takes a map keeps it by
 * reference, so encode writes whatever the map holds at send time.
 */
package fr.evbeno.events.network;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.disguise.Disguise;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Every active disguise at once, keyed by player.
 */
public class DisguiseTableS2C implements S2CPacket {

    public static final ResourceLocation CHANNEL = EvbenoEvents.rl("disguise_table");

    public final Map<UUID, Disguise> disguises;

    public DisguiseTableS2C(Map<UUID, Disguise> disguises) {
        this.disguises = disguises;
    }

    public DisguiseTableS2C(FriendlyByteBuf buf) {
        // The count read first sets the number of loop iterations, and a count of 0 gives an empty
        // table.
        int size = buf.m_130242_();
        Map<UUID, Disguise> table = new HashMap<>();
        for (int i = 0; i < size; i++) {
            UUID player = buf.m_130259_();
            // If the same UUID appears twice on the wire, only the last disguise read for it is
            // kept.
            table.put(player, Disguise.read(buf));
        }
        this.disguises = table;
    }

    @Override
    public ResourceLocation channel() {
        return CHANNEL;
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        // The count is written first so that the reader knows how many pairs follow.
        buf.m_130130_(disguises.size());
        for (Map.Entry<UUID, Disguise> entry : disguises.entrySet()) {
            buf.m_130077_(entry.getKey());
            Disguise.write(buf, entry.getValue());
        }
    }
}
