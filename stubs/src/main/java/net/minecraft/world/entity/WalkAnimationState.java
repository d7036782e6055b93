// Stand-in for Minecraft 1.20.1's WalkAnimationState (not available here): only the members this mod calls.
package net.minecraft.world.entity;

/** Limb swing state of a living entity: speed, previous speed and position. */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void m_267771_(float speed) {
        this.speed = speed;
    }

    public float m_267731_() {
        return speed;
    }

    public float m_267711_(float partialTick) {
        return speedOld + (speed - speedOld) * partialTick;
    }

    public float m_267756_() {
        return position;
    }

    public float m_267590_(float partialTick) {
        return position - speed * (1.0f - partialTick);
    }

    public void m_267566_(float movement, float factor) {
        speedOld = speed;
        speed += (Math.min(movement, 1.0f) - speed) * factor;
        position += speed;
    }
}
