package net.minecraft;

/**
 * Stand-in for Minecraft's VertexFormat, with its DrawMode.
 */
public class class_293 {

    public enum class_5596 {
        /** QUADS */
        field_27382
    }
}
