// Stand-in for Forge 47 (Minecraft 1.20.1)'s event bus implementation (not available here): the working bus behind IEventBus.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Listeners sorted by priority, then by registration order. A listener gets the events that are
 * instances of its event type; cancelled events reach only listeners that asked for them.
 *
 * <p>The event type of a lambda or method reference cannot be read by reflection (its class is a
 * hidden class whose {@code accept(Object)} is erased). Such listeners are offered each event class
 * once: the lambda's entry cast throws a ClassCastException straight back into {@link #offer} when
 * the event is not of its parameter type, and the answer is remembered per event class. A
 * ClassCastException thrown from inside a listener's body is not mistaken for this (it has the
 * body's frames on top) and is rethrown. Listeners of ordinary classes have their type read from
 * their non-bridge {@code accept} method.</p>
 */
public class EventBus implements IEventBus {
    private static final AtomicLong ORDER = new AtomicLong();

    private final String name;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCancelled;
        final Class<?> type; // null: found per event class on first post
        final Consumer<Event> consumer;
        final long order = ORDER.incrementAndGet();
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCancelled, Class<?> type, Consumer<Event> consumer) {
            this.priority = priority;
            this.receiveCancelled = receiveCancelled;
            this.type = type;
            this.consumer = consumer;
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        add(priority, receiveCancelled, declaredType(consumer), consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(priority, receiveCancelled, eventType, consumer);
    }

    @SuppressWarnings("unchecked")
    private void add(EventPriority priority, boolean receiveCancelled, Class<?> type, Consumer<?> consumer) {
        Listener listener = new Listener(priority, receiveCancelled, type, (Consumer<Event>) consumer);
        synchronized (listeners) {
            int i = 0;
            while (i < listeners.size() && listeners.get(i).priority.ordinal() <= priority.ordinal()) i++;
            listeners.add(i, listener);
        }
    }

    /** The parameter type of an ordinary class's accept method; null for lambdas and method refs. */
    private static Class<?> declaredType(Consumer<?> consumer) {
        Class<?> cls = consumer.getClass();
        if (cls.isHidden() || cls.isSynthetic()) return null;
        for (Method m : cls.getMethods()) {
            if (m.getName().equals("accept") && m.getParameterCount() == 1 && !m.isBridge()
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                return m.getParameterTypes()[0];
            }
        }
        return null;
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (event.isCanceled() && !listener.receiveCancelled) continue;
            if (listener.type != null) {
                if (listener.type.isInstance(event)) listener.consumer.accept(event);
                continue;
            }
            Boolean known = listener.accepts.get(event.getClass());
            if (known == Boolean.FALSE) continue;
            if (known == Boolean.TRUE) {
                listener.consumer.accept(event);
                continue;
            }
            try {
                offer(listener, event);
            } catch (ClassCastException e) {
                if (!rejectedAtEntry(e)) throw e;
                listener.accepts.put(event.getClass(), Boolean.FALSE);
            }
        }
        return event.isCanceled();
    }

    /** First delivery of an event class to a listener whose type is not known. */
    private static void offer(Listener listener, Event event) {
        boolean entered = false;
        try {
            listener.consumer.accept(event);
            entered = true;
        } catch (ClassCastException e) {
            if (rejectedAtEntry(e)) throw e;
            entered = true;
            throw e;
        } catch (RuntimeException | Error e) {
            entered = true;
            throw e;
        } finally {
            if (entered) listener.accepts.put(event.getClass(), Boolean.TRUE);
        }
    }

    /** True when the cast failed at the listener's entry, i.e. right below {@link #offer}. */
    private static boolean rejectedAtEntry(ClassCastException e) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) return true; // a stack-less repeat throw can only come from the entry cast
        for (StackTraceElement frame : trace) {
            if (frame.getClassName().contains("$$Lambda")) continue; // the lambda's own frame, if shown
            return frame.getClassName().equals(EventBus.class.getName()) && frame.getMethodName().equals("offer");
        }
        return false;
    }

    @Override
    public String toString() {
        return "EventBus[" + name + ", " + listeners.size() + " listeners]";
    }
}
