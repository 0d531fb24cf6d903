package com.mojang.blaze3d.systems;

import net.minecraft.class_2960;

/**
 * Stand-in for Minecraft's RenderSystem: keeps the current shader colour. Nothing is drawn.
 */
public class RenderSystem {

    private static final float[] SHADER_COLOR = {1, 1, 1, 1};

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    public static float[] getShaderColor() {
        // This is a copy; Minecraft returns its own array.
        return SHADER_COLOR.clone();
    }

    /** Textures are not loaded in this stand-in. */
    public static void setShaderTexture(int slot, class_2960 texture) {
    }
}
