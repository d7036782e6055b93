// Stand-in for Minecraft 1.20.1's MenuConstructor (not available here): only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** Builds a menu for a player, given the id the menu gets. */
@FunctionalInterface
public interface MenuConstructor {
    AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player);
}
