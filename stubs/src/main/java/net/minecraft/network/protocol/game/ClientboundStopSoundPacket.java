// Stand-in for Minecraft 1.20.1's ClientboundStopSoundPacket (not available here): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** Stops a sound (null: every sound) in a category (null: every category) on the client. */
public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    private final ResourceLocation name;
    private final SoundSource source;

    public ClientboundStopSoundPacket(ResourceLocation name, SoundSource source) {
        this.name = name;
        this.source = source;
    }

    public ResourceLocation m_133480_() { return name; }

    public SoundSource m_133483_() { return source; }
}
