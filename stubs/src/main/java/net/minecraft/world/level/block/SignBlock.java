// Stand-in for Minecraft 1.20.1's SignBlock (not available here): a block whose block entity is a sign.
package net.minecraft.world.level.block;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SignBlock extends Block implements EntityBlock {
    public SignBlock(Traits traits, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(traits, properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SignBlockEntity(pos, state);
    }

    /**
     * A waxed sign runs the click commands of its front text as the player who clicked it, without
     * feedback; a sign without any lets the click pass.
     */
    @Override
    public InteractionResult standInUse(BlockState state, Level level, BlockPos pos, Player player) {
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer clicker)
                || !(level.m_7702_(pos) instanceof SignBlockEntity sign) || !sign.m_277118_()) {
            return InteractionResult.PASS;
        }
        boolean ran = false;
        for (int i = 0; i < 4; i++) {
            ClickEvent click = sign.m_277142_().m_276945_(i, false).m_7383_().m_131182_();
            if (click != null && click.m_130622_() == ClickEvent.Action.RUN_COMMAND) {
                server.m_7654_().m_129892_().m_230957_(new CommandSourceStack(server.m_7654_(), server, Vec3.m_82512_(pos),
                        clicker, 2, clicker.m_36316_().getName(), clicker.m_5446_(), true), click.m_130623_());
                ran = true;
            }
        }
        return ran ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }
}
