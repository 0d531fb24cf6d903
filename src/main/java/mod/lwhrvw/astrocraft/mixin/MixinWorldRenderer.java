/*
 * Mixin into class_761 that reshapes how renderSky draws the sky. It redirects the calls renderSky
 * makes for the sun and moon vertices, for the matrix entries used by the sun and the stars, for
 * the moon phase, for the twilight rotation and for the sky angle, and it tints the sun and moon
 * just before their textures are set. Each vertex and matrix-entry redirect checks
 * CONFIG.angledSky and makes the unmodified call when it is off. Positions come from static
 * Astrocraft getters such as declinations, latitude, phase angle and tropical angle, so the sky
 * follows whatever they return on each frame. renderNightSky rebuilds the star buffer when
 * renderStars runs, and also at the head of renderSky whenever Astrocraft.shouldReloadStars() is
 * true. It merges planets from convertPlanet with custom and catalogue stars from STARS_LIST into
 * one list of six-value entries.
 */
package mod.lwhrvw.astrocraft.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Random;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.config.AstrocraftConfig;
import mod.lwhrvw.astrocraft.config.AstrocraftList;

import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_291;
import net.minecraft.class_293;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5944;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 1 is passed to the Mixin annotation, which sets this mixin's order relative to other
 * mixins on the same class.
 */
@Mixin(value=class_761.class,
    priority=1)
public class MixinWorldRenderer {
    // Custom configuration display file and star list
    @Unique private static final AstrocraftConfig CONFIG = Astrocraft.CONFIG;
    @Unique private static final AstrocraftList STARS_LIST = Astrocraft.STARS_LIST;
    // Access to the star vertex buffer for regeneration; and world to access astronomical times
    @Shadow private class_291 field_4113;
    /**
     * Read by adjust, modifyMoonPhase and the tint injectors. It must be set before renderSky
     * runs, because those reads have no null check.
     */
    @Shadow private class_638 field_4085;
    // Scale the star alpha by the configured base brightness
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
        at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderColor(FFFF)V", ordinal = 3))
    private void modifyStarColor(float r, float g, float b, float a) {
        // Only alpha is changed, and r, g and b pass through. For example, a starBrightnessBase of
        // 0.5 halves whatever alpha renderSky computed for the fourth setShaderColor call.
        RenderSystem.setShaderColor(r, g, b, a * CONFIG.starBrightnessBase);
    }
    // Rotate a sun vertex by the solar declination
    private class_243 rotateSun(float x, float y, float z) {
        // Apply rotation matrix around the Z axis
        double decRad = -Math.toRadians(Astrocraft.getSolarDeclination());
        // Standard 2D rotation in the x-y plane, with z left as is. Example: a declination of
        // 23.45 gives decRad -0.409, and vertex (0, 100, z) becomes (39.8, 91.7, z).
        double rx = x * Math.cos(decRad) - y * Math.sin(decRad);
        double ry = x * Math.sin(decRad) + y * Math.cos(decRad);
        return new class_243(rx, ry, z);
    }
    // Generate the rotated vertices for the Sun
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
        at = @At(value = "INVOKE", target = "net/minecraft/client/render/BufferBuilder.vertex(Lorg/joml/Matrix4f;FFF)Lnet/minecraft/client/render/VertexConsumer;", ordinal = 2))
    private class_4588 modifySunPosition1(class_287 bufferBuilder, Matrix4f matrix, float x, float y, float z) {
        // The four sun redirects cover vertex calls 2 through 5 of renderSky in order. Two of them
        // negate z and two negate x before rotating, and the sign flip is not undone afterwards.
        if (!CONFIG.angledSky) {
            return bufferBuilder.method_22918(matrix, x, y, z);
        } else {
            // The vertex passed on carries the negated z, and the declination rotation is then
            // applied to it.
            class_243 vec = rotateSun(x, y, -z);
            return bufferBuilder.method_22918(matrix, (float) vec.method_10216(), (float) vec.method_10214(), (float) vec.method_10215());
        }
    }
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
        at = @At(value = "INVOKE", target = "net/minecraft/client/render/BufferBuilder.vertex(Lorg/joml/Matrix4f;FFF)Lnet/minecraft/client/render/VertexConsumer;", ordinal = 3))
    private class_4588 modifySunPosition2(class_287 bufferBuilder, Matrix4f matrix, float x, float y, float z) {
        if (!CONFIG.angledSky) {
            return bufferBuilder.method_22918(matrix, x, y, z);
        } else {
            // Here x is negated instead of z, and the rotated result replaces all three
            // coordinates handed to the builder.
            class_243 vec = rotateSun(-x, y, z); // negative
            return bufferBuilder.method_22918(matrix, (float) vec.method_10216(), (float) vec.method_10214(), (float) vec.method_10215());
        }
    }
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
        at = @At(value = "INVOKE", target = "net/minecraft/client/render/BufferBuilder.vertex(Lorg/joml/Matrix4f;FFF)Lnet/minecraft/client/render/VertexConsumer;", ordinal = 4))
    private class_4588 modifySunPosition3(class_287 bufferBuilder, Matrix4f matrix, float x, float y, float z) {
        if (!CONFIG.angledSky) {
            return bufferBuilder.method_22918(matrix, x, y, z);
        } else {
            class_243 vec = rotateSun(x, y, -z);
            return bufferBuilder.method_22918(matrix, (float) vec.method_10216(), (float) vec.method_10214(), (float) vec.method_10215());
        }
    }
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
        at = @At(value = "INVOKE", target = "net/minecraft/client/render/BufferBuilder.vertex(Lorg/joml/Matrix4f;FFF)Lnet/minecraft/client/render/VertexConsumer;", ordinal = 5))
    private class_4588 modifySunPosition4(class_287 bufferBuilder, Matrix4f matrix, float x, float y, float z) {
        if (!CONFIG.angledSky) {
            return bufferBuilder.method_22918(matrix, x, y, z);
        } else {
            class_243 vec = rotateSun(-x, y, z); // negative
            return bufferBuilder.method_22918(matrix, (float) vec.method_10216(), (float) vec.method_10214(), (float) vec.method_10215());
        }
    }

    // Rotate a moon vertex by the lunar declination and phase angle
    private class_243 rotateMoon(float x, float y, float z) {
        // Scale the vertex by the lunar size
        double phaseRad = Math.toRadians(Astrocraft.getPhaseAngle());
        // The declination is negated before use, as in rotateSun, so both bodies tilt the same way
        // for the same sign of declination.
        double relRad = -Math.toRadians(Astrocraft.getLunarDeclination());
        double scale = Astrocraft.getLunarScale();
        // Only x and z are scaled by the lunar scale and y is not. A scale of 2 with zero
        // declination and zero phase turns (x, y, z) into (2x, y, 2z), which widens the quad while
        // keeping its distance.
        double sx = x * scale;
        double sy = y; // positive
        double sz = z * scale;
        // Apply rotation matrix (just like the sun!)
        double px = sx * Math.cos(relRad) - sy * Math.sin(relRad);
        // The first rotation turns around the z axis by declination, the second around the x axis
        // by phase, and the order matters because the second rotation acts on the output of the
        // first.
        double py = sx * Math.sin(relRad) + sy * Math.cos(relRad);
        double pz = sz;
        // Rotate around the X axis by the phase angle
        double rx = px; // no change on X
        // A phase of 90 degrees maps (px, py, pz) to (px, -pz, py), so the quad swings a quarter
        // turn about x.
        double ry = py * Math.cos(phaseRad) - pz * Math.sin(phaseRad);
        double rz = py * Math.sin(phaseRad) + pz * Math.cos(phaseRad);
        return new class_243(rx, ry, rz);
    }
    // Derive the moon phase from the configured month length
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/world/ClientWorld;getMoonPhase()I "))
    private int modifyMoonPhase(class_638 world) {
        // Phase is time times 8 over month length in ticks, with 0.5 added for rounding and 8 for
        // offset, then taken modulo 8. Example: monthLength 8 and time 48000 give 48000*8/192000 =
        // 2, plus 8.5 is 10.5, which truncates to 10 and becomes phase 2.
        double monthLength = CONFIG.monthLength;
        // A month length within 1e-5 of zero disables phases, as in Astrocraft.getLunarAngle, so
        // the division below never divides by zero.
        if (monthLength < 0.00001 && monthLength > -0.00001) monthLength = 9999999.0;
        // Divide by 0 results in NAN and teleports moon phases
        return (int) ((world.method_30271() * 8L) /
                (monthLength * 24000.0) + 0.5 + 8.0) % 8;
    }
    // Rotate the Moon's vertices
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
            at = @At(value = "INVOKE", target = "net/minecraft/client/render/BufferBuilder.vertex(Lorg/joml/Matrix4f;FFF)Lnet/minecraft/client/render/VertexConsumer;", ordinal = 6))
    private class_4588 modifyMoonPosition1(class_287 bufferBuilder, Matrix4f matrix, float x, float y, float z) {
        if (!CONFIG.angledSky) {
            return bufferBuilder.method_22918(matrix, x, y, z);
        } else {
            // Moon vertex calls 6 through 9 are handled like the sun ones. Negating z or x
            // alternates between them, and the result goes through rotateMoon, which also reads
            // the lunar scale and phase angle.
            class_243 vec = rotateMoon(x, y, -z); // negative
            return bufferBuilder.method_22918(matrix, (float) vec.method_10216(), (float) vec.method_10214(), (float) vec.method_10215());
        }
    }
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
            at = @At(value = "INVOKE", target = "net/minecraft/client/render/BufferBuilder.vertex(Lorg/joml/Matrix4f;FFF)Lnet/minecraft/client/render/VertexConsumer;", ordinal = 7))
    private class_4588 modifyMoonPosition2(class_287 bufferBuilder, Matrix4f matrix, float x, float y, float z) {
        if (!CONFIG.angledSky) {
            return bufferBuilder.method_22918(matrix, x, y, z);
        } else {
            class_243 vec = rotateMoon(-x, y, z);
            return bufferBuilder.method_22918(matrix, (float) vec.method_10216(), (float) vec.method_10214(), (float) vec.method_10215());
        }
    }
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
            at = @At(value = "INVOKE", target = "net/minecraft/client/render/BufferBuilder.vertex(Lorg/joml/Matrix4f;FFF)Lnet/minecraft/client/render/VertexConsumer;", ordinal = 8))
    private class_4588 modifyMoonPosition3(class_287 bufferBuilder, Matrix4f matrix, float x, float y, float z) {
        if (!CONFIG.angledSky) {
            return bufferBuilder.method_22918(matrix, x, y, z);
        } else {
            class_243 vec = rotateMoon(x, y, -z); // negative
            return bufferBuilder.method_22918(matrix, (float) vec.method_10216(), (float) vec.method_10214(), (float) vec.method_10215());
        }
    }
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
            at = @At(value = "INVOKE", target = "net/minecraft/client/render/BufferBuilder.vertex(Lorg/joml/Matrix4f;FFF)Lnet/minecraft/client/render/VertexConsumer;", ordinal = 9))
    private class_4588 modifyMoonPosition4(class_287 bufferBuilder, Matrix4f matrix, float x, float y, float z) {
        if (!CONFIG.angledSky) {
            return bufferBuilder.method_22918(matrix, x, y, z);
        } else {
            class_243 vec = rotateMoon(-x, y, z);
            return bufferBuilder.method_22918(matrix, (float) vec.method_10216(), (float) vec.method_10214(), (float) vec.method_10215());
        }
    }
	// Undo or redo the vanilla sky rotation
    private void adjust(class_4587 matrices, boolean inverse) {
        // Both branches turn method_30274(0.0f) times 360 into degrees, so a value of 0.25 gives
        // 90. The order of the two rotations in one branch is the reverse of the other, which lets
        // them bracket a latitude rotation.
        if (inverse) { // counter clockwise is earth's rotation
            matrices.method_22907(class_7833.field_40713.rotationDegrees(field_4085.method_30274(0.0f) * 360.0f)); // time of day
            matrices.method_22907(class_7833.field_40715.rotationDegrees(-90.0f)); // axial tilt of the redirected yaw rotation
        } else {
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-90.0f)); // cancel the axial tilt of the yaw rotation
            matrices.method_22907(class_7833.field_40714.rotationDegrees(field_4085.method_30274(0.0f) * 360.0f)); // time of day
        }
    }
    // Complete sky angle rotation, which affects both sun and moon
    private void applyLatitude(class_4587 matrices) {
        // Latitude is read on every call, so the tilt tracks Astrocraft.getLatitude() each frame
        // without any caching here.
        double latitude = Astrocraft.getLatitude();
        // Decouple positioning of axial rotations: undo the rotation, shift the axis, redo the rotation
        adjust(matrices, true);
        // This call must stay between adjust(true) and adjust(false). Moving it outside would tilt
        // the sky about a different axis and mix latitude with time of day.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-(float)latitude)); // rotate to latitude or colatitude
        adjust(matrices, false);
    }
    // Inject the above transformation by changing the default arguments
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/util/math/MatrixStack;peek()Lnet/minecraft/client/util/math/MatrixStack$Entry;", ordinal = 2))
    private class_4587.class_4665 getSunAngle(class_4587 matrices) {
        // With angledSky off this is exactly the peek call that renderSky would have made.
        if (!CONFIG.angledSky) {
            return matrices.method_23760();
        }
        // The paired calls around applyLatitude keep the latitude rotation off the stack that
        // renderSky keeps using. Only the returned entry carries it into the sun drawing.
        matrices.method_22903();
        applyLatitude(matrices);
        class_4587.class_4665 entry = matrices.method_23760();
        matrices.method_22909();
        return entry;
    }
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/util/math/MatrixStack;peek()Lnet/minecraft/client/util/math/MatrixStack$Entry;", ordinal = 3))
    private class_4587.class_4665 getStarAngle(class_4587 matrices) {
        // Same as getSunAngle, but applied to the third peek call, which serves the stars, so
        // stars and sun share one latitude tilt.
        if (!CONFIG.angledSky) {
            return matrices.method_23760();
        }
        matrices.method_22903();
        applyLatitude(matrices);
        class_4587.class_4665 entry = matrices.method_23760();
        matrices.method_22909();
        return entry;
    }
    // Don't want to rotate the sky for a customized day length
    // But do need to move sunrise and sunset across the horizon appropriately
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/util/math/MatrixStack;multiply(Lorg/joml/Quaternionf;)V", ordinal = 0))
    private void modifyTwilight(class_4587 matrices, Quaternionf quaternion) {
        // When angledSky is on, an extra rotation is applied before the vanilla quaternion. When
        // it is off, only the quaternion is applied, as renderSky would do.
        if (CONFIG.angledSky) {
            double MAX_DECLINATION = -23.45f;
            // sun is the elapsed day count divided by yearLength, in degrees. At a quarter of a
            // year it is 90, so dec reaches its extreme of -23.45, and at half a year dec returns
            // to 0.
            double sun = 360.0 * Astrocraft.getWorldTime() / 24000d / CONFIG.yearLength;
            double dec = MAX_DECLINATION * Math.sin(Math.toRadians(sun));
            double lat = Astrocraft.getLatitude();
            // Hour angle of sunrise, acos(-tan(lat) * tan(dec)), shifted so the equator gives 0.
            // Example: lat 45, dec -23.45 gives acos(0.434) = 64.3, so the rotation is -25.7. Beyond
            // the polar circles the product is kept within -1..1, for polar day and night.
            double sunrise = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(dec)))))) - 90;
            // The sunrise rotation is applied first, then the original quaternion, so the twilight
            // band tilts before the vanilla orientation.
            matrices.method_22907(class_7833.field_40714.rotationDegrees((float) sunrise));
        }
        matrices.method_22907(quaternion);
    }
    // Apply the above time modifier also to the false sun position calculating sky colors
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/world/ClientWorld;getSkyAngle(F)F", ordinal = 0))
    private float modifyTwilightColor(class_638 world, float tickDelta) {
        // The vanilla sky-angle value used for sky colour is replaced by
        // Astrocraft.getSolarAltitude, so sky colour follows the modified sun and not the plain
        // time of day.
        return Astrocraft.getSolarAltitude(world, tickDelta);
    }
    // Swap the shader program used for the stars
    @Redirect(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/render/GameRenderer;getPositionProgram()Lnet/minecraft/client/gl/ShaderProgram;"))
    private class_5944 modifyStarDraw(class_4587 matrices, Matrix4f projectionMatrix, float tickDelta, class_4184 camera, boolean thickFog, Runnable fogCallback) {
        return class_757.method_34540();
    }
    // Rebuild the star buffer when a reload is requested
    @Inject(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
        at = @At(value = "HEAD"))
    private void reloadStars(CallbackInfo info) {
        // Runs at the head of renderSky, so a requested reload is ready before any stars are drawn
        // in the same frame.
        if (Astrocraft.shouldReloadStars()) {
            class_289 tess = class_289.method_1348();
            class_287 builder = tess.method_1349();
            // The old object is closed before the field is replaced, so it is not left open once
            // it is no longer referenced.
            this.field_4113.close();
            this.field_4113 = new class_291(class_291.class_8555.field_44794);
            // The same builder from the class_289 instance feeds renderNightSky, and the result is
            // passed to the new class_291 between method_1353 and class_291.method_1354.
            class_287.class_7433 builtBuffer = renderNightSky(builder);
            this.field_4113.method_1353();
            this.field_4113.method_1352(builtBuffer);
            class_291.method_1354();
        }
    }
    // Generate new stars
    @Inject(method = "renderStars(Lnet/minecraft/client/render/BufferBuilder;)Lnet/minecraft/client/render/BufferBuilder$BuiltBuffer;",
        at = @At("HEAD"), cancellable = true)
    private void injectRenderStars(class_287 builder, CallbackInfoReturnable<class_287.class_7433> info) {
        // Generate a new sky.
        class_287.class_7433 builtBuffer = renderNightSky(builder);
        // Return the new stars instead of the original ones.
        info.setReturnValue(builtBuffer);
    }
    // The following two injecting functions tint the moon and sun for eclipses and rain
    @Inject(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderTexture(ILnet/minecraft/util/Identifier;)V", ordinal = 1))
    private void injectMoonColor(class_4587 matrices, Matrix4f projectionMatrix, float tickDelta, class_4184 camera, boolean thickFog, Runnable fogCallback, CallbackInfo info) {
        // White at full alpha is the base, and each channel is then scaled by an eclipse factor.
        AstrocraftConfig.Color color = new AstrocraftConfig.Color(255, 255, 255, 1.0f);
        // rainGradient is 1 minus the value from method_8430, so alpha drops as that value rises.
        float rainGradient = 1.0f - this.field_4085.method_8430(tickDelta);
        // modifyMoonPhase is called directly here, so this check uses the same phase as the
        // redirected moon texture. Phase 4 is treated as new moon.
        if (CONFIG.hideNewMoon && modifyMoonPhase(this.field_4085) == 4) {
            float uneclipsed = Astrocraft.getSolarUneclipsed(); // replacing lunarUneclipsed
            // Darkens as the sun is less eclipsed, with green and blue reduced more. Example:
            // uneclipsed 0.5 gives factors 0.5, 0.31 and 0.25 for red, green and blue.
            float red = color.getRed() * (1.0f - uneclipsed); // do the solar eclipse
            float green = color.getGreen() * (1.0f - uneclipsed) / 1.61f;
            float blue = color.getBlue() * (1.0f - uneclipsed) / 2.0f;
            RenderSystem.setShaderColor(red, green, blue, color.alpha * rainGradient);
            // This early return stops the lunar eclipse tint below from overwriting the colour.
            return;
        }
        float uneclipsed = Astrocraft.getLunarUneclipsed();
        // Red is kept between 0.5 and 1 and green between 0.1 and 1, while blue has no lower
        // bound. Example: uneclipsed 0.3 gives 0.5, 0.33 and 0.3, which leaves an eclipsed moon
        // reddish.
        float red = color.getRed() * (float)Math.max(Math.min(uneclipsed * 1.2, 1.0), 0.5);
        float green = color.getGreen() * Math.max(Math.min(uneclipsed * 1.1f, 1.0f), 0.1f);
        float blue = color.getBlue() * Math.min(uneclipsed * 1.0f, 1.0f);
        RenderSystem.setShaderColor(red, green, blue, color.alpha * rainGradient);
    }
    @Inject(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderTexture(ILnet/minecraft/util/Identifier;)V", ordinal = 0))
    private void injectSunColor(class_4587 matrices, Matrix4f projectionMatrix, float tickDelta, class_4184 camera, boolean thickFog, Runnable fogCallback, CallbackInfo info) {
        float rainGradient = 1.0f - this.field_4085.method_8430(tickDelta);
        // All three channels take the same factor, so the sun dims without changing hue, and alpha
        // follows rain as for the moon.
        float uneclipsed = Astrocraft.getSolarUneclipsed();
        RenderSystem.setShaderColor(uneclipsed, uneclipsed, uneclipsed, 1.0f * rainGradient);
    }
    // Convert a planet seen from the home world, with the sun as reference
    private void convertPlanet(AstrocraftConfig.Planet planet, ArrayList<double[]> stars) {
        // Java % keeps the sign, so eangle can lie anywhere in -360..360.
        double sun = -Astrocraft.getTropicalAngle() % 360;
        double edist = CONFIG.sunDistance;
        // For the home world the nearest and farthest distances both equal sunDistance, and the
        // parent inclination is 1.57.
        convertPlanet(planet, stars, sun, edist, edist, edist, 1.57);
    }
    private void convertPlanet(AstrocraftConfig.Planet planet, ArrayList<double[]> stars, double eangle, double edist, double minedist, double maxedist, double pinc) {
        // Brightest and faintest known magnitudes, to get dynamic range, and color
        double cmagn = planet.iMagnitude;
        double fmagn = planet.sMagnitude;
        double red = planet.color.getRed();
        double green = planet.color.getGreen();
        double blue = planet.color.getBlue();
        // Scale orbital period by the year length
        double year = planet.period * CONFIG.yearLength;
        // Solve kepler's equation
        double startAngle = planet.getStartAngle();
        // The mean anomaly grows by 360 degrees per orbital period, with the start angle added.
        // The constant divisor, like those for the periapsis and inclination angles below, is used
        // as given.
        double meanAnomaly = ((360.0 * Astrocraft.getWorldTime() / 24000d / year) + startAngle) / 1.0717136654885069;
        // Starting from the mean anomaly, each pass is a Newton step on E - e*sin(E) - M with E in
        // degrees, and the loop always runs exactly 20 passes.
        double eccAnomaly = meanAnomaly;
        for (int i = 0; i < 20; i++) { // 20 iterations is already very accurate
            eccAnomaly = eccAnomaly - (eccAnomaly - planet.eccentricity * Math.sin(Math.toRadians(eccAnomaly)) - meanAnomaly) / (1.0d - planet.eccentricity * Math.cos(Math.toRadians(eccAnomaly)));
        }
        double periapsisFactor = (1 + Math.sqrt(1 - planet.eccentricity * planet.eccentricity)) / (planet.eccentricity + 0.0000016721); // small offset avoids dividing by zero for circular orbits
        // Turns the eccentric anomaly into the true anomaly using the periapsis factor. The atan2
        // term is shifted by 360 and reduced modulo 360 before doubling.
        double trueAnomaly = eccAnomaly + 2d * (360d + Math.toDegrees(Math.atan2(periapsisFactor*Math.sin(Math.toRadians(eccAnomaly)), 1 - (periapsisFactor)*Math.cos(Math.toRadians(eccAnomaly))))) % 360d;
        // Orbital radius a(1 - e*cos E), which runs from distance*(1-e) at periapsis to
        // distance*(1+e) at apoapsis.
        double radius = planet.distance * (1d - planet.eccentricity * Math.cos(Math.toRadians(eccAnomaly)));
        double longPeriapsis = -((360.0 * Astrocraft.getWorldTime() / 24000d / year) + startAngle ) / 14.944344773366748;
        double oangle = (trueAnomaly + longPeriapsis) % 360;
        double incAngle = ((360.0 * Astrocraft.getWorldTime() / 24000d / year) + startAngle ) / 1.0852019153813806;
        // The effective inclination swings sinusoidally between plus and minus planet.inclination
        // as incAngle advances.
        double effInc = planet.inclination * Math.sin(Math.toRadians(incAngle));
        double odist = radius;
        // Translate the orbit into the observer's frame
        double adif = (-oangle - eangle + 360) % 360;
        // Law of cosines for the distance from the observer to the body. Example: edist 1, odist
        // 1.5 and adif 90 give tdist sqrt(3.25), about 1.80.
        double tdist = Math.sqrt(edist * edist + odist * odist - 2 * edist * odist * Math.cos(Math.toRadians(adif)));
       // asin only returns -90..90, so bodies on the far side need the correction below. With the
       // numbers above, angle is asin(1.5/1.80), about 56.3.
       double angle = Math.toDegrees(Math.asin(odist * Math.sin(Math.toRadians(adif)) / tdist));
       double ra = angle;
        if (odist > edist) {
            // This only applies to orbits larger than the observer's. Example: edist 1 and odist
            // 1.5 give a threshold of 48.2, so adif 30 (angle 68.3) is mirrored to ra 111.7, while
            // adif 90 keeps 56.3.
            double threshold = Math.toDegrees(Math.acos(edist / odist));
            if (adif < threshold || adif > 360 - threshold) {
                ra = 180 - angle;
            }
        }
        // RA and TDIST are now the angle and apparent distance; can compute everything now
        double skyInc = Math.toDegrees(Math.asin( (radius * Math.sin(Math.toRadians(effInc)) / tdist))) + pinc * Math.cos(Math.toRadians(ra));
        // Moons inherit their inclination angle from their parent planet
        double de = Astrocraft.getEclipticDeclination(eangle - ra + Astrocraft.getTropicalAngle()) + skyInc;
        // Interpolate the magnitude between the nearest and farthest distances
        double minDist = Math.abs(odist - minedist);
        // minDist and maxDist are the closest and farthest possible separations, so relDist runs
        // from 0 at closest to 1 at farthest.
        double maxDist = Math.abs(odist + maxedist);
        double relDist = (tdist - minDist) / (maxDist - minDist);
        // Linear interpolation from iMagnitude to sMagnitude. Example: -2 and 2 with relDist 0.25
        // give -1.
        double magn = cmagn + (fmagn - cmagn) * relDist;
        // Within 5 degrees of the sun's direction in both angles, a body farther than the observer
        // is dropped along with its moons. A nearer one is made 2 magnitudes brighter.
        if (Math.abs(Math.min(ra, 360 - ra)) < 5 && Math.abs(skyInc) < 5) {
            if (tdist > edist) {
                return;
            }
            magn -= 2.0d;
        }
        // Moons are recursed before the magnitude limit check, so a planet too faint to draw still
        // places its moons. Each moon uses the planet's distance and range as its observer values
        // and skyInc as its inherited inclination.
        for (AstrocraftConfig.Planet moon : planet.moons) {
            convertPlanet(moon, stars, eangle - ra, tdist, minDist, maxDist, skyInc);
        }
        if (magn > Astrocraft.getMagnitudeLimit()) {
            return;
        }
        // copyCount copies are each jittered up to copyRange in both angles. Alpha in
        // renderNightSky is divided by copyCount, so the total brightness stays about the same.
        for (int i = 0; i < CONFIG.copyCount; i++) {
            double ara = (Math.random() * 2.0 - 1.0) * CONFIG.copyRange;
            double ade = (Math.random() * 2.0 - 1.0) * CONFIG.copyRange;
            // The entry layout is magnitude, right ascension, declination, red, green, blue, which
            // is the same six values renderNightSky reads by index for every star.
            double[] star = { magn, ra + ara - 180 - eangle, ade - de, red, green, blue };
            stars.add(star);
        }
    }
    @Unique
    private class_287.class_7433 renderNightSky(class_287 buffer) {
        // Reads CONFIG, STARS_LIST and the Astrocraft getters at build time, so the buffer
        // reflects the state at the moment it was rebuilt.
        float baseSize = CONFIG.baseSize;
        float sizeModifier = CONFIG.maxSizeMultiplier;
        // method_1328 is called on the buffer before any vertex is written, and method_1326 at the
        // end returns the built result.
        buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
        ArrayList<double[]> stars = STARS_LIST.getStars();
        ArrayList<double[]> cstars = STARS_LIST.getCustomStars();
        ArrayList<double[]> all = new ArrayList<>();
        int count = 0;
        // Planets go first, then custom stars, then catalogue stars. The loop below can stop
        // early, so list order decides which entries get drawn.
        if (CONFIG.enablePlanets) {
        	for (AstrocraftConfig.Planet planet : CONFIG.planets) {
        	    convertPlanet(planet, all);
            }
        }
        if (CONFIG.enableCustomStars) all.addAll(cstars);
        if (CONFIG.enableRealStars) all.addAll(stars);
        for (double[] star : all) {
        	count++;
            double magn = star[0];
            // Stop at the first entry past the magnitude limit once enough entries were drawn
            if (count >= star.length * CONFIG.copyCount && magn > Astrocraft.getMagnitudeLimit()) {
                break;
            }
            // Only positive magnitudes are divided, so bright bodies at or below zero keep their
            // value under the spyglass.
            if (Astrocraft.isUsingSpyglass() && magn > 0) {
            	magn /= Astrocraft.getSpyglassMagnitudeScale();
            }
            // The seed comes from the magnitude, so a star keeps the same roll across rebuilds,
            // and stars of equal magnitude share one roll.
            Random random = new Random((int) (magn * 10000));
            double sun = Astrocraft.getTropicalAngle();
            // Right ascension is made relative to the tropical angle and wrapped into 0..360
            // whenever star[1] - sun is above -360.
            double ra  = (star[1] - sun + 360) % 360;
            double de  = star[2];
            double red = star[3];
            double green = star[4];
            double blue = star[5];
            // Avoid drawing over the sun
            double sunDec = Astrocraft.getSolarDeclination();
            // TODO get actual dimension of sun
            if (Math.abs(Math.min(ra + 180, 180 - ra)) < 5 && Math.abs(de + sunDec) < 5 && magn > 2) {
                continue; // Sun blocks out magnitude 2.0 otherwise
            }
            // The moon exclusion box has a half-width of 3 times the lunar scale, so a bigger moon
            // hides more stars. Unlike the sun check, there is no magnitude condition.
            double moonDec = Astrocraft.getLunarDeclination();
            // TODO get actual dimension of moon
            double moonDead = 3 * Astrocraft.getLunarScale();
            // Avoid rendering over the moon
            double mra = (ra + Astrocraft.getPhaseAngle() + 180) % 360;
            if (Math.abs(Math.min(mra + 180, 180 - mra)) < moonDead && Math.abs(de - moonDec) < moonDead) {
                continue;
            }
            // Calculate the rotated position unit vector
            double dirX = -Math.sin(Math.toRadians(de));
            // These three components form a unit vector by construction, since sin squared plus
            // cos squared equals 1, from declination and right ascension.
            double dirY = -Math.cos(Math.toRadians(ra)) * Math.cos(Math.toRadians(de));
            double dirZ = Math.sin(Math.toRadians(ra)) * Math.cos(Math.toRadians(de));
            // Generate four corners of a square around a given point
            double[] xCoords = new double[4];
            double[] yCoords = new double[4];
            double[] zCoords = new double[4];
            // Each step of 2.5 magnitudes divides the size by sizeModifier. Example: baseSize
            // 0.25, modifier 2 and magnitude 5 give 0.25/4 = 0.0625.
            double size = baseSize / Math.pow(sizeModifier, 0.4 * magn);
            if (Astrocraft.isUsingSpyglass()) {
                size /= Astrocraft.getSpyglassSizeScale(magn);
            }
            // The length check skips a star only if its direction vector is nearly zero. The
            // normalisation also absorbs rounding drift.
            double len2 = dirX * dirX + dirY * dirY + dirZ * dirZ;
            if (len2 > 0.01) {
                // Normalize the direction
                len2 = 1.0 / Math.sqrt(len2);
                dirX *= len2;
                dirY *= len2;
                dirZ *= len2;
                // Place the star center on a sphere of radius 100
                double centerX = dirX * 100;
                double centerY = dirY * 100;
                double centerZ = dirZ * 100;
                // Azimuth and elevation orient the square so that it faces the centre of the
                // sphere.
                double azimuth = Math.atan2(dirX, dirZ);
                double sinAz = Math.sin(azimuth);
                double cosAz = Math.cos(azimuth);
                double elevation = Math.atan2(Math.sqrt(dirX * dirX + dirZ * dirZ), dirY);
                double sinEl = Math.sin(elevation);
                double cosEl = Math.cos(elevation);
                // Generate our random roll
                double roll = random.nextDouble() * Math.PI * 2.0;
                double sinRoll = Math.sin(roll);
                double cosRoll = Math.cos(roll);
                float r = 1, g = 1, b = 1;
                if (CONFIG.enableStarColor) {
                	r = (float) red;
                	g = (float) green;
                	b = (float) blue;
                }
                // Alpha follows the same power law as size and is shared across copies, then
                // clamped to 0..1. Example: modifier 2, magnitude 5 and one copy give 2/4 = 0.5.
                float a = (float) (2.0 / Math.pow(CONFIG.starBrightnessModifier, 0.4 * magn) / CONFIG.copyCount);
                if (a > 1) a = 1;
                if (a < 0) a = 0;
                for (int v = 0; v < 4; v++) {
                    // Calculate the rolled square around the origin
                    double cornerX = ((v & 2) - 1) * size;
                    double cornerY = (((v + 1) & 2) - 1) * size;
                    double rollX = cornerX * cosRoll - cornerY * sinRoll;
                    double rollY = cornerY * cosRoll + cornerX * sinRoll;
                    double rollZ = 0;
                    // Rotate rolled square to match the elevation and azimuth of the direction
                    // Apply elevation rotation
                    double tiltX = rollX * sinEl + rollZ * cosEl;
                    double tiltZ = rollZ * sinEl - rollX * cosEl;
                    // Apply azimuth rotation (around Y-axis)
                    double offX = tiltZ * sinAz - rollY * cosAz;
                    double offY = tiltX;
                    double offZ = rollY * sinAz + tiltZ * cosAz;
                    // Set the vertex position
                    xCoords[v] = centerX + offX;
                    yCoords[v] = centerY + offY;
                    zCoords[v] = centerZ + offZ;
                }
                // The four corners are written in the order they were built, each with the same
                // colour and alpha, so every star is one quad.
                for (int v = 0; v < 4; v++) {
                    float x = (float) xCoords[v];
                    float y = (float) yCoords[v];
                    float z = (float) zCoords[v];
                    // Emit each vertex of the quad
                    buffer.method_22912(x, y, z).method_22915(r, g, b, a).method_1344();
                }
            }
        }
        // The result is used both as the return value of renderStars and as the upload in
        // reloadStars.
        return buffer.method_1326();
    }
}
