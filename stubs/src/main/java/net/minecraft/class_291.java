package net.minecraft;

/**
 * Stand-in for Minecraft's VertexBuffer: keeps the built buffer uploaded to it until closed.
 */
public class class_291 implements AutoCloseable {

    private static class_291 bound;

    public class_287.class_7433 uploaded;

    /**
     * Usage is ignored and no GL buffer is made, unlike Minecraft's.
     */
    public class_291(class_8555 usage) {
    }

    /** Bind. */
    public void method_1353() {
        bound = this;
    }

    /** Upload to the bound buffer. */
    public void method_1352(class_287.class_7433 buffer) {
        bound.uploaded = buffer;
    }

    /** Release the uploaded buffer. */
    @Override
    public void close() {
        uploaded = null;
    }

    /** Unbind. */
    public static void method_1354() {
        bound = null;
    }

    /**
     * Stand-in for VertexBuffer.Usage.
     */
    public enum class_8555 {
        /** STATIC */
        field_44794
    }
}
