// Stand-in for Forge 47 (Minecraft 1.20.1)'s EntityEvent (not available here): base of the entity events this mod listens to.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.eventbus.api.Event;

/** An event about one entity. */
public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * Posted when an entity's dimensions are refreshed: listeners may replace the size and eye
     * height, which start as the entity's computed ones.
     */
    public static class Size extends EntityEvent {
        private final Pose pose;
        private final EntityDimensions oldSize;
        private final float oldEyeHeight;
        private EntityDimensions newSize;
        private float newEyeHeight;

        public Size(Entity entity, Pose pose, EntityDimensions size, float eyeHeight) {
            super(entity);
            this.pose = pose;
            this.oldSize = size;
            this.oldEyeHeight = eyeHeight;
            this.newSize = size;
            this.newEyeHeight = eyeHeight;
        }

        public Pose getPose() {
            return pose;
        }

        public EntityDimensions getOldSize() {
            return oldSize;
        }

        public float getOldEyeHeight() {
            return oldEyeHeight;
        }

        public EntityDimensions getNewSize() {
            return newSize;
        }

        public void setNewSize(EntityDimensions size) {
            newSize = size;
        }

        public float getNewEyeHeight() {
            return newEyeHeight;
        }

        public void setNewEyeHeight(float eyeHeight) {
            newEyeHeight = eyeHeight;
        }
    }
}
