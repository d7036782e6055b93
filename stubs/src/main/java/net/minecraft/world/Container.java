// Stand-in for Minecraft 1.20.1's Container (not available here): only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots. */
public interface Container {
    /** Number of slots. */
    int m_6643_();

    /** True when every slot is empty. */
    default boolean m_7983_() {
        for (int i = 0; i < m_6643_(); i++) {
            if (!m_8020_(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    /** The stack in a slot (the empty stack for an empty or out-of-range slot). */
    ItemStack m_8020_(int slot);

    /** Takes up to {@code count} items out of a slot and returns them. */
    default ItemStack m_7407_(int slot, int count) {
        ItemStack in = m_8020_(slot);
        if (in.m_41619_() || count <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = in.m_41620_(count);
        if (in.m_41619_()) {
            m_6836_(slot, ItemStack.f_41583_);
        }
        m_6596_();
        return taken;
    }

    /** Empties a slot and returns what it held. */
    default ItemStack m_8016_(int slot) {
        ItemStack in = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return in;
    }

    void m_6836_(int slot, ItemStack stack);

    /** Marks the contents as changed (nothing listens here). */
    default void m_6596_() {
    }

    default boolean m_6542_(Player player) {
        return true;
    }

    /** Empties every slot. */
    default void m_6211_() {
        for (int i = 0; i < m_6643_(); i++) {
            m_6836_(i, ItemStack.f_41583_);
        }
    }
}
