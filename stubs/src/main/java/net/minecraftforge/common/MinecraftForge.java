// Stand-in for Forge 47 (Minecraft 1.20.1)'s MinecraftForge (not available here): only the members this mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game bus: server, player, entity, tick and client events. */
    public static final IEventBus EVENT_BUS = new EventBus("forge");

    private MinecraftForge() {}
}
