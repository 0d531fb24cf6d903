package me.shedaniel.autoconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;
import net.minecraft.class_1269;

/**
 * Stand-in for Cloth Config's AutoConfig ConfigHolder: the live config of one registered class.
 */
public class ConfigHolder<T extends ConfigData> {

    private final GsonConfigSerializer<T> serializer;
    private final T config;
    private final List<BiFunction<ConfigHolder<T>, T, class_1269>> saveListeners = new ArrayList<>();

    ConfigHolder(GsonConfigSerializer<T> serializer) {
        this.serializer = serializer;
        this.config = serializer.deserialize();
    }

    public T getConfig() {
        return config;
    }

    public void registerSaveListener(BiFunction<ConfigHolder<T>, T, class_1269> listener) {
        saveListeners.add(listener);
    }

    /**
     * Calls the save listeners, then writes the file unless one of them answers other than
     * SUCCESS.
     */
    public void save() {
        for (var listener : saveListeners) {
            if (listener.apply(this, config) != class_1269.field_5812) {
                return;
            }
        }
        serializer.serialize(config);
    }
}
