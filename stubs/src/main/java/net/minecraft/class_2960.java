package net.minecraft;

/**
 * Stand-in for Minecraft's Identifier: a namespace and a path.
 */
public class class_2960 {

    private final String namespace;
    private final String path;

    /**
     * Unlike Minecraft, never checks characters.
     */
    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    /** Where the resource lies in a jar: assets/NAMESPACE/PATH. */
    public String assetPath() {
        return "assets/" + namespace + "/" + path;
    }
}
