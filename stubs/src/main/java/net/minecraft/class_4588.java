package net.minecraft;

/**
 * Stand-in for Minecraft's VertexConsumer: takes the colour of the vertex just added.
 */
public interface class_4588 {

    class_4588 method_22915(float red, float green, float blue, float alpha);

    /** Ends the vertex. */
    void method_1344();
}
