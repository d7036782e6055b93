package fr.evbeno.events.platform;

import net.minecraft.server.MinecraftServer;

/** Fabric API {@code ServerLifecycleEvents}, fired by ForgeBridge from Forge's server events. */
public final class ServerLifecycleEvents {

    /** One listener type serves all four events. */
    @FunctionalInterface
    public interface ServerCallback {
        void on(MinecraftServer server);
    }

    public static final Event<ServerCallback> SERVER_STARTING = new Event<>();
    public static final Event<ServerCallback> SERVER_STARTED = new Event<>();
    public static final Event<ServerCallback> SERVER_STOPPING = new Event<>();
    public static final Event<ServerCallback> SERVER_STOPPED = new Event<>();

    private ServerLifecycleEvents() {}
}
