// Stand-in for Minecraft 1.20.1's BlockItem (not available here): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** The item of a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block m_40614_() {
        return block;
    }

    /** useOn: places the block against the clicked face when that cell is air; one item is used unless creative. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        if (!level.m_8055_(pos).m_60795_()) return InteractionResult.FAIL;
        level.m_7731_(pos, block.m_49966_(), 3);
        if (context.m_43723_() == null || !context.m_43723_().m_7500_()) context.m_43722_().m_41774_(1);
        return InteractionResult.SUCCESS;
    }
}
