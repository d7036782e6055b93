// Stand-in for Minecraft 1.20.1's KeyboardInput (not available here): only the members this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** Movement from the keys held: no keyboard here, so keys are set as held by the host. */
public class KeyboardInput extends Input {

    private final Options options;
    /** Keys held: forward, back, left, right, jump, sneak. */
    public boolean forwardKey, backKey, leftKey, rightKey, jumpKey, sneakKey;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void tick(boolean sneaking, float sneakSpeed) {
        f_108568_ = forwardKey;
        f_108569_ = backKey;
        f_108570_ = leftKey;
        f_108571_ = rightKey;
        f_108572_ = jumpKey;
        f_108573_ = sneakKey;
        f_108567_ = f_108568_ == f_108569_ ? 0F : (f_108568_ ? 1F : -1F);
        f_108566_ = f_108570_ == f_108571_ ? 0F : (f_108570_ ? 1F : -1F);
        if (sneaking) {
            f_108566_ *= sneakSpeed;
            f_108567_ *= sneakSpeed;
        }
    }
}
