/*
 * Wires the arena and party systems into server events. At registration it sets up particles and
 * loads the config. It then hooks commands, server start and stop, the end of each server tick,
 * player join and disconnect, and death, damage and entity-load checks, most of which hand off to
 * ArenaManager or PartyManager.
 */
package fr.evbeno.events.arena;

import com.mojang.logging.LogUtils;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.arena.command.ArenaCommands;
import fr.evbeno.events.arena.config.ArenaConfig;
import fr.evbeno.events.party.PartyCommands;
import fr.evbeno.events.party.PartyManager;
import fr.evbeno.events.platform.CommandRegistrationCallback;
import fr.evbeno.events.platform.ServerEntityEvents;
import fr.evbeno.events.platform.ServerLifecycleEvents;
import fr.evbeno.events.platform.ServerLivingEntityEvents;
import fr.evbeno.events.platform.ServerPlayConnectionEvents;
import fr.evbeno.events.platform.ServerTickEvents;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

public final class ArenaEvents {
    private ArenaEvents() {}

    public static final String SAVE_KEY = "recraftarenas";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Key of the dimension built from the path arena via rl; the entity-load check below matches
     * items against it.
     */
    public static final ResourceKey<Level> ARENA_DIM =
            ResourceKey.m_135785_(Registries.f_256858_, rl("arena"));

    public static ResourceLocation rl(String path) {
        return EvbenoEvents.rl(path);
    }

    /**
     * Every arena message is a translatable key under recraftevents.arena., with args filled into
     * the translation.
     */
    public static MutableComponent tr(String key, Object... args) {
        return Component.m_237110_("recraftevents.arena." + key, args);
    }

    public static void register() {
        // Particles and config are set up first, before any callback is registered.
        ArenaParticles.register();
        ArenaConfig.load();

        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> {
            ArenaCommands.register(dispatcher);
            PartyCommands.register(dispatcher);
        });

        ServerLifecycleEvents.SERVER_STARTED.register(ArenaManager::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> ArenaManager.get().shutdown());

        ServerTickEvents.END_SERVER_TICK.register(server -> ArenaManager.get().tick());

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ArenaManager.get().onJoin(handler.f_9743_));
        // On disconnect, arena state is updated before party state.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ArenaManager.get().onDisconnect(handler.f_9743_);
            PartyManager.get().onDisconnect(handler.f_9743_);
        });

        // A non-player's death always proceeds; for players, ArenaManager decides.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) ->
                !(entity instanceof ServerPlayer player) || ArenaManager.get().allowPlayerDeath(player));

        // Arena mobs never hurt each other; players are shielded while protected.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer player) {
                return !ArenaManager.get().isProtected(player);
            }
            // For non-players, damage is cancelled only when both the victim and the attacking
            // entity carry the recraftarenas_mob tag; damage with no attacking entity always
            // passes.
            var attacker = source.m_7639_();
            return attacker == null
                    || !entity.m_19880_().contains("recraftarenas_mob")
                    || !attacker.m_19880_().contains("recraftarenas_mob");
        });

        // Items loaded in the arena dimension with no player nearby are removed.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // All three conditions must hold; the 3.0 passed to the player lookup sets the
            // distance that counts as nearby.
            if (entity instanceof ItemEntity item
                    && level.m_46472_() == ARENA_DIM
                    && level.m_45930_(item, 3.0) == null) {
                item.m_146870_();
            }
        });
    }
}
