package me.shedaniel.autoconfig.serializer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;

/**
 * Stand-in for Cloth Config's AutoConfig GsonConfigSerializer: keeps a config as
 * config/NAME.json in the game directory (the working directory).
 */
public class GsonConfigSerializer<T extends ConfigData> {

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final Class<T> configClass;
    private final Path path;

    public GsonConfigSerializer(Config definition, Class<T> configClass) {
        this.configClass = configClass;
        this.path = Path.of("config", definition.name() + ".json");
    }

    public void serialize(T config) {
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                gson.toJson(config, writer);
            }
        } catch (IOException e) {
            // Failures surface as UncheckedIOException in this stub, whereas Cloth Config's
            // serializer throws its checked SerializationException.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the file into a new config, or writes the defaults there when it is missing.
     */
    public T deserialize() {
        if (Files.notExists(path)) {
            T config = createDefault();
            serialize(config);
            return config;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            return gson.fromJson(reader, configClass);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private T createDefault() {
        try {
            return configClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
