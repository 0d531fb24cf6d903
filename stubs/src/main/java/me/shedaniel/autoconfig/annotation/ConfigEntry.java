package me.shedaniel.autoconfig.annotation;

/**
 * Stand-in for Cloth Config's AutoConfig @ConfigEntry annotations, which only shape the settings
 * screen (not part of this stand-in).
 */
public class ConfigEntry {

    /**
     * Not RUNTIME-retained, unlike Cloth's.
     */
    public @interface Category {
        String value();
    }

    public @interface BoundedDiscrete {
        long min() default 0;

        long max();
    }

    public static class Gui {

        public @interface Tooltip {
            int count() default 1;
        }

        public @interface TransitiveObject {
        }

        public @interface Excluded {
        }
    }
}
