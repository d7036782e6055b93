// Stand-in for Minecraft 1.20.1's ClientboundAddEntityPacket (not available here): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Tells the client an entity appeared (there is no remote client to spawn it on: nothing is printed). */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final Entity entity;

    public ClientboundAddEntityPacket(Entity entity) { this.entity = entity; }

    @Override
    public String toString() { return "AddEntity{" + entity + "}"; }
}
