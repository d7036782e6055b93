// Stand-in for Minecraft 1.20.1's GlStateManager (not available here): only the members this mod calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {

    public enum SourceFactor {
        ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA
    }

    public enum DestFactor {
        ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA
    }
}
