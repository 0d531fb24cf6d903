package net.minecraft;

/**
 * Stand-in for Minecraft's MathHelper.
 */
public class class_3532 {

    /** Clamp. */
    public static float method_15363(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }
}
