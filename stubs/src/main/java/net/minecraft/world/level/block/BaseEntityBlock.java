// Stand-in for Minecraft 1.20.1's BaseEntityBlock (not available here): a block keeping a plain block entity (spawners, furnaces...).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BaseEntityBlock extends Block implements EntityBlock {
    public BaseEntityBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BlockEntity.Plain(pos, state);
    }
}
