package net.minecraft;

/**
 * Stand-in for Minecraft's GameRenderer: its shader programs.
 */
public class class_757 {

    /**
     * Fixed objects here; no shader is loaded.
     */
    private static final class_5944 POSITION_COLOR = new class_5944("position_color");
    private static final class_5944 POSITION = new class_5944("position");

    public static class_5944 method_34540() {
        return POSITION_COLOR;
    }

    public static class_5944 method_34539() {
        return POSITION;
    }
}
