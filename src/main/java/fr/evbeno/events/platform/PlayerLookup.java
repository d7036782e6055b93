package fr.evbeno.events.platform;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Server-side player iteration helpers. */
public final class PlayerLookup {
    private PlayerLookup() {
    }

    /** Every connected player on the server. */
    public static Collection<ServerPlayer> all(MinecraftServer server) {
        return server.m_6846_().m_11314_();
    }

    /** The players tracking the chunk of {@code entity}, empty outside a server level. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        // Only a server level has tracking players; any other level falls through to the empty
        // list.
        if (entity.m_9236_() instanceof ServerLevel level) {
            return level.m_7726_().f_8325_.m_183262_(entity.m_146902_(), false);
        }
        // Immutable, so callers must not add to the result.
        return List.of();
    }
}
