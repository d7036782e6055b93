// Stand-in for Forge 47 (Minecraft 1.20.1)'s EventPriority (not available here): only the members this mod calls.
package net.minecraftforge.eventbus.api;

/** Listener order on a bus: HIGHEST runs first, LOWEST last. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
