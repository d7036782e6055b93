package fr.evbeno.events.platform;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** Fabric API {@code ServerEntityEvents}: an entity loaded into a server level. */
public final class ServerEntityEvents {

    public static final Event<Load> ENTITY_LOAD = new Event<>();

    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ServerLevel level);
    }

    private ServerEntityEvents() {}
}
