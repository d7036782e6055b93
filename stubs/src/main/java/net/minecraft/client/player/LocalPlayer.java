// Stand-in for Minecraft 1.20.1's LocalPlayer (not available here): only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

/**
 * The client's own player. It follows the server's player of the same profile (what the server
 * would send): position, rotation, pose flags, tick count and held items are copied on each client tick.
 */
public class LocalPlayer extends AbstractClientPlayer {

    /** connection */
    public final ClientPacketListener f_108617_;
    /** input */
    public Input f_108618_;
    private final Minecraft minecraft;
    private Player serverPlayer;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.minecraft = minecraft;
        this.f_108617_ = connection;
        this.f_108618_ = new KeyboardInput(minecraft.f_91066_);
    }

    /** The server's player this one follows (null: none). */
    public void follow(Player serverPlayer) {
        this.serverPlayer = serverPlayer;
        syncFromServer();
    }

    public Player serverPlayer() {
        return serverPlayer;
    }

    /** Copies the server player's state onto this one. */
    public void syncFromServer() {
        Player p = serverPlayer;
        if (p == null) return;
        f_19854_ = p.f_19854_;
        f_19855_ = p.f_19855_;
        f_19856_ = p.f_19856_;
        f_19790_ = p.f_19790_;
        f_19791_ = p.f_19791_;
        f_19792_ = p.f_19792_;
        m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
        f_19859_ = p.f_19859_;
        f_19860_ = p.f_19860_;
        m_146922_(p.m_146908_());
        m_146926_(p.m_146909_());
        m_20256_(p.m_20184_());
        m_6853_(p.m_20096_());
        m_20260_(p.m_6144_());
        m_6858_(p.m_20142_());
        m_20124_(p.m_20089_());
        m_6842_(p.m_20145_());
        f_19797_ = p.f_19797_;
        for (InteractionHand hand : InteractionHand.values()) m_21008_(hand, p.m_21120_(hand));
    }

    /** isSpectator: as the server's player. */
    @Override
    public boolean m_5833_() {
        return serverPlayer != null ? serverPlayer.m_5833_() : super.m_5833_();
    }

    /** isCreative: as the server's player. */
    @Override
    public boolean m_7500_() {
        return serverPlayer != null ? serverPlayer.m_7500_() : super.m_7500_();
    }
}
