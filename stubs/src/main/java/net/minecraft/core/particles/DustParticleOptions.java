// Stand-in for Minecraft 1.20.1's DustParticleOptions (not available here): only the members this mod calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** A coloured dust particle: colour (r, g, b in 0..1) and size. */
public class DustParticleOptions implements ParticleOptions {
    /** Stand-in: the dust particle type. */
    static final ParticleType<DustParticleOptions> TYPE = new ParticleType<>(false);

    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = scale;
    }

    @Override
    public ParticleType<DustParticleOptions> m_6012_() {
        return TYPE;
    }

    /** Stand-in accessor: the colour. */
    public Vector3f color() {
        return new Vector3f(color);
    }

    /** Stand-in accessor: the size. */
    public float scale() {
        return scale;
    }
}
