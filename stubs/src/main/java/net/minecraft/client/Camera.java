// Stand-in for Minecraft 1.20.1's Camera (not available here): only the members this mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The view: position, yaw and pitch (yaw 0 looks to +z, positive pitch looks down), with the
 * forward, up and left vectors that follow from them.
 */
public class Camera {

    private Vec3 position = Vec3.f_82478_;
    private float yaw;
    private float pitch;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(1, 0, 0);
    /** detached (third person or a cinematic view) */
    private boolean f_90560_;
    private Entity entity;

    /**
     * setup: placed at the entity's eyes, looking where it looks. The launcher calls this once
     * per frame.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        this.f_90560_ = detached;
        if (entity != null) {
            m_90572_(entity.m_5675_(partialTick), entity.m_5686_(partialTick));
            m_90581_(entity.m_20299_(partialTick));
        }
    }

    /** setRotation */
    protected void m_90572_(float yaw, float pitch) {
        this.pitch = pitch;
        this.yaw = yaw;
        rotation.rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0f);
        up.set(0, 1, 0).rotate(rotation);
        left.set(1, 0, 0).rotate(rotation);
    }

    /** setPosition */
    protected void m_90581_(Vec3 position) {
        this.position = position;
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** getXRot (pitch) */
    public float m_90589_() {
        return pitch;
    }

    /** getYRot (yaw) */
    public float m_90590_() {
        return yaw;
    }

    /** rotation */
    public Quaternionf rotation() {
        return rotation;
    }

    /** getUpVector */
    public Vector3f m_253028_() {
        return up;
    }

    /** getLeftVector */
    public Vector3f m_252775_() {
        return left;
    }

    /** isDetached */
    public boolean isDetached() {
        return f_90560_;
    }

    /** getFluidInCamera: no fluids are simulated, so always none. */
    public FogType m_167685_() {
        return FogType.NONE;
    }
}
