// Stand-in for Forge 47 (Minecraft 1.20.1)'s EntityTravelToDimensionEvent (not available here): only the members this mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Posted before an entity changes dimension; cancelling keeps it where it is. */
public class EntityTravelToDimensionEvent extends EntityEvent {
    private final ResourceKey<Level> dimension;

    public EntityTravelToDimensionEvent(Entity entity, ResourceKey<Level> dimension) {
        super(entity);
        this.dimension = dimension;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    /** The destination. */
    public ResourceKey<Level> getDimension() {
        return dimension;
    }
}
