// Stand-in for Minecraft 1.20.1's InventoryMenu (not available here): only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The menu a player has open when no other is: his own inventory (slot i = inventory slot i). */
public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;
    /** The 2x2 crafting grid. */
    private final SimpleContainer craftSlots = new SimpleContainer(4);

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        if ((Object) inventory instanceof Container own) {
            for (int i = 0; i < own.m_6643_(); i++) {
                m_38897_(new Slot(own, i));
            }
        }
    }

    /** The 2x2 crafting grid. */
    public Container m_39730_() {
        return craftSlots;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return player == owner;
    }
}
