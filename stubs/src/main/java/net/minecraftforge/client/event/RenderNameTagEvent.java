// Stand-in for Forge 47 (Minecraft 1.20.1)'s RenderNameTagEvent (not available here): only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityEvent;

/**
 * Posted when an entity's name tag may be drawn (physical client only). Result ALLOW draws it,
 * DENY hides it, DEFAULT leaves it to the renderer's own rule.
 */
public class RenderNameTagEvent extends EntityEvent {
    private final Component content;

    public RenderNameTagEvent(Entity entity, Component content) {
        super(entity);
        this.content = content;
    }

    public Component getContent() {
        return content;
    }
}
