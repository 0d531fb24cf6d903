package net.minecraft;

/**
 * Stand-in for Minecraft's MinecraftClient: the one client, with its world and player.
 */
public class class_310 {

    private static final class_310 INSTANCE = new class_310();

    /** The world, null before one is joined. */
    public class_638 field_1687;
    /** The player, null without one. */
    public class_746 field_1724;

    public static class_310 method_1551() {
        return INSTANCE;
    }
}
