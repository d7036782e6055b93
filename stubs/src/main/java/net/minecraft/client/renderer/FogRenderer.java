// Stand-in for Minecraft 1.20.1's FogRenderer (not available here): only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

/** The fog colour, as last set up. */
public class FogRenderer {

    private static float f_109010_;
    private static float f_109011_;
    private static float f_109012_;

    /**
     * setupColor (each frame): a pale blue fog, darkened with the daylight and by darkenWorld; the
     * clear colour is set to it.
     */
    public static void setupColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorld) {
        float light = level.standInDaylight(partialTick) * (1f - darkenWorld);
        f_109010_ = 0.75f * light;
        f_109011_ = 0.85f * light;
        f_109012_ = light;
        RenderSystem.clearColor(f_109010_, f_109011_, f_109012_, 0f);
    }

    /** The fog colour as r, g, b. */
    public static float[] colour() {
        return new float[]{f_109010_, f_109011_, f_109012_};
    }
}
