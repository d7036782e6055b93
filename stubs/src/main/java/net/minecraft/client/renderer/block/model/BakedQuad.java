// Stand-in for Minecraft 1.20.1's BakedQuad (not available here): only the members this mod calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BakedQuad {

    private final int tintIndex;
    private final Direction direction;

    public BakedQuad(int tintIndex, Direction direction) {
        this.tintIndex = tintIndex;
        this.direction = direction;
    }

    /** isTinted */
    public boolean m_111304_() {
        return tintIndex != -1;
    }

    /** getTintIndex */
    public int m_111305_() {
        return tintIndex;
    }
}
