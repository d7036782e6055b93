// Stand-in for Minecraft 1.20.1's ModelLayers (not available here): only the members this mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {

    /** The villager model layer. */
    public static final ModelLayerLocation f_171212_ =
            new ModelLayerLocation(new ResourceLocation("minecraft", "villager"), "main");
}
