// Stand-in for Forge 47 (Minecraft 1.20.1)'s EventNetworkChannel (not available here): only the members this mod calls.
package net.minecraftforge.network.event;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.network.NetworkEvent;

/** A channel whose payloads are posted as {@link NetworkEvent}s to its own listeners. */
public class EventNetworkChannel {
    private final ResourceLocation name;
    private final String version;
    private final EventBus listeners;

    public EventNetworkChannel(ResourceLocation name, String version) {
        this.name = name;
        this.version = version;
        this.listeners = new EventBus("channel " + name);
    }

    public <T extends NetworkEvent> void addListener(Consumer<T> eventListener) {
        listeners.addListener(eventListener);
    }

    public ResourceLocation getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /** Hands an arrived payload event to the listeners. */
    public void post(NetworkEvent event) {
        listeners.post(event);
    }
}
