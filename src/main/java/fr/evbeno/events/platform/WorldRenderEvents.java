package fr.evbeno.events.platform;

/** Events fired while the level is rendered. */
public final class WorldRenderEvents {
    public static final Event<Last> LAST = new Event<>();

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface Last {
        /**
         * The context bundles the camera, the pose stack and the tick delta.
         */
        void onLast(WorldRenderContext context);
    }
}
