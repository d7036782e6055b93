/*
 * Connects the disguise table kept by DisguiseManager to server events: commands change it, joins,
 * tracking, respawns and world changes send it to clients, and leaving, death and server shutdown
 * remove entries. The shared static state is the server's UUID-to-disguise table; clients get it
 * whole on login, then one DisguiseSyncS2C per change, where a null disguise means none. Each
 * hitbox change goes through a dimension refresh, which fires the Forge size listener that applies
 * the disguise's shape.
 */
package fr.evbeno.events.disguise;

import fr.evbeno.events.network.DisguiseSyncS2C;
import fr.evbeno.events.network.DisguiseTableS2C;
import fr.evbeno.events.network.Net;
import fr.evbeno.events.platform.CommandRegistrationCallback;
import fr.evbeno.events.platform.EntityTrackingEvents;
import fr.evbeno.events.platform.ServerEntityEvents;
import fr.evbeno.events.platform.ServerEntityWorldChangeEvents;
import fr.evbeno.events.platform.ServerLifecycleEvents;
import fr.evbeno.events.platform.ServerLivingEntityEvents;
import fr.evbeno.events.platform.ServerPlayConnectionEvents;
import fr.evbeno.events.platform.ServerPlayerEvents;
import fr.evbeno.events.platform.ServerTickEvents;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityEvent;

/**
 * Hooks the disguise system into the server events.
 */
public final class DisguiseEvents {

    private DisguiseEvents() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, environment)
                -> DisguiseCommands.register(dispatcher, buildContext));

        // Only the entity is passed on; the level argument goes unused.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> onEntityJoinLevel(entity));
        ServerTickEvents.END_SERVER_TICK.register(DisguiseEvents::onServerTick);
        // The joining player gets the whole table at once, so disguises worn before they joined
        // are known to them.
        ServerPlayConnectionEvents.JOIN
                .register((handler, sender, server) -> onLoggedIn(handler.f_9743_));
        ServerPlayConnectionEvents.DISCONNECT
                .register((handler, server) -> onLoggedOut(handler.f_9743_, server));
        EntityTrackingEvents.START_TRACKING.register(DisguiseEvents::onStartTracking);
        // Only player deaths matter; other living entities reaching this hook are ignored.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) {
                onDeath(player);
            }
        });
        ServerPlayerEvents.AFTER_RESPAWN
                .register((oldPlayer, newPlayer, alive) -> resize(newPlayer));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD
                .register((player, origin, destination) -> resize(player));
        // A disguise that matches its hitbox gives the player its box and eye height whenever the
        // player's dimensions are refreshed.
        MinecraftForge.EVENT_BUS.addListener((EntityEvent.Size event) -> {
            // This listener sees size refreshes for every entity, so undisguised entities and
            // disguises without matchHitbox leave here with the default size.
            Disguise disguise = Disguises.of(event.getEntity());
            if (disguise == null || !disguise.matchHitbox()) return;
            EntityDimensions shape = Disguises.shape(disguise, event.getEntity().m_9236_());
            Float eyeHeight = Disguises.eyeHeight(disguise, event.getEntity().m_9236_());
            // A null shape or eye height leaves that part of the computed size unchanged.
            if (shape != null) event.setNewSize(shape);
            if (eyeHeight != null) event.setNewEyeHeight(eyeHeight);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> onServerStopping());
    }

    /**
     * Refreshes a disguised player's dimensions when they join a level.
     */
    public static void onEntityJoinLevel(Entity entity) {
        // Checked first so undisguised players joining a level trigger no extra refresh.
        if (entity instanceof Player player && Disguises.of(player) != null) {
            player.m_6210_();
        }
    }

    private static void onServerTick(MinecraftServer server) {
        // Skips the loop entirely while nobody is disguised.
        if (DisguiseManager.count() == 0) {
            return;
        }

        for (Map.Entry<UUID, Disguise> entry : DisguiseManager.all().entrySet()) {
            // A disguise whose UUID is not in the player list gets no sounds that tick.
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player != null) {
                DisguiseSounds.tickAmbient(player, entry.getValue());
                DisguiseSounds.tickStep(player, entry.getValue());
            }
        }
    }

    private static void onLoggedIn(ServerPlayer player) {
        Net.toClient(player, new DisguiseTableS2C(DisguiseManager.all()));
    }

    private static void onLoggedOut(ServerPlayer player, MinecraftServer server) {
        // drop sends nothing itself, so this null sync tells every client to forget the disguise;
        // it is skipped when the player had none.
        if (DisguiseManager.drop(player.m_20148_())) {
            Net.toAll(server, new DisguiseSyncS2C(player.m_20148_(), null));
        }
    }

    private static void onStartTracking(Entity target, ServerPlayer viewer) {
        if (target instanceof ServerPlayer subject) {
            Disguise disguise = DisguiseManager.get(subject.m_20148_());
            // An undisguised subject sends the viewer no packet at all.
            if (disguise != null) {
                Net.toClient(viewer, new DisguiseSyncS2C(subject.m_20148_(), disguise));
            }
        }
    }

    /** Death ends the disguise. */
    private static void onDeath(ServerPlayer player) {
        // clear also refreshes the hitbox and notifies the player and trackers; with no disguise
        // it just returns false.
        DisguiseManager.clear(player);
    }

    /**
     * After a respawn or a world change: refreshes the player's dimensions and resends
     * their disguise.
     */
    private static void resize(ServerPlayer player) {
        // The refresh first lets the size listener reapply the disguise's box, then the disguise
        // goes again to the player and their trackers.
        player.m_6210_();
        DisguiseManager.resend(player);
    }

    private static void onServerStopping() {
        // Both static stores are emptied so no disguise or cached entity outlives this server.
        DisguiseManager.clearAll();
        DisguiseEntities.clear();
    }
}
