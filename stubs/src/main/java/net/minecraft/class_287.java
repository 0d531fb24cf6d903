package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's BufferBuilder: keeps the vertices, each {x, y, z, red, green, blue,
 * alpha}, until the buffer is ended. Nothing is sent to a GPU.
 */
public class class_287 implements class_4588 {

    private List<float[]> vertices = new ArrayList<>();

    /** Begin, with the draw mode and vertex format (not kept). */
    public void method_1328(class_293.class_5596 drawMode, class_293 format) {
        vertices = new ArrayList<>();
    }

    /** A vertex transformed by the matrix. */
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
        return method_22912(v.x, v.y, v.z);
    }

    public class_4588 method_22912(double x, double y, double z) {
        vertices.add(new float[] {(float) x, (float) y, (float) z, 1, 1, 1, 1});
        return this;
    }

    @Override
    public class_4588 method_22915(float red, float green, float blue, float alpha) {
        float[] vertex = vertices.get(vertices.size() - 1);
        vertex[3] = red;
        vertex[4] = green;
        vertex[5] = blue;
        vertex[6] = alpha;
        return this;
    }

    @Override
    public void method_1344() {
    }

    /** End: the vertices since the begin, as a built buffer. */
    public class_7433 method_1326() {
        // This works without a begin; Minecraft's throws IllegalStateException when not building.
        class_7433 built = new class_7433(vertices);
        vertices = new ArrayList<>();
        return built;
    }

    /**
     * Stand-in for BufferBuilder.BuiltBuffer.
     */
    public static class class_7433 {

        public final List<float[]> vertices;

        class_7433(List<float[]> vertices) {
            this.vertices = vertices;
        }
    }
}
