// Stand-in for Minecraft 1.20.1's Enemy (not available here): only the members this mod calls.
package net.minecraft.world.entity.monster;

/** Marks a hostile mob. */
public interface Enemy {
}
