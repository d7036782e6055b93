// Stand-in for Minecraft 1.20.1's VillagerModel (not available here): only the members this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class VillagerModel<T extends Entity> extends EntityModel<T> {

    private final ModelPart root;

    public VillagerModel(ModelPart root) {
        this.root = root;
    }
}
