package net.minecraft;

/**
 * Stand-in for Minecraft's ClientWorld: the world time, with sky angle, moon phase and rain
 * derived from it.
 */
public class class_638 {

    /** Time of day in ticks, set by the game. */
    public long time;
    /** Rain gradient from 0 to 1, set by the game. */
    public float rain;
    private final class_5271 properties = new class_5271();

    public long method_8532() {
        return time;
    }

    /** Lunar time, the same clock as the time of day. */
    public long method_30271() {
        return time;
    }

    /** Sky angle in turns, 0 at noon (time 6000). */
    public float method_30274(float tickDelta) {
        // Linear here, with tickDelta ignored; Minecraft eases the angle near sunrise and sunset.
        return Math.floorMod(time - 6000, 24000) / 24000.0f;
    }

    /** Moon phase 0 to 7, one a day. */
    public int method_30273() {
        return (int) Math.floorMod(method_30271() / 24000L, 8L);
    }

    public float method_8430(float tickDelta) {
        return rain;
    }

    public class_5271 method_28104() {
        return properties;
    }

    /**
     * Stand-in for the world's level properties: a world with clear weather, which the game here
     * never changes.
     */
    public static class class_5271 {

        public boolean method_197() {
            return false;
        }

        public boolean method_152() {
            return false;
        }

        public double method_28106() {
            return 0.0;
        }
    }
}
