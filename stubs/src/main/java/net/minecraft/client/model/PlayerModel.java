// Stand-in for Minecraft 1.20.1's PlayerModel (not available here): only the members this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {

    private final ModelPart root;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        this.root = root;
        this.slim = slim;
    }
}
