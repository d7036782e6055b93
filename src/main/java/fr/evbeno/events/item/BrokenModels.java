package fr.evbeno.events.item;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.platform.FabricLoader;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Item ids whose model needs a mod that is not loaded, each mapped to that mod and to a stand-in item id.
 * Every swapped id is logged once.
 */
public final class BrokenModels {
    private static final Map<String, String[]> SWAPS =
            Map.of("oreganized:electrum_shield", new String[] {"shieldexp", "minecraft:shield"});


    private static final Set<String> told = new HashSet<>();

    private BrokenModels() {}

    public static String swap(String id) {
        if (id == null)
            return null;
        String[] swap = SWAPS.get(id.trim());
        if (swap != null && !FabricLoader.getInstance().isModLoaded(swap[0])) {
            if (told.add(id))
                EvbenoEvents.LOGGER.info("[EvbenoEvents] {} needs {} to render, {} given instead.", id, swap[0],
                        swap[1]);
            return swap[1];
        }
        return id;
    }
}
