// Stand-in for Minecraft 1.20.1's HumanoidArm (not available here): only the members this mod calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;

    public HumanoidArm m_20828_() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
