package mod.lwhrvw.astrocraft.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import mod.lwhrvw.astrocraft.Astrocraft;

/**
 * Holds star and planet rows as flat double arrays. Star rows are {magn, ra, de, r, g, b}.
 */
public class AstrocraftList {

    /**
     * Captured once at class load, so this is the same object as Astrocraft.CONFIG.
     */
    private static final AstrocraftConfig CONFIG = Astrocraft.CONFIG;
    /**
     * The stars loaded from the resource file.
     */
    private ArrayList<double[]> stars = new ArrayList<>();
    /**
     * The custom stars loaded from the config.
     */
    private ArrayList<double[]> cstars = new ArrayList<>();
    /**
     * The planets loaded from the config.
     */
    private ArrayList<double[]> planets = new ArrayList<>();

    /**
     * Load the list of stars from the given InputStream, one star per line.
     *
     * @param stream The InputStream of space-separated stellar data.
     */
    public void loadStars(InputStream stream) {
        // Clear out the old values.
        stars.clear();
        try (Scanner scanner = new Scanner(stream)) {
            while (scanner.hasNextLine()) {
                String str = scanner.nextLine();
                // Each line needs at least 6 space-separated numbers. A short or malformed line
                // throws and stops the load, keeping earlier rows.
                String[] data = str.split(" ");
                // The star magnitude of this star.
                final double magn = Double.parseDouble(data[0]);
                // Right ascension, rotated by 180 degrees.
                final double ra = (Double.parseDouble(data[1]) + 180.0) % 360.0;
                // Declination on the celestial coordinate grid.
                final double de = Double.parseDouble(data[2]);
                // Red, Green, and Blue color values for star color display.
                final double red = Double.parseDouble(data[3]);
                final double green = Double.parseDouble(data[4]);
                final double blue = Double.parseDouble(data[5]);
                // Expand the star into a cluster of similar stars.
                for (int i = 0; i < CONFIG.copyCount; i++) {
                    // Randomly vary the Right Ascension and Declination coordinates.
                    double ara = ra + (Math.random() * 2 - 1) * CONFIG.copyRange;
                    double ade = de + (Math.random() * 2 - 1) * CONFIG.copyRange;
                    // Store an array with the star information.
                    double[] star = {magn, ara, ade, red, green, blue};
                    this.stars.add(star);
                }
            }
            // Clear custom stars, which will reload themselves the next time the getter is called.
            cstars.clear();
        } catch (Exception e) {
            // Report the error and keep the stars loaded so far.
            System.out.println("An error occurred.");
            e.printStackTrace();
        }
    }

    private void loadCustomStars() {
        // Clear out the old values.
        cstars.clear();
        // Copy custom stars.
        for (AstrocraftConfig.Star star : CONFIG.customStars) {
            // Skip stars that are too dim to show up.
            if (star.magn > Astrocraft.getMagnitudeLimit()) {
                continue;
            }
            // Expand the star into a cluster of similar stars.
            for (int i = 0; i < CONFIG.copyCount; i++) {
                // Randomly vary the Right Ascension (rotated by 180 degrees, as for the resource
                // stars) and Declination coordinates.
                double ara = (star.ra + 180.0) % 360.0 + (Math.random() * 2.0 - 1.0) * CONFIG.copyRange;
                double ade = star.de + (Math.random() * 2.0 - 1.0) * CONFIG.copyRange;
                // Store an array with the star information.
                double[] starray = {star.magn, ara, ade, star.color.getRed(), star.color.getGreen(), star.color.getBlue()};
                this.cstars.add(starray);
            }
        }

    }

    /**
     * Prepares the planets array, with recursion.
     */
    private void genPlanetArray(AstrocraftConfig.Planet planet, double[] parent) {
        // The two magnitude values of the planet.
        double cmagn = planet.iMagnitude;
        double fmagn = planet.sMagnitude;
        // Convert the planet's 0-255 color values into normalized floating-point values.
        AstrocraftConfig.Color color = planet.color;
        double red = color.getRed();
        double green = color.getGreen();
        double blue = color.getBlue();
        // The orbital distance of the planet.
        double dist = planet.distance;
        // The orbital period of the planet.
        double year = planet.period;
        // The orbital inclination of the planet.
        double inc = planet.inclination;
        // Build an array with the planet information.
        double[] planetArray = {cmagn, fmagn, red, green, blue, dist, year, inc};
        // Append the parent's data.
        double[] both = Arrays.copyOf(planetArray, planetArray.length + parent.length);
        System.arraycopy(parent, 0, both, planetArray.length, parent.length);
        // Add an entry for the planet.
        this.planets.add(both);
        for (AstrocraftConfig.Planet moon : planet.moons) {
            // Passes only the moon's own 8 values, not the combined array, so a moon's moon gets
            // just its direct parent appended.
            genPlanetArray(moon, planetArray);
        }
    }

    private void genPlanetArray(AstrocraftConfig.Planet planet) {
        // Non-recursive interface to generate an empty parent array.
        genPlanetArray(planet, new double[0]);
    }


    private void loadPlanets() {
        this.planets.clear();
        // Load configured planets.
        for (AstrocraftConfig.Planet planet : CONFIG.planets) {
            genPlanetArray(planet);
        }
    }

    public AstrocraftList() {
        // Build the initial custom star and planet lists.
        loadCustomStars();
        loadPlanets();
    }

    /**
     * Get the loaded stars.
     *
     * @return The stars loaded by the last call to loadStars.
     */
    public ArrayList<double[]> getStars() {
        return this.stars;
    }

    /**
     * Get the custom stars, reloaded from the config on every call.
     *
     * @return The (always refreshed) loaded stars.
     */
    public ArrayList<double[]> getCustomStars() {
        // Reload custom stars.
        this.loadCustomStars();
        return this.cstars;
    }

    /**
     * Get the planets, reloaded from the config on every call.
     *
     * @return The (always refreshed) loaded planets.
     */
    public ArrayList<double[]> getPlanets() {
        // Reload planets.
        this.loadPlanets();
        return this.planets;
    }
}
