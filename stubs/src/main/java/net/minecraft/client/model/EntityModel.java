// Stand-in for Minecraft 1.20.1's EntityModel (not available here): only the members this mod calls.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** A model; drawing is a no-op. */
public abstract class EntityModel<T extends Entity> {
}
