// Stand-in for Minecraft 1.20.1's CreativeModeTab (not available here): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

/** A creative inventory tab. Its contents are built by the {@link Output} handed to the build event. */
public class CreativeModeTab {

    /** Receives the stacks a tab shows, in order. */
    public interface Output {
        void m_246342_(ItemStack stack);

        default void m_246326_(ItemLike item) {
            m_246342_(new ItemStack(item));
        }
    }
}
