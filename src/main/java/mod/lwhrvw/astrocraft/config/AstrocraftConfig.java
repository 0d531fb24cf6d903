/*
 * Defines the settings object that AutoConfig registers with a Gson serializer, with public fields
 * grouped into GUI categories that carry bounds and tooltips. Other classes read the fields
 * directly, for example the update slot, latitude, year and month lengths, and star copy settings.
 * The nested Planet, Star and Color types describe list entries. A Planet holds its moons as a
 * list of the same type, and Color stores 0-255 channels with getters that scale them to 0-1.
 */
package mod.lwhrvw.astrocraft.config;

import java.util.List;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;

import mod.lwhrvw.astrocraft.Astrocraft;

/**
 * AutoConfig stores these settings under this name.
 */
@Config(name = "astrocraft")

/**
 * Astrocraft configuration options.
 *
 * Categories:
 *  - general: Low-level settings that are commonly adjusted
 *  - stars: Star rendering options
 *  - sun: Angled sky and sunlight configuration
 *  - moon: Lunar sky cycle tuning
 *  - planets: In-game planet settings
 *  - advanced: Update timing and star copy settings
 */
public class AstrocraftConfig implements ConfigData {

    @ConfigEntry.Category("general")
    public boolean enableStarColor = true;

    /**
     * Astrocraft.getMagnitudeLimit adds 0.2 to this and multiplies by 1.6 through a spyglass, so 5
     * becomes 5.2, or 8.32 with a spyglass.
     */
    @ConfigEntry.Category("general")
    @ConfigEntry.Gui.Tooltip()
    @ConfigEntry.BoundedDiscrete(max = 6, min = 0)
    public int magnitudeLimit = 5;

    /**
     * Values beyond +/-90 switch to a Y-based latitude of 90 * Y / latitude, so a setting of 180
     * at Y = 90 gives 45 degrees; the default of -30 stays fixed.
     */
    @ConfigEntry.Category("general")
    public double latitude = -30;

    @ConfigEntry.Category("stars")
    public boolean enableRealStars = true;

    @ConfigEntry.Category("stars")
    public boolean enableCustomStars = true;

    @ConfigEntry.Category("stars")
    public float baseSize = 0.30f;

    @ConfigEntry.Category("stars")
    public float maxSizeMultiplier = 1.3f;

    @ConfigEntry.Category("stars")
    public float starBrightnessBase = 8.0f;

    @ConfigEntry.Category("stars")
    public float starBrightnessModifier = 2.0f;

    @ConfigEntry.Category("stars")
    public List<Star> customStars = List.of();

    @ConfigEntry.Category("sun")
    @ConfigEntry.Gui.Tooltip()
    public boolean angledSky = true;

    /**
     * In days of 24000 ticks; the tropical angle is 360 * time / 24000 / yearLength plus
     * seasonOffset degrees.
     */
    @ConfigEntry.Category("sun")
    @ConfigEntry.Gui.Tooltip()
    public double yearLength = 365.25;

    @ConfigEntry.Category("sun")
    @ConfigEntry.BoundedDiscrete(max = 100, min = 0)
    public int sunLight = 100;

    @ConfigEntry.Category("sun")
    @ConfigEntry.BoundedDiscrete(max = 100, min = 0)
    public int ambientLight = 10;

    @ConfigEntry.Category("moon")
    public boolean hideNewMoon = true;

    /**
     * Values below 1e-6 are replaced by 9999999 days, which holds the phase angle almost still.
     */
    @ConfigEntry.Category("moon")
    @ConfigEntry.Gui.Tooltip()
    public double monthLength = 29.53;

    @ConfigEntry.Category("moon")
    @ConfigEntry.BoundedDiscrete(max = 100, min = 0)
    public int moonLight = 25;

    /**
     * Amplitude in degrees of the moon's declination off the ecliptic, applied as a sine of the
     * draconic angle.
     */
    @ConfigEntry.Category("moon")
    public double moonInclination = 12.875;

    @ConfigEntry.Category("moon")
    public boolean enableEclipses = true;

    @ConfigEntry.Category("planets")
    public boolean enablePlanets = true;

    @ConfigEntry.Category("planets")
    public double sunDistance = 1.0;

    /**
     * Arguments run name, two magnitudes, distance, period, inclination, eccentricity, color;
     * AstrocraftList flattens each entry into an array and appends the parent's array to each
     * moon's.
     */
    @ConfigEntry.Category("planets")
    public List<Planet> planets = List.of(
        // Inner planets
        new Planet("Mercury", 2.88, -2.98, 0.390, 0.240846, 7.01, 0.20563, new Color(223, 239, 255, 1.0f)),
        new Planet("Venus", -4.92, -2.98, 0.723, 0.615198, 3.39, 0.006772, new Color(252, 250, 160, 1.0f)),
        new Planet("Mars", -2.94, 1.86, 1.524, 1.880850, 1.85, 0.09340, new Color(255, 71, 32, 1.0f)),
        // Gas giants and major moons
        new Planet("Jupiter", -2.94, -1.66, 5.20, 11.86200, 1.31, 0.04840, new Color(255, 172, 77, 1.0f), List.of(
                new Planet("Io", 5.0, 6.0, 0.0112782354, 0.0048436, 0.050, 0, new Color(255, 255, 64, 1.0f)),
                new Planet("Europa", 5.3, 6.3, 0.017944105672, 0.0097226, 0.471, 0, new Color(239, 239, 255, 1.0f)),
                new Planet("Ganymede", 4.6, 5.6, 0.028620728224, 0.0195881, 0.204, 0, new Color(255, 239, 223, 1.0f)),
                new Planet("Castillo", 5.65, 6.65, 0.0503402887, 0.0456920, 0.205, 0, new Color(143, 159, 175, 1.0f))
        )),
        new Planet("Saturn", -0.55, 1.17, 9.54, 29.44750, 2.49, 0.05410, new Color(183, 199, 151, 1.0f), List.of(
                new Planet("Titan", 8.0, 9.0, 0.032670785868, 0.0436550, 0.34854, 0, new Color(255, 127, 0, 1.0f))
        )),
        // Default outer planets
        new Planet("Uranus", 5.38, 6.03, 19.8, 84.02050, 0.77, 0.04720, new Color(47, 208, 255, 1.0f)),
        new Planet("Neptune", 7.67, 8.0, 30.0, 164.8, 1.77, 0.00860, new Color(47, 64, 255, 1.0f)),
        new Planet("Pluto", 13.65, 16.30, 39.48, 247.94, 17.14, 0.2488, new Color(255, 255, 255, 1.0f)),
        // Unnamed minor bodies
        new Planet("", 7.60, 7.60, 2.77, 4.60, 10.6, 0.2313, new Color(255, 255, 255, 1.0f)),
        new Planet("", 6.49, 10.65, 2.77, 5.557, 34.83, 0.0758, new Color(255, 255, 255, 1.0f)),
        new Planet("", 5.10, 8.48, 2.36, 3.629, 7.14, 0.0887, new Color(255, 255, 255, 1.0f))
    );

    @ConfigEntry.Category("advanced")
    @ConfigEntry.Gui.Tooltip()
    public boolean deadzone = true;

    /**
     * Game time plus updateOffset is divided by this to get the refresh slot, so it must not be
     * zero; time 2500 with offset 0 gives slot 2.
     */
    @ConfigEntry.Category("advanced")
    public int updateTime = 1000;

    @ConfigEntry.Category("advanced")
    public int updateOffset = 0;

    /**
     * Stars are copied while the loop counter is below this value, so 64 gives 64 copies and 2.5
     * gives 3.
     */
    @ConfigEntry.Category("advanced")
    @ConfigEntry.Gui.Tooltip()
    public double copyCount = 64;

    /**
     * Each copy moves by a uniform random amount within plus or minus this many degrees in right
     * ascension and in declination.
     */
    @ConfigEntry.Category("advanced")
    @ConfigEntry.Gui.Tooltip()
    public double copyRange = 0.004;

    @ConfigEntry.Category("advanced")
    public double seasonOffset = 0;

    public static class Planet {

        public String name;

        // The two magnitude values of the planet.
        @ConfigEntry.Gui.Tooltip(count = 2)
        public double iMagnitude;
        @ConfigEntry.Gui.Tooltip(count = 2)
        public double sMagnitude;

        @ConfigEntry.Gui.Tooltip(count = 1)
        public double distance;
        @ConfigEntry.Gui.Tooltip(count = 1)
        public double period;

        public double inclination;
        public double eccentricity;

        @ConfigEntry.Gui.TransitiveObject
        public Color color;

        /**
         * An empty list ends the recursion in AstrocraftList.genPlanetArray.
         */
        public List<Planet> moons = List.of();

        public Planet() {
            // A blank entry has distance and period of 1.0 and a white color.
            this("", 0.0, 0.0, 1.0, 1.0, 0.0, 0.0, new Color());
        }

        public Planet(String pname, double iMag, double sMag, double dist, double per, double inc, double ecc, Color col) {
            this.name = pname;
            this.iMagnitude = iMag;
            this.sMagnitude = sMag;
            this.distance = dist;
            this.period = per;
            this.color = col;
            this.inclination = inc;
            this.eccentricity = ecc;
        }

        public Planet(String pname, double iMag, double sMag, double dist, double per, double inc, double ecc, Color col, List<Planet> moonls) {
            this(pname, iMag, sMag, dist, per, inc, ecc, col);
            this.moons = moonls;
        }

        /**
         * The sum is multiplied by 741611.9 and truncated to an int seed, and the weather seed
         * (0-7) is added to it. The angle therefore stays fixed while the weather stays the same,
         * and it changes when period, distance or inclination changes.
         */
        public double getStartAngle() {
            return Astrocraft.getRandomAngle(this.period * 3.1415 + this.distance * 1.61 + this.inclination);
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Right ascension and declination are in degrees; AstrocraftList rotates ra by 180 and skips
     * stars whose magn exceeds the active magnitude limit.
     */
    public static class Star {

        public String name = "";
        public double magn = 0;
        public double ra = 0;
        public double de = 0;
        @ConfigEntry.Gui.TransitiveObject
        public Color color = new Color();

        public Star() {
        }
    }

    public static class Color {

        /**
         * The getters divide each channel by 255, so 128 becomes about 0.502.
         */
        @ConfigEntry.BoundedDiscrete(max = 255)
        public int red;
        @ConfigEntry.BoundedDiscrete(max = 255)
        public int green;
        @ConfigEntry.BoundedDiscrete(max = 255)
        public int blue;
        /**
         * Hidden from the GUI, so it keeps whatever value the constructor or the saved file gave
         * it.
         */
        @ConfigEntry.Gui.Excluded
        public float alpha;

        public Color() {
            this(255, 255, 255, 1.0f);
        }

        public Color(int red, int green, int blue, float alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }

        public float getRed() {
            return this.red / 255.0f;
        }

        public float getGreen() {
            return this.green / 255.0f;
        }

        public float getBlue() {
            return this.blue / 255.0f;
        }

        @Override
        public String toString() {
            // Gives a line such as 255,255,255,1.000000.
            return String.format("%d,%d,%d,%f", this.red, this.green, this.blue, this.alpha);
        }

    }
}
