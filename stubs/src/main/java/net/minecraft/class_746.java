package net.minecraft;

/**
 * Stand-in for Minecraft's ClientPlayerEntity: its Z position and whether it looks through a
 * spyglass, as set by the game.
 */
public class class_746 {

    public double z;
    public boolean spyglass;

    public double method_23321() {
        return z;
    }

    public boolean method_31550() {
        return spyglass;
    }
}
