// Stand-in for Minecraft 1.20.1's Packet (not available here): only the members this mod calls.
package net.minecraft.network.protocol;

/** A message between server and client; here packets are plain value objects, not encoded. */
public interface Packet<T> {
}
