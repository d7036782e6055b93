// Stand-in for Forge 47 (Minecraft 1.20.1)'s EntityStruckByLightningEvent (not available here): only the members this mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;

/** Posted when lightning strikes an entity; cancelling spares it. */
public class EntityStruckByLightningEvent extends EntityEvent {
    private final LightningBolt lightning;

    public EntityStruckByLightningEvent(Entity entity, LightningBolt lightning) {
        super(entity);
        this.lightning = lightning;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public LightningBolt getLightning() {
        return lightning;
    }
}
