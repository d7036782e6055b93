// Stand-in for Minecraft 1.20.1's MouseHandler (not available here): only the members this mod calls.
package net.minecraft.client;

/** Mouse movement gathered since the last turn of the player. */
public class MouseHandler {

    /** accumulated x movement */
    private double f_91516_;
    /** accumulated y movement */
    private double f_91517_;

    /** Adds mouse movement (what moving the mouse does). */
    public void move(double dx, double dy) {
        f_91516_ += dx;
        f_91517_ += dy;
    }

    /** turnPlayer: applies the gathered movement to the player's view (0.15 degrees per unit). */
    public void turnPlayer() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && minecraft.f_91074_ != null && (f_91516_ != 0 || f_91517_ != 0)) {
            var player = minecraft.f_91074_;
            player.m_146922_(player.m_146908_() + (float) f_91516_ * 0.15F);
            player.m_146926_(Math.max(-90F, Math.min(90F, player.m_146909_() + (float) f_91517_ * 0.15F)));
        }
        f_91516_ = 0;
        f_91517_ = 0;
    }
}
