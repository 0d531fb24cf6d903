package net.minecraft;

/**
 * Stand-in for Minecraft's ResourceType.
 */
public enum class_3264 {
    /** CLIENT_RESOURCES */
    field_14188
}
