// Stand-in for Minecraft 1.20.1's ClientGamePacketListener (not available here): only the members this mod calls.
package net.minecraft.network.protocol.game;

/** The client side of the play connection (the type parameter of client-bound packets). */
public interface ClientGamePacketListener {
}
