// Stand-in for Forge 47 (Minecraft 1.20.1)'s FMLEnvironment (not available here): only the members this mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The physical side; the launcher sets it (CLIENT with --client) before constructing the mod. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
