// Stand-in for Forge 47 (Minecraft 1.20.1)'s BuildCreativeModeTabContentsEvent (not available here): only the members this mod calls.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event, posted once per creative tab: listeners add the stacks the tab shows. */
public class BuildCreativeModeTabContentsEvent extends net.minecraftforge.eventbus.api.Event implements CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /** Adds a stack to the tab. */
    public void m_246342_(ItemStack stack) {
        entries.add(stack);
    }

    /** The stacks added, in order. */
    public List<ItemStack> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
