// Stand-in for Minecraft 1.20.1's SpawnGroupData (not available here): only the members this mod calls.
package net.minecraft.world.entity;

/** Data shared by a group of mobs spawned together. */
public interface SpawnGroupData {
}
