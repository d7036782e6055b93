// Stand-in for Minecraft 1.20.1's Inventory (not available here): only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 41 slots: 0-35 main (0-8 the hotbar), 36-39 armor (feet to head), 40 the off hand.
 */
public class Inventory implements Container {
    public static final int MAIN = 36;
    public static final int ARMOR_START = 36;
    public static final int OFFHAND = 40;

    private final List<ItemStack> slots = new ArrayList<>();
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
        for (int i = 0; i < 41; i++) {
            slots.add(ItemStack.f_41583_);
        }
    }

    @Override
    public int m_6643_() {
        return slots.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < slots.size() ? slots.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < slots.size()) {
            slots.set(slot, stack == null ? ItemStack.f_41583_ : stack);
        }
    }

    @Override
    public boolean m_6542_(Player player) {
        return player == f_35978_;
    }

    /** The stack in the selected hotbar slot. */
    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < 9 ? slots.get(f_35977_) : ItemStack.f_41583_;
    }

    /** Container slot of an equipment slot. */
    public static int standInSlot(EquipmentSlot slot, int selected) {
        switch (slot) {
            case MAINHAND: return selected;
            case OFFHAND: return OFFHAND;
            default: return ARMOR_START + slot.m_20749_();
        }
    }

    /** The first empty main slot, or -1. */
    public int m_36062_() {
        for (int i = 0; i < MAIN; i++) {
            if (slots.get(i).m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds as much of the stack as fits (first onto equal stacks, then into empty slots). The
     * stack keeps what did not fit; true when all of it went in.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        List<Integer> order = new ArrayList<>();
        order.add(f_35977_);
        order.add(OFFHAND);
        for (int i = 0; i < MAIN; i++) {
            order.add(i);
        }
        for (int i : order) {
            ItemStack in = slots.get(i);
            if (!in.m_41619_() && ItemStack.m_150942_(in, stack) && in.m_41613_() < in.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), in.m_41741_() - in.m_41613_());
                in.m_41769_(moved);
                stack.m_41774_(moved);
                if (stack.m_41619_()) {
                    return true;
                }
            }
        }
        while (!stack.m_41619_()) {
            int free = m_36062_();
            if (free < 0) {
                return false;
            }
            int moved = Math.min(stack.m_41613_(), Math.max(1, stack.m_41741_()));
            slots.set(free, stack.m_41620_(moved));
        }
        return true;
    }

    /** Adds the stack, dropping what does not fit at the player's feet. */
    public void m_150079_(ItemStack stack) {
        if (!m_36054_(stack) && !stack.m_41619_()) {
            f_35978_.m_36176_(stack, false);
        }
    }

    /** Number of items of this kind in every slot. */
    public int m_18947_(Item item) {
        int count = 0;
        for (ItemStack stack : slots) {
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Removes up to {@code max} items that match (0 = only count, -1 = no limit), from these
     * slots and from {@code extra} (the crafting grid); returns how many matched or were removed.
     */
    public int m_36022_(java.util.function.Predicate<ItemStack> filter, int max, Container extra) {
        int done = 0;
        boolean countOnly = max == 0;
        List<Container> containers = new ArrayList<>();
        containers.add(this);
        if (extra != null) {
            containers.add(extra);
        }
        for (Container c : containers) {
            for (int i = 0; i < c.m_6643_(); i++) {
                ItemStack stack = c.m_8020_(i);
                if (stack.m_41619_() || !filter.test(stack)) {
                    continue;
                }
                if (countOnly) {
                    done += stack.m_41613_();
                    continue;
                }
                int take = max < 0 ? stack.m_41613_() : Math.min(stack.m_41613_(), max - done);
                if (take <= 0) {
                    return done;
                }
                stack.m_41774_(take);
                done += take;
                if (stack.m_41619_()) {
                    c.m_6836_(i, ItemStack.f_41583_);
                }
            }
        }
        return done;
    }

    public boolean m_36063_(ItemStack stack) {
        for (ItemStack in : slots) {
            if (!in.m_41619_() && ItemStack.m_150942_(in, stack)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7983_() {
        for (ItemStack stack : slots) {
            if (!stack.m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < slots.size(); i++) {
            slots.set(i, ItemStack.f_41583_);
        }
    }

    /** Drops every stack at the player's feet. */
    public void m_36071_() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i);
            if (!stack.m_41619_()) {
                f_35978_.drop(stack, true, false);
                slots.set(i, ItemStack.f_41583_);
            }
        }
    }

    /** Each non-empty stack with its "Slot" byte (main 0-35, armor 100-103, off hand 150). */
    public ListTag m_36026_(ListTag list) {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i);
            if (!stack.m_41619_()) {
                int slot = i < MAIN ? i : i < OFFHAND ? 100 + (i - ARMOR_START) : 150;
                CompoundTag tag = new CompoundTag();
                tag.m_128344_("Slot", (byte) slot);
                stack.m_41739_(tag);
                list.add(tag);
            }
        }
        return list;
    }

    /** Reads what m_36026_ wrote. */
    public void m_36035_(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            int slot = tag.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) {
                continue;
            }
            if (slot < MAIN) {
                slots.set(slot, stack);
            } else if (slot >= 100 && slot < 104) {
                slots.set(ARMOR_START + slot - 100, stack);
            } else if (slot == 150) {
                slots.set(OFFHAND, stack);
            }
        }
    }
}
