package fr.evbeno.events.platform;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/**
 * Fabric API {@code ClientEntityEvents}.
 *
 * <p>{@link ClientBridge} fires {@link #ENTITY_LOAD} from Forge's {@code EntityJoinLevelEvent}
 * whenever it lands on a client level.</p>
 */
public final class ClientEntityEvents {

    @FunctionalInterface
    public interface Load {
        /**
         * Called once per entity added to a ClientLevel; server-level additions go to
         * ServerEntityEvents instead.
         */
        void onLoad(Entity entity, ClientLevel level);
    }

    /** Fired client-side when an entity is added to a client level. */
    public static final Event<Load> ENTITY_LOAD = new Event<>();

    private ClientEntityEvents() {}
}
