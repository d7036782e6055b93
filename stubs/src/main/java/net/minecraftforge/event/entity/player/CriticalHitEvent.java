// Stand-in for Forge 47 (Minecraft 1.20.1)'s CriticalHitEvent (not available here): only the members this mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Posted when a player's hit is checked for a critical. Result ALLOW makes it a critical, DENY
 * prevents one, DEFAULT keeps the vanilla outcome ({@link #isVanillaCritical()}).
 */
public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    private final boolean vanillaCritical;

    public CriticalHitEvent(Player player, Entity target, boolean vanillaCritical) {
        super(player);
        this.target = target;
        this.vanillaCritical = vanillaCritical;
    }

    public Entity getTarget() {
        return target;
    }

    public boolean isVanillaCritical() {
        return vanillaCritical;
    }
}
