package mod.lwhrvw.astrocraft;

import java.util.Random;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import mod.lwhrvw.astrocraft.config.AstrocraftConfig;
import mod.lwhrvw.astrocraft.config.AstrocraftList;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1269;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class Astrocraft implements ModInitializer {

    public static final String MOD_ID = "astrocraft";
    public static final String MOD_NAME = "Astrocraft";
    /**
     * An instance of the config object, to be populated from the mod's config file.
     */
    public static final AstrocraftConfig CONFIG = AutoConfig
            .register(AstrocraftConfig.class, GsonConfigSerializer::new)
            .getConfig();

    /**
     * An instance of the star data object, to be initialized from the mod's resource file.
     */
    public static final AstrocraftList STARS_LIST = new AstrocraftList();
    /**
     * A logger with the mod ID, for messaging to the log file.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * A flag, set to true when the config file changes.
     */
    private static boolean reloadStars = false;
    /**
     * The last known time slot. This value changes as the game time progresses, and is used to
     * trigger star database refresh.
     */
    private static int lastTS = 0;
    /**
     * The spyglass state.
     */
    private static boolean usingSpyglass = false;
    public Astrocraft() {

    }

    /**
     * Log messages to the logger (which ends up in the log file), prefixed with the mod name.
     *
     * @param level   The log level.
     * @param message The message to output in the log file.
     */
    public static void log(Level level, String message) {
        LOGGER.atLevel(level).log("[" + MOD_NAME + "] {}", message);
    }

    /**
     * Determines whether the star list data needs to be reloaded. This occurs when the config
     * file changes, when we cross a reload time threshold, or when the spyglass state changes.
     *
     * @return True if the star database needs to be reloaded.
     */
    public static boolean shouldReloadStars() {
        // Get the Minecraft client and world.
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        // Assume at spawn without a world.
        long time = 0;
        if (world != null) {
            time = Astrocraft.getWorldTime();
        }
        // Split time into slots of updateTime ticks, with a configurable offset.
        int ts = ((int)time + CONFIG.updateOffset) / CONFIG.updateTime;
        // The config flag is checked first and cleared here, so one save causes exactly one reload
        // even when the slot also changed.
        if (reloadStars) {
            reloadStars = false;
            Astrocraft.lastTS = ts;
            usingSpyglass = isUsingSpyglass();
            return true;
        }
        // Reload based on time.
        if (ts != Astrocraft.lastTS) {
            // Store the new slot so only the first call after a slot boundary reports a reload.
            Astrocraft.lastTS = ts;
            usingSpyglass = isUsingSpyglass();
            return true;
        }
        // Reload based on spyglass usage.
        if (isUsingSpyglass() != usingSpyglass) {
            // Record the new spyglass state so the reload fires once per toggle, not on every
            // call.
            usingSpyglass = isUsingSpyglass();
            return true;
        }
        // No reason to reload.
        return false;
    }

    /**
     * Get the current Minecraft world time of day.
     *
     * @return The time of day in the Minecraft world, or zero without a world.
     */
    public static long getWorldTime() {
        // Get the Minecraft client and world.
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        // Assume at spawn without a world.
        if (world == null) {
            return 0;
        }
        return world.method_8532();
    }

    /**
     * Get the current Minecraft latitude, based on the configured setting or the player's in-game
     * Y coordinate (if configured for an impossible latitude beyond +/-90 degrees).
     *
     * @return The latitude for the given player Y coordinate, or zero if the sky should not be
     * angled at all.
     */
    public static double getLatitude() {
        // Reduce CPU loading for flat skies.
        if (!CONFIG.angledSky) {
            return 0;
        }
        double latitude = CONFIG.latitude;
        // Check for impossible latitudes, to trigger the Y-level calculation.
        if (latitude > 90 || latitude < -90) {
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null) {
                // The equator is at Y = 0.
                latitude = (90 * client.field_1724.method_23321()) / latitude;
            }
        }
        return latitude;
    }

    /**
     * Get the current Minecraft solar tropical cycle angle (in-game year).
     *
     * @return Minecraft solar tropical cycle angle in degrees, plus the configured season offset.
     */
    public static double getTropicalAngle() {
        // One in-game day is 24000 ticks, so this is days elapsed over days per year, in degrees.
        // With yearLength 365.25, one day advances about 0.986 degrees. A yearLength of zero
        // yields infinity.
        return 360.0 * getWorldTime() / 24000.0 / Astrocraft.CONFIG.yearLength + Astrocraft.CONFIG.seasonOffset;
    }

    /**
     * Get the current Minecraft ecliptic declination. This is the primary tilt of the angled sky,
     * which changes in direction and magnitude over the course of an in-game year.
     *
     * @param sunOffset The angular offset from the Sun along the ecliptic.
     * @return Minecraft ecliptic declination at the current time.
     */
    public static double getEclipticDeclination(double sunOffset) {
        // Reduce CPU loading for flat skies.
        if (!CONFIG.angledSky) {
            return 0.0;
        }
        // The Earth's axial tilt.
        final double MAX_DECLINATION = -23.45f;
        // The declination follows a sine wave over the year.
        return MAX_DECLINATION * Math.sin(Math.toRadians(getTropicalAngle() - sunOffset));
    }

    /**
     * Get the current Minecraft ecliptic declination, with no phase offset. This is used for the Sun.
     *
     * @return Minecraft ecliptic declination at the current time of day.
     */
    public static double getSolarDeclination() {
        return getEclipticDeclination(0.0);
    }


    /**
     * Get the Minecraft solar altitude.
     *
     * @param world     The current world object (instance of ClientWorld).
     * @param tickDelta The progress between ticks.
     * @return The solar elevation angle, scaled to turns, minus 0.25f.
     */
    public static float getSolarAltitude(class_638 world, float tickDelta) {
        // Convert the sky angle from turns to radians to get the hour angle.
        var ha = world.method_30274(tickDelta) * Math.PI * 2.0;
        // Apply the same declination as the field of view change.
        var dec = Math.toRadians(getSolarDeclination());
        // The observer's latitude.
        var lat = Math.toRadians(getLatitude());
        // Do the math.
        var alt = Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(ha)) / Math.PI / 2.0;
        // Subtracting 0.25 makes the zenith 0 and the horizon -0.25.
        return (float)alt - 0.25f;
    }

    /**
     * Compute the rough lunar altitude for drawing the moon surface.
     *
     * @param world     The current Minecraft world (instance of ClientWorld).
     * @param tickDelta The progress between ticks.
     * @return The lunar elevation angle, scaled to turns, minus 0.25f.
     */
    public static float getLunarAltitude(class_638 world, float tickDelta) {
        // Convert the sky angle from turns to radians, offset by the lunar phase plus 180 degrees.
        var ha = world.method_30274(tickDelta) * Math.PI * 2.0 + Math.toRadians(getPhaseAngle() + 180.0);
        // Apply the same declination as the field of view change.
        var dec = Math.toRadians(getLunarDeclination());
        // The observer's latitude.
        var lat = Math.toRadians(getLatitude());
        // Do the math.
        var alt = Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(ha)) / Math.PI / 2.0;
        return (float)alt - 0.25f;
    }

    /**
     * Estimate the solar eclipse state, 0 being fully eclipsed and 1 being completely Uneclipsed,
     * and anything between indicating partial eclipse.
     *
     * @return The solar eclipse state at the current time.
     */
    public static float getSolarUneclipsed() {
        if (!CONFIG.enableEclipses || !CONFIG.angledSky) {
            // Eclipses disabled.
            return 1.0f;
        }
        // Normalize the phase angle.
        final double phaseAngle = (360.0 - getPhaseAngle()) % 360.0;
        // The declination of the moon relative to the ecliptic.
        final var relAngle = getLunarRelative();
        // Absolute angular distance from a possible eclipse point.
        final var disp = (float)Math.abs(phaseAngle - 180.0) + (float)Math.abs(relAngle);
        // Magic number 1.38, scaled by the apparent lunar size.
        final var eclipseAngle = (float)(1.38f * getLunarScale());
        // Get the uneclipsed state.
        return class_3532.method_15363(disp / eclipseAngle, 0.0f, 1.0f);
    }

    /**
     * Estimate the lunar eclipse state, 0 being fully eclipsed and 1 being completely Uneclipsed,
     * and anything between indicating partial eclipse.
     *
     * @return The lunar eclipse state at the current time.
     */
    public static float getLunarUneclipsed() {
        if (!CONFIG.enableEclipses || !CONFIG.angledSky) {
            // Eclipses disabled.
            return 1.0f;
        }
        // Normalize the phase angle.
        final double phaseAngle = (360.0 - getPhaseAngle()) % 360.0;
        // The declination of the moon relative to the ecliptic.
        final var relAngle = getLunarRelative();
        // Absolute angular distance from a possible eclipse point.
        final var disp = (float)Math.min(phaseAngle, 360.0 - phaseAngle) + (float)Math.abs(relAngle);
        // Magic number 4.70, scaled inversely by the apparent lunar size.
        final var eclipseAngle = (float)(4.7f / getLunarScale());
        // Get the uneclipsed state.
        return class_3532.method_15363(disp / eclipseAngle, 0.0f, 1.0f);
    }

    /**
     * Get the world's lunar time.
     *
     * @return The lunar time of the current world, or zero without a world.
     */
    public static long getLunarTime() {
        final var client = class_310.method_1551();
        var lunarTime = 0L;
        if (client.field_1687 != null) {
            lunarTime = client.field_1687.method_30271();
        }
        return lunarTime;
    }

    /**
     * Get the current orbital angle of a lunar object in the Minecraft world.
     *
     * @param mult The multiplier for the configured lunar month length.
     * @return The angle of the moon in degrees.
     */
    public static double getLunarAngle(double mult) {
        var monthLength = CONFIG.monthLength;
        // Allow the monthLength to be set to zero to disable phases/etc.
        if (monthLength < 1e-6) {
            monthLength = 9999999.0f;
        }
        // The 6000-tick offset sets angle 0 at lunar time 6000. With mult 1 and month 29.53, one
        // day (24000 ticks) advances about -12.19 degrees.
        return -(360.0 * (getLunarTime() - 6000) / 24000.0 * mult) / monthLength;
    }

    /**
     * Get the current lunar phase angle.
     *
     * @return The phase of the moon in degrees.
     */
    public static double getPhaseAngle() {
        // The synodic angle is the configured month length.
        final var SYNODIC_MULT = 1;
        return getLunarAngle(SYNODIC_MULT);
    }

    /**
     * Return the lunar declination. This is the ecliptic declination at the moon's phase offset,
     * plus the moon's declination relative to the ecliptic.
     *
     * @return The Minecraft lunar declination.
     */
    public static double getLunarDeclination() {
        // Ecliptic declination at the moon's position.
        return getEclipticDeclination(getPhaseAngle()) +
                // Lunar declination relative to the ecliptic (draconic cycle).
                getLunarRelative();
    }

    /**
     * Get the approximate angle of the moon in its draconic cycle.
     *
     * @return The draconic angle in degrees.
     */
    public static double getDraconicAngle() {
        // The standard draconic month is 27.2122 days.
        final var DRACONIC_MULT = 1.0852019153813806;
        // Approximate by taking the lunar angle with a random sky seed offset.
        return getLunarAngle(DRACONIC_MULT) + getRandomAngle(DRACONIC_MULT);
    }

    /**
     * Returns the lunar declination relative to the ecliptic.
     *
     * @return The position of the moon relative to the ecliptic.
     */
    public static double getLunarRelative() {
        return CONFIG.moonInclination * Math.sin(Math.toRadians(getDraconicAngle()));
    }

    /**
     * Calculate an approximate angle of the moon in its anomalistic cycle (perigee to perigee).
     *
     * @return The anomalistic angle in degrees.
     */
    public static double getApsisAngle() {
        // The anomalistic month is about 27.55 days.
        final var ANOMALISTIC_MULT = 1.0717136089730723;
        // Approximate by taking the lunar angle with a random sky seed offset.
        return getLunarAngle(ANOMALISTIC_MULT) + getRandomAngle(ANOMALISTIC_MULT);
    }

    /**
     * Calculate a rough lunar scale factor from 0.93-1.07, where values less than one represent
     * the apogee (farthest part of the Moon's orbit) and higher values represent the perigee
     * (closest approach to the Earth).
     *
     * @return The overall scale multiplier for the Moon sprite's size.
     */
    public static double getLunarScale() {
        // The sine keeps the result within 0.93 to 1.07.
        return 1.0 + 0.07 * Math.sin(Math.toRadians(getApsisAngle()));
    }

    /**
     * Gets the local spyglass state.
     *
     * @return true if the player is looking through a spyglass.
     */
    public static boolean isUsingSpyglass() {
        var client = class_310.method_1551();
        return client.field_1724 != null && client.field_1724.method_31550();
    }

    /**
     * Gets a magnitude scale factor to adjust visibility while the player is using a spyglass.
     *
     * @return The magnitude scale factor.
     */
    public static double getSpyglassMagnitudeScale() {
        final var MAGNIFICATION = 1.6;
        return MAGNIFICATION;
    }

    /**
     * Gets a size scale factor to adjust visibility while the player is using a spyglass.
     *
     * @param magn The magnitude.
     * @return The size scale factor.
     */
    public static double getSpyglassSizeScale(double magn) {
        final var SIZE_MIN = 10.0;
        // With SIZE_MIN 10, magnitude 5 gives 5.0. Anything at magnitude -9 or below is floored at
        // 1/3.
        return Math.max(SIZE_MIN + magn, 1.0) / 3.0;
    }

    /**
     * Get the currently active magnitude limit, which is raised while the player is using a
     * spyglass.
     */
    public static double getMagnitudeLimit() {
        double magLimit = Astrocraft.CONFIG.magnitudeLimit;
        // The 0.2 margin lets stars slightly dimmer than the configured integer limit show.
        // Default 5 gives 5.2, or 8.32 with the spyglass.
        magLimit += 0.2;

        if (isUsingSpyglass()) {
            // This is a multiplicative scale, so a limit of 0 still becomes 0.32 with the
            // spyglass.
            magLimit *= getSpyglassMagnitudeScale();
        }

        return magLimit;
    }

    /**
     * Generate a seed from the world's weather state, so that random sky angles change with the
     * weather.
     *
     * @return An integer seed value from 0 to 7, or zero without a world.
     */
    public static int getSeed() {
        final var client = class_310.method_1551();
        final var world = client.field_1687;
        if (world == null) {
            return 0;
        }
        final var level = world.method_28104();
        // Each weather condition sets one bit, giving 8 distinct seeds from 0 to 7.
        int seed = 0;
        if (level.method_197()) {
            seed++;
        }
        if (level.method_152()) {
            seed += 2;
        }
        // Strictly above 0.9, so a level of exactly 0.9 does not set this bit.
        if (level.method_28106() > 0.9) {
            seed += 4;
        }
        return seed;
    }

    /**
     * Generate a random angle from the given seed combined with the world's weather seed.
     *
     * @param seed The seed offset.
     * @return A single random angle.
     */
    public static double getRandomAngle(int seed) {
        // A fresh Random built from the same seed always returns the same first double, so the
        // angle only changes when the weather seed changes.
        Random rand = new Random(getSeed() + seed);
        return rand.nextDouble() * 360;
    }

    /**
     * Generate a random angle from a floating-point seed combined with the world's weather seed.
     *
     * @param sourceRate A value used to derive the integer seed.
     * @return A single random angle.
     */
    public static double getRandomAngle(double sourceRate) {
        final double base = 741611.9;
        // Scaling before truncation keeps nearby rates apart: 1.0852 and 1.0717 map to integers
        // about 10000 apart.
        return getRandomAngle((int)(sourceRate * base));
    }

    @Override
    public void onInitialize() {
        // This code runs as soon as Minecraft is in a mod-load-ready state.
        // However, some things (like resources) may still be uninitialized.
        // Proceed with mild caution.

        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return new class_2960(MOD_ID, "stardataloader");
            }

            @Override
            public void method_14491(class_3300 manager) {
                // Runs on every client resource reload, so the star list is rebuilt each time
                // resources change.
                try (var stream = manager.open(new class_2960(MOD_ID, "stars.txt"))) {
                    STARS_LIST.loadStars(stream);
                } catch (Exception e) {
                    // Missing or unreadable star data is ignored.
                }
            }
        });

        AutoConfig.getConfigHolder(AstrocraftConfig.class).registerSaveListener((manager, data) -> {
            // Reload the star database, which will in turn cause custom stars and planets to refresh.
            Astrocraft.reloadStars = true;
            // SUCCESS lets the save go on; the flag is read later by shouldReloadStars.
            return class_1269.field_5812;
        });
    }
}
