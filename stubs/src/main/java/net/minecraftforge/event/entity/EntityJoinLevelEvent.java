// Stand-in for Forge 47 (Minecraft 1.20.1)'s EntityJoinLevelEvent (not available here): only the members this mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Posted when an entity is added to a level; cancelling keeps it out. */
public class EntityJoinLevelEvent extends EntityEvent {
    private final Level level;
    private final boolean loadedFromDisk;

    public EntityJoinLevelEvent(Entity entity, Level level, boolean loadedFromDisk) {
        super(entity);
        this.level = level;
        this.loadedFromDisk = loadedFromDisk;
    }

    public EntityJoinLevelEvent(Entity entity, Level level) {
        this(entity, level, false);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public Level getLevel() {
        return level;
    }

    /** True when the entity comes from saved chunk data rather than being newly spawned. */
    public boolean loadedFromDisk() {
        return loadedFromDisk;
    }
}
