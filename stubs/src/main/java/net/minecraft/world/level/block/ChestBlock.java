// Stand-in for Minecraft 1.20.1's ChestBlock (not available here): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The block type of chests: a right click opens its 27 slots as a 9x3 chest menu. */
public class ChestBlock extends Block implements EntityBlock {
    public static final DirectionProperty f_51478_ = BlockStateProperties.f_61374_;

    public ChestBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ContainerBlockEntity(pos, state, 27);
    }

    @Override
    public InteractionResult standInUse(BlockState state, Level level, BlockPos pos, Player player) {
        // This stub passes on the client and opens one 27-slot menu, skipping double-chest merging
        // and the blocked-lid check; Minecraft returns success client-side and does both.
        if (level.f_46443_ || !(level.m_7702_(pos) instanceof ContainerBlockEntity chest)) {
            return InteractionResult.PASS;
        }
        player.m_5893_(new SimpleMenuProvider((id, inventory, p) -> new ChestMenu(MenuType.f_39959_, id, inventory, chest, 3),
                Component.m_237113_("Chest")));
        return InteractionResult.SUCCESS;
    }
}
