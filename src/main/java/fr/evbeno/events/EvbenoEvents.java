/*
 * Sets up the mod when it is constructed. It hooks ForgeBridge onto the mod event bus, and
 * ClientBridge as well on the client distribution. All feature registration is deferred to a
 * callback given to Reg.whenOpen. That callback runs the common onInitialize first and then, only
 * on the client, the client initializer, so client setup comes after every common subsystem has
 * registered. MOD_ID is the namespace rl uses for every resource location.
 */
package fr.evbeno.events;

import com.mojang.logging.LogUtils;

import fr.evbeno.events.arena.ArenaEvents;
import fr.evbeno.events.auto.AutoEvents;
import fr.evbeno.events.carry.SeasonCarry;
import fr.evbeno.events.client.EvbenoEventsClient;
import fr.evbeno.events.disguise.DisguiseEvents;
import fr.evbeno.events.dungeon.DungeonEvents;
import fr.evbeno.events.item.EvbenoItems;
import fr.evbeno.events.minigame.MiniGames;
import fr.evbeno.events.network.Net;
import fr.evbeno.events.particle.MorphParticles;
import fr.evbeno.events.platform.ClientBridge;
import fr.evbeno.events.platform.ForgeBridge;
import fr.evbeno.events.platform.Reg;
import fr.evbeno.events.raid.Nexus;
import fr.evbeno.events.raid.RaidEvents;
import fr.evbeno.events.schedule.EventSchedule;
import fr.evbeno.events.starfall.StarfallEvents;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

/** EvbenoEvents - mod Forge. */
@Mod(EvbenoEvents.MOD_ID)
public class EvbenoEvents {
    public static final String MOD_ID = "recraftevents";
    public static final Logger LOGGER = LogUtils.getLogger();

    public EvbenoEvents() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ForgeBridge.register(modBus);
        // The distribution is read once and captured by the deferred callback, so the same check
        // guards both the bridge registration and the client initializer.
        boolean client = FMLEnvironment.dist == Dist.CLIENT;
        if (client) ClientBridge.register(modBus);

        Reg.whenOpen(() -> {
            onInitialize();
            if (client) new EvbenoEventsClient().onInitializeClient();
        });
    }

    /**
     * Registers each subsystem once, in this fixed order, and ends with a log line; it is called
     * only from the Reg.whenOpen callback.
     */
    private void onInitialize() {
        MorphParticles.register();
        EvbenoItems.register();
        Net.register();
        DisguiseEvents.register();
        Nexus.register();
        RaidEvents.register();
        StarfallEvents.register();
        AutoEvents.register();
        ArenaEvents.register();
        DungeonEvents.register();
        EventSchedule.register();
        MiniGames.register();
        SeasonCarry.register();
        LOGGER.info("[EvbenoEvents] Initialisation.");
    }

    /**
     * Builds an id in the mod namespace, e.g. rl("arena") gives recraftevents:arena.
     */
    public static ResourceLocation rl(String path) { return new ResourceLocation(MOD_ID, path); }
}
