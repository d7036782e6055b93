package fr.evbeno.events.platform;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Fabric API {@code EntityTrackingEvents}. */
public final class EntityTrackingEvents {

    @FunctionalInterface
    public interface StartTracking {
        /**
         * Fired from Forge's PlayerEvent.StartTracking, only when the tracking entity is a
         * ServerPlayer.
         */
        void onStartTracking(Entity trackedEntity, ServerPlayer player);
    }

    /** Fired when a tracked entity becomes visible to {@code player}. */
    public static final Event<StartTracking> START_TRACKING = new Event<>();

    private EntityTrackingEvents() {}
}
