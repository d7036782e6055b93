// Stand-in for Minecraft 1.20.1's container block entities (chests, barrels; not available here): a block entity with item slots.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity holding {@code size} item slots (a chest or barrel holds 27). */
public class ContainerBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items;

    public ContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.length) items[slot] = stack == null ? ItemStack.f_41583_ : stack;
        m_6596_();
    }

    @Override
    public void m_6596_() {
        super.m_6596_();
    }
}
