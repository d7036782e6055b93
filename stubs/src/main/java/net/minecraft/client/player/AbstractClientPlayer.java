// Stand-in for Minecraft 1.20.1's AbstractClientPlayer (not available here): only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

/** A player as the client sees it. */
public abstract class AbstractClientPlayer extends Player {

    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private boolean scoping;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** getMainArm (the main hand option) */
    public HumanoidArm m_5737_() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm arm) {
        this.mainArm = arm;
    }

    /** isScoping: looking through a spyglass. */
    public boolean m_150108_() {
        return scoping;
    }

    public void setScoping(boolean scoping) {
        this.scoping = scoping;
    }
}
