// Stand-in for Forge 47 (Minecraft 1.20.1)'s TickEvent (not available here): only the members this mod calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/** Posted twice per tick: phase START before the tick's work, END after it. */
public class TickEvent extends net.minecraftforge.eventbus.api.Event {
    public enum Phase { START, END }

    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    /** A server tick. */
    public static class ServerTickEvent extends TickEvent {
        public ServerTickEvent(Phase phase) {
            super(phase);
        }
    }

    /** A client tick (physical client only). */
    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }
}
