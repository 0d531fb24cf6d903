package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's RotationAxis: rotations about one axis.
 */
public interface class_7833 {

    /** NEGATIVE_X */
    class_7833 field_40713 = degrees -> axis(-1, 0, 0, degrees);
    /** POSITIVE_X */
    class_7833 field_40714 = degrees -> axis(1, 0, 0, degrees);
    /** NEGATIVE_Y */
    class_7833 field_40715 = degrees -> axis(0, -1, 0, degrees);
    /** POSITIVE_Y */
    class_7833 field_40716 = degrees -> axis(0, 1, 0, degrees);

    /**
     * Only degrees here; Minecraft's interface also takes radians.
     */
    Quaternionf rotationDegrees(float degrees);

    private static Quaternionf axis(float x, float y, float z, float degrees) {
        return new Quaternionf().rotateAxis((float) Math.toRadians(degrees), new Vector3f(x, y, z));
    }
}
