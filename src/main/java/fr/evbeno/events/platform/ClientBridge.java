/*
 * Relays client-side Forge events to the shared Event objects that other code listens on. register
 * is called with the mod bus and first queues particle and entity-renderer registration there. It
 * then adds one Forge-bus listener per bridged event. Each listener loops over the matching
 * Event's listeners in order and passes on values taken from the Forge event or the client.
 */
package fr.evbeno.events.platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/** Client-only event bridges. Registered only on the physical client. */
public final class ClientBridge {

    private ClientBridge() {}

    public static void register(IEventBus modBus) {
        // mod bus
        modBus.addListener(ParticleFactoryRegistry::onRegister);
        modBus.addListener(EntityRendererRegistry::onRegister);

        IEventBus bus = MinecraftForge.EVENT_BUS;

        bus.addListener((TickEvent.ClientTickEvent e) -> {
            // Forge fires this event twice per tick, once for each phase. The phase picks
            // START_CLIENT_TICK or END_CLIENT_TICK, so each list runs once per tick.
            var event = e.phase == TickEvent.Phase.START
                ? ClientTickEvents.START_CLIENT_TICK : ClientTickEvents.END_CLIENT_TICK;
            Minecraft client = Minecraft.m_91087_();
            for (ClientTickEvents.ClientTick listener : event.listeners()) {
                listener.onTick(client);
            }
        });

        bus.addListener((ClientPlayerNetworkEvent.LoggingIn e) -> {
            Minecraft client = Minecraft.m_91087_();
            ClientPacketListener connection = e.getPlayer().f_108617_;
            for (ClientPlayConnectionEvents.Join listener : ClientPlayConnectionEvents.JOIN.listeners()) {
                // ClientPlayNetworking::send is passed as the PacketSender, so a join listener can
                // send to the server straight away.
                listener.onPlayReady(connection, ClientPlayNetworking::send, client);
            }
        });

        bus.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            Minecraft client = Minecraft.m_91087_();
            ClientPacketListener connection = client.m_91403_();
            for (ClientPlayConnectionEvents.Disconnect listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) {
                listener.onPlayDisconnect(connection, client);
            }
        });

        bus.addListener((EntityJoinLevelEvent e) -> {
            // The same Forge event also fires for server levels, and ForgeBridge handles those.
            // Only entities joining a client level reach ENTITY_LOAD here.
            if (e.getLevel() instanceof ClientLevel level) {
                for (ClientEntityEvents.Load listener : ClientEntityEvents.ENTITY_LOAD.listeners()) {
                    listener.onLoad(e.getEntity(), level);
                }
            }
        });

        bus.addListener((RenderGuiEvent.Post e) -> {
            for (HudRenderCallback listener : HudRenderCallback.EVENT.listeners()) {
                listener.onHudRender(e.getGuiGraphics(), e.getPartialTick());
            }
        });

        bus.addListener((RenderLevelStageEvent e) -> {
            // This Forge event fires once for every render stage. Keeping only AFTER_WEATHER runs
            // the LAST listeners once per frame.
            if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
            // Builds one context per frame and shares it with every listener.
            WorldRenderContext context = new WorldRenderContext(
                e.getCamera(), e.getPoseStack(), e.getPartialTick());
            for (WorldRenderEvents.Last listener : WorldRenderEvents.LAST.listeners()) {
                listener.onLast(context);
            }
        });

        bus.addListener((ScreenEvent.Init.Post e) -> {
            Minecraft client = Minecraft.m_91087_();
            for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) {
                // Runs after Forge has finished the screen's init. It passes the screen and its
                // f_96543_ and f_96544_ fields as they are.
                listener.afterInit(client, e.getScreen(), e.getScreen().f_96543_, e.getScreen().f_96544_);
            }
        });
    }
}
