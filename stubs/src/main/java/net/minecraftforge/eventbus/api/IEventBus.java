// Stand-in for Forge 47 (Minecraft 1.20.1)'s IEventBus (not available here): only the members this mod calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/**
 * An event bus. Listeners given as a lambda or method reference receive every posted event that is an
 * instance of their parameter type (read from the listener when it can be, else found on first post).
 */
public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Hands the event to its listeners by priority; true when the event ended up cancelled. */
    boolean post(Event event);
}
