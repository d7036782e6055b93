// Stand-in for Minecraft 1.20.1's ChestMenu (not available here): only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A chest window: slots 0 to rows*9-1 show the container, the next 36 the player's inventory
 * (27 main slots, then the 9 hotbar slots).
 */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.rows = rows;
        for (int i = 0; i < rows * 9; i++) {
            m_38897_(new Slot(container, i));
        }
        if ((Object) inventory instanceof Container own) {
            for (int i = 9; i < 36; i++) {
                m_38897_(new Slot(own, i));
            }
            for (int i = 0; i < 9; i++) {
                m_38897_(new Slot(own, i));
            }
        }
    }

    public Container m_39261_() {
        return container;
    }

    public int m_39263_() {
        return rows;
    }

    /** Moves a chest stack into the inventory part, or an inventory stack into the chest. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (index < 0 || index >= f_38839_.size()) {
            return ItemStack.f_41583_;
        }
        Slot slot = f_38839_.get(index);
        ItemStack stack = slot.getItem();
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        ItemStack before = stack.m_41777_();
        int chest = rows * 9;
        boolean moved = index < chest
                ? m_38903_(stack, chest, f_38839_.size(), true)
                : m_38903_(stack, 0, chest, false);
        slot.set(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        return moved ? before : ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }
}
