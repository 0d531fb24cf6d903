package net.fabricmc.loader.launch;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Path;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Stand-in for Fabric Loader, the main class of the start command: loads the game stand-in and
 * the mod jar through a class loader that passes each of their classes through Mixin's
 * transformer, adds the mixin configs that fabric.mod.json names and starts the game.
 */
public class Launcher {

    /** The class loader of the game and the mod. */
    static GameClassLoader loader;

    /**
     * @param args The mod jar, then the game's frame arguments.
     */
    public static void main(String[] args) throws Exception {
        URL game = Launcher.class.getProtectionDomain().getCodeSource().getLocation();
        URL mod = Path.of(args[0]).toUri().toURL();
        loader = new GameClassLoader(new URL[] {game, mod}, Launcher.class.getClassLoader());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("fabric.mod.json"))) {
            for (JsonElement config : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("mixins")) {
                Mixins.addConfiguration(config.getAsString());
            }
        }
        // Mixin keeps gotoPhase to itself; the loader moves it to DEFAULT before the game starts.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
