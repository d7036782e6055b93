package fr.evbeno.events.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fabric API's {@code Event}: a list of listeners, asked in the order they were registered.
 *
 * <p>Listeners are registered at mod-load time and read on game threads, hence the
 * copy-on-write list.</p>
 */
public final class Event<T> {

    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The listeners in registration order. */
    public Iterable<T> listeners() {
        return listeners;
    }
}
