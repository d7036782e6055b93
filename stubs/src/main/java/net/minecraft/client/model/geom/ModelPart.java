// Stand-in for Minecraft 1.20.1's ModelPart (not available here): a baked part, kept by its layer name only.
package net.minecraft.client.model.geom;

public final class ModelPart {

    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) {
        this.layer = layer;
    }
}
