// Stand-in for Minecraft 1.20.1's AbstractContainerMenu (not available here): only the members this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * An open menu: numbered slots over containers, plus the stack held on the cursor. A click on a
 * slot (the launcher's {@code !click <slot>}) calls {@link #m_150399_}.
 */
public abstract class AbstractContainerMenu {
    /** Id of this menu for its player. */
    public final int f_38840_;
    /** The slots, by slot number. */
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final MenuType<?> type;
    private ItemStack carried = ItemStack.f_41583_;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> type, int containerId) {
        this.type = type;
        this.f_38840_ = containerId;
    }

    /** The menu's type (null for the player's own inventory menu). */
    public MenuType<?> m_6772_() {
        return type;
    }

    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    /** Shift click on a slot: what moved, or the empty stack when nothing did. */
    public abstract ItemStack m_7648_(Player player, int index);

    /** Whether the menu may stay open for that player. */
    public abstract boolean m_6875_(Player player);

    /**
     * A click on slot {@code slotId} ({@code -999} outside the window). A plain click swaps the
     * cursor stack with the slot (or merges into it); a shift click moves the slot's stack.
     */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) {
            if (slotId == -999 && type == ClickType.PICKUP && !carried.m_41619_()) {
                player.m_36176_(carried, true);
                carried = ItemStack.f_41583_;
            }
            return;
        }
        Slot slot = f_38839_.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            m_7648_(player, slotId);
        } else if (type == ClickType.PICKUP) {
            ItemStack in = slot.getItem();
            if (carried.m_41619_()) {
                carried = in;
                slot.set(ItemStack.f_41583_);
            } else if (!in.m_41619_() && ItemStack.m_150942_(in, carried)) {
                int room = Math.max(0, in.m_41741_() - in.m_41613_());
                int moved = Math.min(room, carried.m_41613_());
                in.m_41769_(moved);
                carried.m_41774_(moved);
                if (carried.m_41619_()) {
                    carried = ItemStack.f_41583_;
                }
                slot.set(in);
            } else {
                slot.set(carried);
                carried = in;
            }
        } else if (type == ClickType.THROW && !slot.getItem().m_41619_()) {
            player.m_36176_(slot.container.m_7407_(slot.index, button == 0 ? 1 : slot.getItem().m_41613_()), true);
        }
        stateId++;
    }

    /** Would send the whole menu to the client again; there is no remote screen here, so it only counts. */
    public void m_150429_() {
        stateId++;
    }

    /** Would send the changed slots to the client; nothing to send here. */
    public void m_38946_() {
    }

    /** The stack held on the cursor. */
    public ItemStack m_142621_() {
        return carried;
    }

    public void m_142503_(ItemStack stack) {
        carried = stack == null ? ItemStack.f_41583_ : stack;
    }

    /** The menu is closed: the cursor stack goes back to the player (dropped when it does not fit). */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            if (!player.m_150109_().m_36054_(carried)) {
                player.m_36176_(carried, false);
            }
            carried = ItemStack.f_41583_;
        }
    }

    /** Moves {@code stack} into slots [from, to) (first onto like stacks, then into empty slots); true if any moved. */
    protected boolean m_38903_(ItemStack stack, int from, int to, boolean backwards) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int k = 0; k < to - from && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(backwards ? to - 1 - k : from + k);
                ItemStack in = slot.getItem();
                if (pass == 0 && !in.m_41619_() && ItemStack.m_150942_(in, stack)) {
                    int n = Math.min(stack.m_41613_(), in.m_41741_() - in.m_41613_());
                    if (n > 0) {
                        in.m_41769_(n);
                        stack.m_41774_(n);
                        slot.set(in);
                        moved = true;
                    }
                } else if (pass == 1 && in.m_41619_()) {
                    int n = Math.min(stack.m_41613_(), stack.m_41741_());
                    slot.set(stack.m_41620_(n));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
