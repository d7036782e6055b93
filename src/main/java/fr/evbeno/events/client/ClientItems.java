package fr.evbeno.events.client;

import fr.evbeno.events.item.EvbenoItems;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Wires the three morpher items to their own {@link MorpherRenderer}
 * instances via {@link RegisterClientExtensionsEvent}. The renderer
 * names are passed as fixed strings rather than taken from the item id.
 */
@EventBusSubscriber(modid = "recraftevents", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientItems {

    private ClientItems() {}

    @SubscribeEvent
    public static void registerExtensions(RegisterClientExtensionsEvent event) {
        // Each name is a fixed string, so renaming an item's id leaves its renderer name
        // unchanged. The two must be kept in step by hand.
        event.registerItem(drawnAs("ultimate_morpher"), (Item) EvbenoItems.ULTIMATE_MORPHER.get());
        event.registerItem(drawnAs("block_morpher"), (Item) EvbenoItems.BLOCK_MORPHER.get());
        event.registerItem(drawnAs("entity_morpher"), (Item) EvbenoItems.ENTITY_MORPHER.get());
    }

    /**
     * Creates an extension whose custom renderer is a {@link MorpherRenderer}
     * keyed to {@code name}, created lazily on first use and kept per extension instance.
     */
    private static IClientItemExtensions drawnAs(String name) {
        return new IClientItemExtensions() {
            private MorpherRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on first request, not at registration. Each drawnAs call has its own
                // field, so the three items never share one renderer instance.
                if (renderer == null) renderer = new MorpherRenderer(name);
                return renderer;
            }
        };
    }
}
