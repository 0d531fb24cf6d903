package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3264;

/**
 * Stand-in for Fabric API's ResourceManagerHelper: keeps the reload listeners registered for each
 * resource type, for the game to call on a resource reload.
 */
public class ResourceManagerHelper {

    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);

    private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) {
        // This adds duplicate ids too; Fabric API skips a repeated id.
        listeners.add(listener);
    }

    /**
     * The registered listeners, in the order they were registered (called by the game).
     */
    public List<SimpleSynchronousResourceReloadListener> getListeners() {
        return listeners;
    }
}
