// Stand-in for Minecraft 1.20.1's ClientboundSetTitlesAnimationPacket (not available here): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Title timing in ticks: fade in, stay, fade out (not printed). */
public class ClientboundSetTitlesAnimationPacket implements Packet<ClientGamePacketListener> {
    private final int fadeIn, stay, fadeOut;

    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    @Override
    public String toString() { return "TitlesAnimation{" + fadeIn + "," + stay + "," + fadeOut + "}"; }
}
