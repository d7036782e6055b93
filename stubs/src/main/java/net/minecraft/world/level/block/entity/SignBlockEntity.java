// Stand-in for Minecraft 1.20.1's SignBlockEntity (not available here): only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A sign: front and back text, and whether it is waxed. */
public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** Sets the front ({@code front}) or back text. */
    public boolean m_276956_(SignText text, boolean front) {
        if (front) frontText = text;
        else backText = text;
        m_6596_();
        return true;
    }

    public SignText m_277142_() {
        return frontText;
    }

    public SignText m_277159_() {
        return backText;
    }

    public boolean m_277031_(boolean waxed) {
        boolean changed = this.waxed != waxed;
        this.waxed = waxed;
        return changed;
    }

    public boolean m_277118_() {
        return waxed;
    }
}
