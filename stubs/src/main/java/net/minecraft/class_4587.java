package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Stand-in for Minecraft's MatrixStack: a stack of entries, each with its position matrix.
 */
public class class_4587 {

    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f()));
    }

    /** Push a copy of the top entry. */
    public void method_22903() {
        // Copies only the position matrix; Minecraft's entry also carries a normal matrix.
        stack.push(new class_4665(new Matrix4f(stack.peek().method_23761())));
    }

    /** Pop. */
    public void method_22909() {
        stack.pop();
    }

    /** Multiply the top entry by a rotation. */
    public void method_22907(Quaternionf quaternion) {
        stack.peek().method_23761().rotate(quaternion);
    }

    /** Peek at the top entry. */
    public class_4665 method_23760() {
        return stack.peek();
    }

    /**
     * Stand-in for MatrixStack.Entry.
     */
    public static class class_4665 {

        private final Matrix4f position;

        class_4665(Matrix4f position) {
            this.position = position;
        }

        /** The position matrix. */
        public Matrix4f method_23761() {
            return position;
        }
    }
}
