/*
 * Turns Forge server and common events into calls on the shared Event objects that other code
 * listens on. register is called with the mod bus and hooks the registry, attribute and
 * creative-tab builders there. It then adds Forge-bus listeners that each loop over one Event's
 * listeners. Cancelable bridges stop at the first listener that refuses and cancel the Forge
 * event. The damage listener stores each amount in lastDamage so the death check can read it
 * later.
 */
package fr.evbeno.events.platform;

import fr.evbeno.events.auto.PinataEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Bridges Fabric-API events onto Forge events. */
public final class ForgeBridge {

    // LivingDeathEvent carries no amount, so the last damage dealt is recorded here and
    // handed to ALLOW_DEATH. Weak keys let dead entities be collected.
    private static final Map<LivingEntity, Float> lastDamage = new WeakHashMap<>();

    private ForgeBridge() {}

    public static void register(IEventBus modBus) {
        // The mod bus carries the registration and setup events, so these three builders listen
        // there rather than on the Forge bus.
        modBus.addListener(Reg::onRegister);
        modBus.addListener(FabricDefaultAttributeRegistry::onCreate);
        modBus.addListener(ItemGroupEvents::onBuild);

        IEventBus bus = MinecraftForge.EVENT_BUS;

        // Each server lifecycle stage fires the Event of the same name, and all four share the
        // lifecycle helper.
        bus.addListener((ServerStartingEvent e) ->
            lifecycle(ServerLifecycleEvents.SERVER_STARTING, e.getServer()));
        bus.addListener((ServerStartedEvent e) ->
            lifecycle(ServerLifecycleEvents.SERVER_STARTED, e.getServer()));
        bus.addListener((ServerStoppingEvent e) ->
            lifecycle(ServerLifecycleEvents.SERVER_STOPPING, e.getServer()));
        bus.addListener((ServerStoppedEvent e) ->
            lifecycle(ServerLifecycleEvents.SERVER_STOPPED, e.getServer()));

        bus.addListener(ForgeBridge::onServerTick);

        bus.addListener((RegisterCommandsEvent e) -> {
            for (CommandRegistrationCallback listener : CommandRegistrationCallback.EVENT.listeners()) {
                listener.register(e.getDispatcher(), e.getBuildContext(), e.getCommandSelection());
            }
        });

        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer player) {
                // A new sender is made for each player, so a join listener's packets go to that
                // player only.
                PacketSender sender = (channel, buf) -> ServerPlayNetworking.send(player, channel, buf);
                for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.listeners()) {
                    // Passes the player's f_8906_ field and its server, which is the f_8924_
                    // field.
                    listener.on(player.f_8906_, sender, player.f_8924_);
                }
            }
        });

        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer player) {
                for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.listeners()) {
                    listener.on(player.f_8906_, player.f_8924_);
                }
            }
        });

        bus.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer player) {
                MinecraftServer server = player.f_8924_;
                // Both levels are looked up on the player's server by the dimension keys the event
                // provides.
                ServerLevel origin = server.m_129880_(e.getFrom());
                ServerLevel destination = server.m_129880_(e.getTo());
                for (ServerEntityWorldChangeEvents.AfterPlayerChange listener : ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.listeners()) {
                    listener.afterChangeWorld(player, origin, destination);
                }
            }
        });

        bus.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer player) {
                for (ServerPlayerEvents.AfterRespawn listener : ServerPlayerEvents.AFTER_RESPAWN.listeners()) {
                    listener.afterRespawn(player, player, e.isEndConquered());
                }
            }
        });

        // Forge puts the watching player in getEntity and the watched entity in getTarget, and the
        // listener receives them in that order.
        bus.addListener((PlayerEvent.StartTracking e) -> {
            if (e.getEntity() instanceof ServerPlayer player) {
                for (EntityTrackingEvents.StartTracking listener : EntityTrackingEvents.START_TRACKING.listeners()) {
                    listener.onStartTracking(e.getTarget(), player);
                }
            }
        });

        // HIGH priority lets ALLOW_DAMAGE cancel an attack before normal-priority listeners see
        // it.
        bus.addListener(EventPriority.HIGH, ForgeBridge::onAttack);

        // A player hitting a pinata strikes it instead of attacking it; also receives
        // events already cancelled by other listeners.
        bus.addListener(EventPriority.LOWEST, true, (AttackEntityEvent e) -> {
            // A player hitting a pinata strikes it only when both checks match. Any other attack
            // passes through unchanged.
            if (e.getTarget() instanceof PinataEntity pinata && e.getEntity() instanceof ServerPlayer player) {
                pinata.struck(player);
                e.setCanceled(true);
            }
        });

        // Records the damage amount for ALLOW_DEATH.
        bus.addListener(EventPriority.LOWEST, false, (LivingDamageEvent e) ->
            lastDamage.put(e.getEntity(), e.getAmount()));

        // HIGH priority lets ALLOW_DEATH cancel a death before normal-priority listeners act on
        // it.
        bus.addListener(EventPriority.HIGH, ForgeBridge::onDeath);

        // At LOWEST priority, and skipping cancelled events, AFTER_DEATH runs last and only for
        // deaths that nothing cancelled, including ALLOW_DEATH.
        bus.addListener(EventPriority.LOWEST, false, ForgeBridge::afterDeath);

        bus.addListener((EntityJoinLevelEvent e) -> {
            // Entities joining client levels are handled by ClientBridge's own listener instead.
            if (e.getLevel() instanceof ServerLevel level) {
                for (ServerEntityEvents.Load listener : ServerEntityEvents.ENTITY_LOAD.listeners()) {
                    listener.onLoad(e.getEntity(), level);
                }
            }
        });

        bus.addListener(ForgeBridge::onUseItem);
        bus.addListener(ForgeBridge::onUseBlock);

        bus.addListener((BlockEvent.BreakEvent e) -> {
            // Breaks in any level that is not a ServerLevel are not bridged.
            if (!(e.getLevel() instanceof ServerLevel level)) return;
            for (PlayerBlockBreakEvents.Before listener : PlayerBlockBreakEvents.BEFORE.listeners()) {
                // The block entity at the position, if any, is passed along. The first listener
                // that returns false cancels the break, and the return skips the remaining
                // listeners.
                if (!listener.beforeBlockBreak(level, e.getPlayer(), e.getPos(), e.getState(), level.m_7702_(e.getPos()))) {
                    e.setCanceled(true);
                    return;
                }
            }
        });
    }

    /**
     * Shared by the four lifecycle bridges, which differ only in the Event they pass in.
     */
    private static void lifecycle(Event<ServerLifecycleEvents.ServerCallback> event, MinecraftServer server) {
        for (ServerLifecycleEvents.ServerCallback listener : event.listeners()) {
            listener.on(server);
        }
    }

    private static void onServerTick(TickEvent.ServerTickEvent e) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // If there is no current server, no tick listener is called.
        if (server == null) return;
        // Forge fires this event once per phase, so START_SERVER_TICK and END_SERVER_TICK each run
        // once per tick.
        var event = e.phase == TickEvent.Phase.START
            ? ServerTickEvents.START_SERVER_TICK : ServerTickEvents.END_SERVER_TICK;
        for (ServerTickEvents.ServerTick listener : event.listeners()) {
            listener.on(server);
        }
    }

    private static void onAttack(LivingAttackEvent e) {
        // Server-side entities only.
        LivingEntity entity = e.getEntity();
        if (entity.m_9236_().f_46443_) return;
        // With three listeners where the second returns false, the third never runs and the attack
        // is cancelled.
        for (ServerLivingEntityEvents.AllowDamage listener : ServerLivingEntityEvents.ALLOW_DAMAGE.listeners()) {
            if (!listener.allowDamage(entity, e.getSource(), e.getAmount())) {
                e.setCanceled(true);
                return;
            }
        }
    }

    private static void onDeath(LivingDeathEvent e) {
        // Server-side entities only.
        LivingEntity entity = e.getEntity();
        if (entity.m_9236_().f_46443_) return;
        for (ServerLivingEntityEvents.AllowDeath listener : ServerLivingEntityEvents.ALLOW_DEATH.listeners()) {
            // Reads the amount stored by the LOWEST-priority damage listener. An entity with no
            // recorded damage is given 0.0.
            if (!listener.allowDeath(entity, e.getSource(), lastDamage.getOrDefault(entity, 0.0F))) {
                e.setCanceled(true);
                return;
            }
        }
    }

    private static void afterDeath(LivingDeathEvent e) {
        // Server-side entities only.
        LivingEntity entity = e.getEntity();
        if (entity.m_9236_().f_46443_) return;
        for (ServerLivingEntityEvents.AfterDeath listener : ServerLivingEntityEvents.AFTER_DEATH.listeners()) {
            listener.afterDeath(entity, e.getSource());
        }
    }

    private static void onUseItem(PlayerInteractEvent.RightClickItem e) {
        for (UseItemCallback listener : UseItemCallback.EVENT.listeners()) {
            var result = listener.interact(e.getEntity(), e.getLevel(), e.getHand());
            // The first listener whose result is not PASS cancels the event, sets its result as
            // the cancellation result, and ends the loop. If every listener passes, the event is
            // left as it was.
            if (result.m_19089_() != InteractionResult.PASS) {
                e.setCanceled(true);
                e.setCancellationResult(result.m_19089_());
                return;
            }
        }
    }

    private static void onUseBlock(PlayerInteractEvent.RightClickBlock e) {
        for (UseBlockCallback listener : UseBlockCallback.EVENT.listeners()) {
            InteractionResult result = listener.interact(e.getEntity(), e.getLevel(), e.getHand(), e.getHitVec());
            // Same rule as for items: the first result that is not PASS cancels the click and
            // reports that result.
            if (result != InteractionResult.PASS) {
                e.setCanceled(true);
                e.setCancellationResult(result);
                return;
            }
        }
    }
}
