/*
 * Wires the mod's client side together once at start-up, without doing any per-frame work itself.
 * Each server-to-client channel gets a receiver that decodes its message and passes it to the
 * matching client system on the client thread. Particle providers, entity renderers, render and
 * HUD hooks, tick handlers and Forge render listeners are attached so those systems can draw and
 * update. On disconnect, the disguise, screen effect, starfall and blood moon state is cleared so
 * none of it carries into the next session.
 */
package fr.evbeno.events.client;

import fr.evbeno.events.arena.client.ArenasClient;
import fr.evbeno.events.auto.PinataEntity;
import fr.evbeno.events.client.fx.BloodMoon;
import fr.evbeno.events.client.fx.ScreenFx;
import fr.evbeno.events.client.particle.MorphFx;
import fr.evbeno.events.client.particle.MorphParticle;
import fr.evbeno.events.client.starfall.FallenStarRenderer;
import fr.evbeno.events.client.starfall.StarMerchantRenderer;
import fr.evbeno.events.client.starfall.StarfallClient;
import fr.evbeno.events.disguise.DisguiseEvents;
import fr.evbeno.events.disguise.Disguises;
import fr.evbeno.events.dungeon.client.DungeonsClient;
import fr.evbeno.events.network.DisguiseSyncS2C;
import fr.evbeno.events.network.DisguiseTableS2C;
import fr.evbeno.events.network.EventFxS2C;
import fr.evbeno.events.network.MorphFxS2C;
import fr.evbeno.events.network.Net;
import fr.evbeno.events.network.RaidFxS2C;
import fr.evbeno.events.network.StarfallS2C;
import fr.evbeno.events.particle.MorphParticles;
import fr.evbeno.events.platform.ClientEntityEvents;
import fr.evbeno.events.platform.ClientPlayConnectionEvents;
import fr.evbeno.events.platform.ClientPlayNetworking;
import fr.evbeno.events.platform.ClientTickEvents;
import fr.evbeno.events.platform.EntityRendererRegistry;
import fr.evbeno.events.platform.HudRenderCallback;
import fr.evbeno.events.platform.PacketByteBufs;
import fr.evbeno.events.platform.ParticleFactoryRegistry;
import fr.evbeno.events.platform.WorldRenderEvents;
import fr.evbeno.events.raid.Nexus;
import fr.evbeno.events.starfall.FallenStar;
import fr.evbeno.events.starfall.StarMerchant;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

/**
 * Client entrypoint: registers the network receivers, particles, renderers
 * and client events.
 */
public final class EvbenoEventsClient {

    /**
     * Binding the disguise table comes first, so the shared registry consults ClientDisguises::get
     * rather than having no client table.
     */
    public void onInitializeClient() {
        // Feed the shared disguise registry the client table it should consult.
        Disguises.bindClientTable(ClientDisguises::get);

        // Announce the client's protocol version to the server on join.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // A fresh buffer is built on each join, so every connection sends its own handshake.
            FriendlyByteBuf hello = PacketByteBufs.create();
            // Length-limited string, at most PROTOCOL_MAX_LENGTH characters.
            hello.m_130072_(Net.PROTOCOL, Net.PROTOCOL_MAX_LENGTH);
            // The server receives the protocol string on the Net.HANDSHAKE channel.
            sender.sendPacket(Net.HANDSHAKE, hello);
        });

        // Each receiver below follows the same pattern: it decodes the message inside the receiver
        // and hands only the decoded object to client.execute, so the deferred task never reads
        // the buffer.
        ClientPlayNetworking.registerGlobalReceiver(DisguiseSyncS2C.CHANNEL, (client, handler, buf, sender) -> {
            DisguiseSyncS2C msg = new DisguiseSyncS2C(buf);
            // This updates the disguise of one player.
            client.execute(() -> ClientDisguises.apply(msg.player, msg.disguise));
        });
        ClientPlayNetworking.registerGlobalReceiver(DisguiseTableS2C.CHANNEL, (client, handler, buf, sender) -> {
            DisguiseTableS2C msg = new DisguiseTableS2C(buf);
            // This applies the whole table of disguises in one go, unlike the single-player sync
            // above.
            client.execute(() -> ClientDisguises.applyAll(msg.disguises));
        });

        ClientPlayNetworking.registerGlobalReceiver(MorphFxS2C.CHANNEL, (client, handler, buf, sender) -> {
            MorphFxS2C msg = new MorphFxS2C(buf);
            client.execute(() -> MorphFx.play(msg));
        });
        ClientPlayNetworking.registerGlobalReceiver(RaidFxS2C.CHANNEL, (client, handler, buf, sender) -> {
            RaidFxS2C msg = new RaidFxS2C(buf);
            client.execute(() -> ScreenFx.play(msg));
        });

        ClientPlayNetworking.registerGlobalReceiver(StarfallS2C.CHANNEL, (client, handler, buf, sender) -> {
            StarfallS2C msg = new StarfallS2C(buf);
            client.execute(() -> StarfallClient.receive(msg));
        });
        // Event effects: fireball, beacon and blood moon.
        ClientPlayNetworking.registerGlobalReceiver(EventFxS2C.CHANNEL, (client, handler, buf, sender) -> {
            EventFxS2C msg = new EventFxS2C(buf);
            client.execute(() -> {
                // Kinds with no case here fall to the empty default, so they are decoded and then
                // dropped.
                switch (msg.kind) {
                    case FIREBALL -> StarfallClient.fireball(msg);
                    case BEACON -> StarfallClient.beacon(msg);
                    case BLOOD_MOON -> BloodMoon.receive(msg);
                    default -> {
                    }
                }
            });
        });

        // The arena and dungeon subsystems register their own client hooks.
        ArenasClient.register();
        DungeonsClient.register();

        ParticleFactoryRegistry particles = ParticleFactoryRegistry.getInstance();
        // SPARK and RING share one provider class; the boolean is the only difference, false for
        // SPARK and true for RING.
        particles.register(MorphParticles.SPARK,
                sprites -> new MorphParticle.Provider(sprites, false));
        particles.register(MorphParticles.RING,
                sprites -> new MorphParticle.Provider(sprites, true));

        // Each entity type is paired with its renderer's constructor, which is called with the
        // renderer context.
        EntityRendererRegistry.register(Nexus.NEXUS, NexusRenderer::new);
        EntityRendererRegistry.register(FallenStar.FALLEN_STAR, FallenStarRenderer::new);
        EntityRendererRegistry.register(PinataEntity.PINATA, PinataRenderer::new);
        EntityRendererRegistry.register(StarMerchant.STAR_MERCHANT, StarMerchantRenderer::new);

        // Both world overlays are drawn in the LAST world-render stage, and ScreenFx is drawn on
        // the HUD.
        WorldRenderEvents.LAST.register(StarfallClient::render);
        WorldRenderEvents.LAST.register(BloodMoon::render);
        HudRenderCallback.EVENT.register(ScreenFx::render);

        // A disguised player is drawn as his disguise, and its name tag hidden when it says so.
        MinecraftForge.EVENT_BUS.addListener((RenderPlayerEvent.Pre e) -> {
            // When renderInstead returns true it has drawn the disguise, and cancelling the event
            // stops the normal player model from also being drawn.
            if (DisguiseRenderer.renderInstead(e.getRenderer(), e.getEntity(), e.getPartialTick(),
                    e.getPoseStack(), e.getMultiBufferSource(), e.getPackedLight())) e.setCanceled(true);
        });
        MinecraftForge.EVENT_BUS.addListener((RenderNameTagEvent e) -> {
            // DENY stops the name tag from being rendered for entities that DisguiseRenderer says
            // should hide it.
            if (DisguiseRenderer.hidesName(e.getEntity())) e.setResult(Event.Result.DENY);
        });

        // Each of these runs at the end of every client tick.
        ClientTickEvents.END_CLIENT_TICK.register(ClientDisguiseEvents::onClientTick);
        ClientTickEvents.END_CLIENT_TICK.register(client -> ScreenFx.tick());
        ClientTickEvents.END_CLIENT_TICK.register(StarfallClient::tick);
        ClientTickEvents.END_CLIENT_TICK.register(BloodMoon::tick);

        // Entities loaded on the client go through the same disguise handling
        // as on the server.
        ClientEntityEvents.ENTITY_LOAD.register((entity, level) ->
                DisguiseEvents.onEntityJoinLevel(entity));

        // The four clear calls match the client systems that keep state between packets.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ClientDisguises.clear();
            ScreenFx.clear();
            StarfallClient.clear();
            BloodMoon.clear();
        });
    }
}
