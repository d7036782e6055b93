// Stand-in for Minecraft 1.20.1's ClientboundSoundEntityPacket (not available here): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/** Plays a sound that follows an entity, for the client (only the sound is kept: it is what gets printed). */
public class ClientboundSoundEntityPacket implements Packet<ClientGamePacketListener> {
    private final Holder<SoundEvent> sound;

    public ClientboundSoundEntityPacket(Holder<SoundEvent> sound, SoundSource source, Entity entity,
                                        float volume, float pitch, long seed) {
        this.sound = sound;
    }

    public Holder<SoundEvent> m_263228_() { return sound; }
}
