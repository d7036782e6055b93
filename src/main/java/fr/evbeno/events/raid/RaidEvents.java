/*
 * Connects the raid to the platform callbacks and the Forge event bus, so that the raid, its
 * defense shop and its effects react to commands, server start and stop, ticks, connections, world
 * changes, damage, deaths, block breaks, projectile hits, lightning, spawns and item use. Each
 * lambda here only filters the event and turns the answer of Raid, Defense or DefenseShop into a
 * cancel flag or a result. register has no guard against being called twice, so it must run once
 * per startup; a second call would install every handler again.
 */
package fr.evbeno.events.raid;

import fr.evbeno.events.platform.CommandRegistrationCallback;
import fr.evbeno.events.platform.PlayerBlockBreakEvents;
import fr.evbeno.events.platform.ServerEntityWorldChangeEvents;
import fr.evbeno.events.platform.ServerLifecycleEvents;
import fr.evbeno.events.platform.ServerLivingEntityEvents;
import fr.evbeno.events.platform.ServerPlayConnectionEvents;
import fr.evbeno.events.platform.ServerTickEvents;
import fr.evbeno.events.platform.UseItemCallback;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/**
 * Branchement du raid sur les bus d'événements.
 */
public final class RaidEvents {

    /** Type de l'Immortel, que la foudre ne touche pas dans le raid. */
    private static final ResourceLocation IMMORTAL =
            new ResourceLocation("rottencreatures", "immortal");

    /**
     * Private constructor: the class exists only for its static register entry point.
     */
    private RaidEvents() {
    }

    public static void register() {
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registry, environment) -> RaidCommands.register(dispatcher));
        ServerLifecycleEvents.SERVER_STARTED.register(Raid::serverStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> Raid.serverStopping());
        ServerTickEvents.END_SERVER_TICK.register(Raid::tick);
        // The effects flush gets its own end-of-tick listener, next to Raid::tick, rather than
        // being called from inside it.
        ServerTickEvents.END_SERVER_TICK.register(server -> RaidFx.flush());

        MinecraftForge.EVENT_BUS.addListener(DefenseShop::onCritical);

        // Les projectiles s'arrêtent sans dégâts sur les cibles insensibles aux flèches.
        MinecraftForge.EVENT_BUS.addListener((ProjectileImpactEvent event) -> {
            if (!event.getProjectile().m_9236_().f_46443_
                    && event.getRayTraceResult() instanceof EntityHitResult hit
                    && Defense.shotAtArrowproof(event.getProjectile(), hit.m_82443_())) {
                // The projectile stops at the entity it hit without dealing damage, instead of the
                // whole impact being cancelled.
                event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
            }
        });

        // La foudre ne frappe pas l'Immortel dans le monde du raid.
        MinecraftForge.EVENT_BUS.addListener((EntityStruckByLightningEvent event) -> {
            if (Raid.isRaidLevel(event.getEntity().m_9236_())
                    && IMMORTAL.equals(EntityType.m_20613_(event.getEntity().m_6095_()))) {
                event.setCanceled(true);
            }
        });

        // Les invocations au-delà de la limite sont refusées dans l'arène;
        // les entités rechargées du disque passent.
        MinecraftForge.EVENT_BUS.addListener((EntityJoinLevelEvent event) -> {
            // The pattern binding limits the check to server levels, and only the raid arena
            // dimension is checked. Entities read back from disk skip the summon limit, so saved
            // chunks can reload what they held.
            if (event.getLevel() instanceof ServerLevel level
                    && level.m_46472_() == RaidArena.DIMENSION
                    && !event.loadedFromDisk()
                    && Defense.overSummonLimit(level, event.getEntity())) {
                event.setCanceled(true);
            }
        });

        // Les voyages que le raid interdit sont annulés.
        MinecraftForge.EVENT_BUS.addListener((EntityTravelToDimensionEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                // The target dimension is looked up among the server's levels. When no level is
                // found, destination is null and the travel goes ahead untouched.
                ServerLevel destination = player.f_8924_.m_129880_(event.getDimension());
                if (destination != null && !Raid.allowsTravel(player, destination)) {
                    event.setCanceled(true);
                }
            }
        });

        // Les blocs pleins du monde du raid ne se cassent pas.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, entity) -> !Raid.keepsBlock(level, pos));

        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> Raid.onJoin(handler.m_142253_()));
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> Raid.onDisconnect(handler.m_142253_()));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register(
                (player, origin, destination) -> Raid.onChangedWorld(player, origin));
        ServerLivingEntityEvents.ALLOW_DEATH.register(
                (entity, source, amount) -> Raid.allowDeath(entity, source, amount));
        // Unlike allowDeath, Raid.allowDamage receives only the entity and the source; the damage
        // amount is not passed on.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(
                (entity, source, amount) -> Raid.allowDamage(entity, source));

        // L'objet d'ouverture ouvre la boutique de défense.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            ItemStack stack = player.m_21120_(hand);
            if (!DefenseShop.isOpener(stack)) {
                // Any item other than the shop opener returns at once, and the stack is left
                // unchanged.
                return InteractionResultHolder.m_19098_(stack);
            }
            // The sound plays only for a server player whose shop really opened, that is, when
            // DefenseShop.open returned something other than null.
            if (player instanceof ServerPlayer server && DefenseShop.open(server) != null) {
                RaidFx.sound(server, SoundEvents.f_12507_, 0.7F, 1.0F);
            }
            // The opener gets this second result whether or not the shop opened.
            return InteractionResultHolder.m_19090_(stack);
        });
    }
}
