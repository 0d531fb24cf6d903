package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Minecraft's ResourceManager.
 */
public interface class_3300 {

    /** Open a resource; a missing one throws. */
    InputStream open(class_2960 id) throws IOException;
}
