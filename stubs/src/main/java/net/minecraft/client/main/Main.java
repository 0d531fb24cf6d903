package net.minecraft.client.main;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.ConfigHolder;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_761;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Stand-in for the Minecraft client, started by the loader stand-in through its class loader:
 * joins a world with a player, calls the mods' main entrypoints, reloads the client resources,
 * creates the world renderer and renders a sky frame for each time argument.
 */
public class Main {

    /** The config class whose settings --set changes, as Cloth Config's screen would. */
    private static final String CONFIG_CLASS = "mod.lwhrvw.astrocraft.config.AstrocraftConfig";

    /** The star buffer of the last frame, to tell when it was rebuilt. */
    private static Object lastStars;

    /**
     * @param args The mod jar, then frame arguments done in order: a world time in ticks renders
     *             a frame; --rain F, --spyglass on|off, --z Z, --set name=value.
     */
    public static void main(String[] args) throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        class_310 client = class_310.method_1551();
        class_638 world = new class_638();
        class_746 player = new class_746();
        client.field_1687 = world;
        client.field_1724 = player;
        // Only the first fabric.mod.json on the class path is read; Fabric Loader reads every
        // mod's.
        try (var reader = new InputStreamReader(loader.getResourceAsStream("fabric.mod.json"))) {
            var entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
            // Only main entrypoints are run; Fabric Loader also runs client entrypoints on a
            // client.
            for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
                Class<?> type = Class.forName(entrypoint.getAsString(), true, loader);
                ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
        class_3300 resources = id -> {
            InputStream stream = loader.getResourceAsStream(id.assetPath());
            if (stream == null) {
                throw new FileNotFoundException(id.toString());
            }
            return stream;
        };
        for (SimpleSynchronousResourceReloadListener listener : ResourceManagerHelper.get(class_3264.field_14188).getListeners()) {
            listener.method_14491(resources);
        }
        class_761 renderer = new class_761(world);
        for (int i = 1; i < args.length; i++) {
            switch (args[i]) {
                case "--rain" -> world.rain = Float.parseFloat(args[++i]);
                case "--spyglass" -> player.spyglass = args[++i].equals("on");
                case "--z" -> player.z = Double.parseDouble(args[++i]);
                case "--set" -> set(args[++i], loader);
                default -> {
                    world.time = Long.parseLong(args[i]);
                    renderer.method_3257(new class_4587(), new Matrix4f(), 0.0f, new class_4184(), false, () -> { });
                    report(world, renderer);
                }
            }
        }
    }

    /**
     * Sets a top-level setting on the live config (the value as JSON, or a plain word) and saves
     * it through its holder.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void set(String setting, ClassLoader loader) throws Exception {
        String[] pair = setting.split("=", 2);
        ConfigHolder holder = AutoConfig.getConfigHolder((Class<ConfigData>) Class.forName(CONFIG_CLASS, true, loader));
        Field field = holder.getConfig().getClass().getField(pair[0]);
        field.set(holder.getConfig(), new Gson().fromJson(pair[1], field.getGenericType()));
        holder.save();
    }

    private static void report(class_638 world, class_761 renderer) {
        System.out.println("frame " + world.method_8532());
        List<float[]> stars = renderer.stars.vertices;
        String rebuilt = renderer.stars != lastStars ? " (rebuilt)" : "";
        lastStars = renderer.stars;
        System.out.println("  stars: " + stars.size() / 4 + " quads" + rebuilt + ", " + renderer.starProgram.name
                + ", colour " + colour(renderer.starColor));
        if (!stars.isEmpty()) {
            System.out.println("  first star: " + quad(stars.subList(0, 4), renderer.starMatrix) + ", colour " + colour(Arrays.copyOfRange(stars.get(0), 3, 7)));
        }
        System.out.println("  sun: " + quad(renderer.sun, new Matrix4f()) + ", colour " + colour(renderer.sunColor));
        System.out.println("  moon: " + quad(renderer.moon, new Matrix4f()) + ", phase " + renderer.moonPhase + ", colour " + colour(renderer.moonColor));
        System.out.println("  glow: " + (renderer.glow == null ? "none" : direction(centre(renderer.glow.subList(0, 1), new Matrix4f()))));
    }

    /** The centre of the vertices through the matrix. */
    private static Vector3f centre(List<float[]> vertices, Matrix4f matrix) {
        Vector3f centre = new Vector3f();
        for (float[] v : vertices) {
            centre.add(v[0], v[1], v[2]);
        }
        return matrix.transformPosition(centre.div(vertices.size()));
    }

    /** Altitude and azimuth (from north, +X east, -Z north) in degrees. */
    private static String direction(Vector3f v) {
        double alt = Math.toDegrees(Math.asin(v.y / v.length()));
        double az = Math.floorMod(Math.round(Math.toDegrees(Math.atan2(v.x, -v.z)) * 100), 36000) / 100.0;
        return String.format(Locale.ROOT, "alt %.2f az %.2f", alt, az);
    }

    /** The direction of a quad's centre through the matrix, and its angular size in degrees. */
    private static String quad(List<float[]> quad, Matrix4f matrix) {
        Vector3f centre = centre(quad, matrix);
        Vector3f edge = new Vector3f(quad.get(1)[0], quad.get(1)[1], quad.get(1)[2]).sub(quad.get(0)[0], quad.get(0)[1], quad.get(0)[2]);
        double size = Math.toDegrees(2.0 * Math.atan(edge.length() / 2.0 / centre.length()));
        return direction(centre) + String.format(Locale.ROOT, " size %.3f", size);
    }

    private static String colour(float[] c) {
        return String.format(Locale.ROOT, "%.3f %.3f %.3f %.3f", c[0], c[1], c[2], c[3]);
    }
}
