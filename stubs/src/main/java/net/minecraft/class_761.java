package net.minecraft;

import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;

/**
 * Stand-in for Minecraft's WorldRenderer: its star buffer and a sky pass with the calls, in the
 * order, that the mod's mixin names (a plain stand-in: nothing is drawn, what each part would
 * draw is kept for the game to report).
 */
public class class_761 {

    private static final class_2960 SUN = new class_2960("minecraft", "textures/environment/sun.png");
    private static final class_2960 MOON_PHASES = new class_2960("minecraft", "textures/environment/moon_phases.png");

    /** The star buffer. */
    private class_291 field_4113;
    /** The world. */
    private class_638 field_4085;

    /** What the last sky pass drew: the vertices of the sun and moon quads and of the glow. */
    public List<float[]> sun;
    public List<float[]> moon;
    /** The sunrise glow, null when not drawn. */
    public List<float[]> glow;
    public int moonPhase;
    /** The shader colours when the sun, moon and stars were drawn. */
    public float[] sunColor;
    public float[] moonColor;
    public float[] starColor;
    /** The star buffer drawn, with its matrix and program. */
    public class_287.class_7433 stars;
    public Matrix4f starMatrix;
    public class_5944 starProgram;

    /**
     * Minecraft's constructor takes the client and gets the world later; here it is fixed when
     * built.
     */
    public class_761(class_638 world) {
        this.field_4085 = world;
        this.field_4113 = new class_291(class_291.class_8555.field_44794);
        class_287.class_7433 built = method_3255(class_289.method_1348().method_1349());
        this.field_4113.method_1353();
        this.field_4113.method_1352(built);
        class_291.method_1354();
    }

    /**
     * renderStars: builds the star buffer (empty here; the game's own star field is not part of
     * this stand-in).
     */
    private class_287.class_7433 method_3255(class_287 buffer) {
        buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
        return buffer.method_1326();
    }

    /**
     * renderSky.
     */
    public void method_3257(class_4587 matrices, Matrix4f projectionMatrix, float tickDelta, class_4184 camera, boolean thickFog, Runnable fogCallback) {
        fogCallback.run();
        class_287 buffer = class_289.method_1348().method_1349();
        // The sky dome, with a fixed colour, drawn with the top entry.
        RenderSystem.setShaderColor(0.5f, 0.7f, 1.0f, 1.0f);
        matrices.method_23760();
        // The sunrise glow, while the sun is near the horizon.
        float glowAngle = field_4085.method_30274(tickDelta);
        this.glow = null;
        if (Math.abs(Math.cos(glowAngle * Math.PI * 2.0)) <= 0.4) {
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            matrices.method_22903();
            matrices.method_22907(class_7833.field_40714.rotationDegrees(90.0f));
            Matrix4f glowMatrix = matrices.method_23760().method_23761();
            buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
            buffer.method_22918(glowMatrix, 0.0f, 100.0f, 0.0f).method_22915(1.0f, 0.6f, 0.3f, 1.0f).method_1344();
            for (int i = 0; i <= 16; i++) {
                double a = i * Math.PI * 2.0 / 16.0;
                buffer.method_22918(glowMatrix, (float) Math.sin(a) * 120.0f, (float) Math.cos(a) * 120.0f, (float) -Math.cos(a) * 40.0f)
                        .method_22915(1.0f, 0.6f, 0.3f, 0.0f).method_1344();
            }
            this.glow = buffer.method_1326().vertices;
            matrices.method_22909();
        }
        matrices.method_22903();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f - field_4085.method_8430(tickDelta));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-90.0f));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(field_4085.method_30274(tickDelta) * 360.0f));
        Matrix4f matrix = matrices.method_23760().method_23761();
        // The sun.
        RenderSystem.setShaderTexture(0, SUN);
        this.sunColor = RenderSystem.getShaderColor();
        buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
        buffer.method_22918(matrix, -30.0f, 100.0f, -30.0f).method_1344();
        buffer.method_22918(matrix, 30.0f, 100.0f, -30.0f).method_1344();
        buffer.method_22918(matrix, 30.0f, 100.0f, 30.0f).method_1344();
        buffer.method_22918(matrix, -30.0f, 100.0f, 30.0f).method_1344();
        this.sun = buffer.method_1326().vertices;
        // The moon.
        RenderSystem.setShaderTexture(0, MOON_PHASES);
        this.moonColor = RenderSystem.getShaderColor();
        this.moonPhase = field_4085.method_30273();
        buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
        buffer.method_22918(matrix, -20.0f, -100.0f, 20.0f).method_1344();
        buffer.method_22918(matrix, 20.0f, -100.0f, 20.0f).method_1344();
        buffer.method_22918(matrix, 20.0f, -100.0f, -20.0f).method_1344();
        buffer.method_22918(matrix, -20.0f, -100.0f, -20.0f).method_1344();
        this.moon = buffer.method_1326().vertices;
        // The stars, faded by the rain.
        float starBrightness = 1.0f - field_4085.method_8430(tickDelta);
        RenderSystem.setShaderColor(starBrightness, starBrightness, starBrightness, starBrightness);
        this.starColor = RenderSystem.getShaderColor();
        this.starMatrix = matrices.method_23760().method_23761();
        this.starProgram = class_757.method_34539();
        this.stars = this.field_4113.uploaded;
        matrices.method_22909();
    }
}
