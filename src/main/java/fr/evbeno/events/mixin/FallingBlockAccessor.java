/*
 * Gives write access to FallingBlockEntity's cancelDrop field: cast the entity to
 * FallingBlockAccessor and call setCancelDrop.
 */
package fr.evbeno.events.mixin;

import net.minecraft.world.entity.item.FallingBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(FallingBlockEntity.class)
public interface FallingBlockAccessor {

    @Accessor("cancelDrop")
    void setCancelDrop(boolean value);
}
