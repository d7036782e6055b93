/*
 * Collects entry modifiers per creative tab and runs them when Forge builds that tab's contents.
 * modifyEntriesEvent creates a tab's Event the first time it is asked for. onBuild, which
 * ForgeBridge registers on the mod bus, gives each listener an Entries that adds stacks to the
 * build event.
 */
package fr.evbeno.events.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Fabric API {@code ItemGroupEvents.modifyEntriesEvent}.
 *
 * <p>Listeners are collected per tab and run when Forge fires
 * {@link BuildCreativeModeTabContentsEvent} for that tab.</p>
 */
public final class ItemGroupEvents {

    /** The appender handed to {@link ModifyEntries}. */
    public interface Entries {
        void accept(ItemStack stack);

        /**
         * Turns an item into a stack made by the one-argument ItemStack constructor, which gives a
         * count of one.
         */
        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    @FunctionalInterface
    public interface ModifyEntries {
        void modifyEntries(Entries entries);
    }

    private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyEntries>> TABS = new ConcurrentHashMap<>();

    private ItemGroupEvents() {}

    public static Event<ModifyEntries> modifyEntriesEvent(ResourceKey<CreativeModeTab> tab) {
        // Repeated calls for the same tab return the same Event, so listeners added at different
        // times all run.
        return TABS.computeIfAbsent(tab, key -> new Event<>());
    }

    static void onBuild(BuildCreativeModeTabContentsEvent event) {
        Event<ModifyEntries> listeners = TABS.get(event.getTabKey());
        // A tab that never had listeners requested is left unchanged.
        if (listeners == null) return;

        // Entries has one abstract method, so a method reference to the event's own adding method
        // implements it.
        Entries entries = event::m_246342_;
        for (ModifyEntries listener : listeners.listeners()) {
            listener.modifyEntries(entries);
        }
    }
}
