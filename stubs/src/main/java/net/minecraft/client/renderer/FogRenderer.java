// Stand-in for Minecraft 1.20.1's FogRenderer (not available here): only the members this mod calls.
package net.minecraft.client.renderer;

/** The fog colour, as last set up. */
public class FogRenderer {

    private static float f_109010_;
    private static float f_109011_;
    private static float f_109012_;

    /** The fog colour as r, g, b. */
    public static float[] colour() {
        return new float[]{f_109010_, f_109011_, f_109012_};
    }
}
