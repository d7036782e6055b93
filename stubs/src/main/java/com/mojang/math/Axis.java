// Stand-in for Minecraft 1.20.1's Axis (not available here): only the members this mod calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis giving real joml rotations. */
@FunctionalInterface
public interface Axis {

    /** positive Y */
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);
    /** positive Z */
    Axis f_252403_ = radians -> new Quaternionf().rotationZ(radians);

    /** rotation, in radians */
    Quaternionf rotation(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
