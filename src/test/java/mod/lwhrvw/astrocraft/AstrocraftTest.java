package mod.lwhrvw.astrocraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the built mod jar in the stand-in host, as the README does, with Mixin applying
 * MixinWorldRenderer, and reads the frames it prints.
 */
class AstrocraftTest {

    /**
     * Both paths come from system properties the build must set; a missing one throws when the
     * class loads, so every test fails.
     */
    private static final Path MOD_JAR = Path.of(System.getProperty("modJar"));
    private static final Path HOST_JAR = Path.of(System.getProperty("hostJar"));
    /**
     * This is full red at alpha 1. The night sky test expects it back as 1.0 0.0 0.0.
     */
    private static final String RED = "\"color\": {\"red\": 255, \"green\": 0, \"blue\": 0, \"alpha\": 1}";

    /** The game directory. */
    @TempDir
    Path dir;

    /** Writes the config (unless null), starts the host in the game directory, returns its frames. */
    private List<String> run(Path modJar, String config, String... args) throws Exception {
        // The directory is new for each test but kept across runs within one, so a null config
        // reuses whatever file an earlier run left or wrote.
        if (config != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/astrocraft.json"), config);
        }
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", HOST_JAR.toString(), modJar.toString()));
        command.addAll(List.of(args));
        // The host runs in the game directory, so config/astrocraft.json resolves there. Standard
        // error is discarded, so reading standard output to its end before waitFor cannot stall on
        // a full pipe.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails the test with the whole output as the message.
        assertEquals(0, process.waitFor(), out);
        // Text before the first "frame " is dropped; each element is one frame's output, starting
        // after the marker.
        List<String> frames = new ArrayList<>(Arrays.asList(out.split("frame ")));
        frames.remove(0);
        return frames;
    }

    /** A copy of the mod jar with another star catalogue, or none when null. */
    private Path withStars(String stars) throws Exception {
        Path jar = Files.createTempFile(dir, "mod", ".jar");
        try (ZipFile in = new ZipFile(MOD_JAR.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
            for (ZipEntry entry : in.stream().toList()) {
                if (!entry.getName().equals("assets/astrocraft/stars.txt")) {
                    // A fresh entry carries only the name, so size and compression fields are set
                    // anew on writing.
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    in.getInputStream(entry).transferTo(out);
                } else if (stars != null) {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write(stars.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return jar;
    }

    /** The decimal numbers on the frame's line for the label: direction and size, then colour. */
    private static double[] values(String frame, String label) {
        // Only the first match is used; '.' stops at the line end, so only the rest of that line
        // is read.
        Matcher line = Pattern.compile("  " + label + ": (.*)").matcher(frame);
        assertTrue(line.find(), frame);
        // Only numbers with a decimal point count, so integers on the line are skipped. The tests
        // read index 0 as altitude, 1 as azimuth, 2 as size, and 3 to 6 as red, green, blue,
        // alpha.
        return Pattern.compile("-?\\d+\\.\\d+").matcher(line.group(1)).results().mapToDouble(m -> Double.parseDouble(m.group())).toArray();
    }

    /**
     * The regex needs one group holding the integer; the first match is used.
     */
    private static int integer(String frame, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(frame);
        assertTrue(matcher.find(), frame);
        return Integer.parseInt(matcher.group(1));
    }

    private static int quads(String frame) {
        return integer(frame, "stars: (\\d+) quads");
    }

    /** The angle in degrees between the directions (altitude, azimuth) of two labels. */
    private static double separation(String frame, String label, String other) {
        double[] a = values(frame, label);
        double[] b = values(frame, other);
        double[] u = unit(a[0], a[1]);
        double[] v = unit(b[0], b[1]);
        // The clamp keeps rounding, such as 1.0000000000000002 for equal directions, out of acos,
        // which gives NaN above 1.
        return Math.toDegrees(Math.acos(Math.min(1, u[0] * v[0] + u[1] * v[1] + u[2] * v[2])));
    }

    private static double[] unit(double alt, double az) {
        double a = Math.toRadians(alt);
        double z = Math.toRadians(az);
        // Altitude 90 gives (0, 1, 0); altitude 0 with azimuth 0 gives (0, 0, 1).
        return new double[] {Math.cos(a) * Math.sin(z), Math.sin(a), Math.cos(a) * Math.cos(z)};
    }

    private static String customStar(double magn, double ra, double de) {
        return "[{\"magn\": " + magn + ", \"ra\": " + ra + ", \"de\": " + de + ", " + RED + "}]";
    }

    /** Job 1 and 9: the first start writes the defaults; values edited in the file apply at start. */
    @Test
    void startWritesDefaultConfigThatIsReadBack() throws Exception {
        // Each bare number is one frame at that time. With no config file, the first start writes
        // the defaults.
        String frame = run(MOD_JAR, null, "13000").get(0);
        Path file = dir.resolve("config/astrocraft.json");
        String config = Files.readString(file);
        assertTrue(config.contains("\"Castillo\"") && config.contains("\"customStars\": []") && config.contains("\"red\": 223"), config);
        assertTrue(frame.contains("position_color") && quads(frame) > 30000, frame);
        // The replace needs the exact pretty-printed form; if it misses, the file is unchanged and
        // the quads stay above 0.
        Files.writeString(file, config.replace("\"enableRealStars\": true", "\"enableRealStars\": false")
                .replace("\"enablePlanets\": true", "\"enablePlanets\": false"));
        assertEquals(0, quads(run(MOD_JAR, null, "13000").get(0)));
    }

    /** Job 2: copyCount copies a star; a malformed line stops the load; a missing file is ignored. */
    @Test
    void catalogueLoadsUntilMalformedLine() throws Exception {
        String config = "{\"enablePlanets\": false, \"copyCount\": 3}";
        assertEquals(6, quads(run(withStars("1 0 60 1 1 1\n2 90 60 1 1 1\n"), config, "13000").get(0)));
        assertEquals(3, quads(run(withStars("1 0 60 1 1 1\n2 90 x 1 1 1\n3 180 60 1 1 1\n"), config, "13000").get(0)));
        assertEquals(0, quads(run(withStars(null), config, "13000").get(0)));
    }

    /** Job 3: planets with their moons, custom stars, colours on and off, size and alpha from magnitude. */
    @Test
    void nightSkyDrawsPlanetsMoonsAndCustomStars() throws Exception {
        String moon = "{\"name\": \"M\", \"iMagnitude\": -1, \"sMagnitude\": -1, \"distance\": 1, \"period\": 0.1}";
        String planets = "[{\"name\": \"P\", \"iMagnitude\": -3, \"sMagnitude\": -2, \"distance\": 5, \"period\": 12, \"moons\": [" + moon + "]}]";
        // One planet and its moon, one copy each, give 2 quads.
        assertEquals(2, quads(run(MOD_JAR, "{\"enableRealStars\": false, \"copyCount\": 1, \"planets\": " + planets + "}", "13000").get(0)));
        List<String> frames = run(MOD_JAR, "{\"enableRealStars\": false, \"enablePlanets\": false, \"copyCount\": 1, \"customStars\": "
                + customStar(1, 90, 60) + "}", "13000", "--set", "enableStarColor=false", "13000", "--set", "customStars=" + customStar(3, 90, 60), "13000");
        double[] bright = values(frames.get(0), "first star");
        assertEquals("1.0 0.0 0.0", bright[3] + " " + bright[4] + " " + bright[5]);
        // Green is 1 with colour off, against 0 with it on.
        assertEquals(1.0, values(frames.get(1), "first star")[4]);
        double[] faint = values(frames.get(2), "first star");
        // The fainter star is smaller (index 2) and less opaque (index 6).
        assertTrue(faint[2] < bright[2] && faint[6] < bright[6], frames.get(2));
    }

    /** A planet behind the sun is dropped, and drawn away from the sun on the rest of its orbit. */
    @Test
    void planetBehindTheSunIsDropped() throws Exception {
        List<String> args = new ArrayList<>();
        for (int day = 0; day < 400; day++) {
            // This gives one frame a day at the same hour, 24000 apart, over 400 days.
            args.add(Integer.toString(6000 + day * 24000));
        }
        String planets = "[{\"name\": \"P\", \"iMagnitude\": -3, \"sMagnitude\": -3, \"distance\": 100, \"period\": 1000}]";
        int dropped = 0;
        for (String frame : run(MOD_JAR, "{\"enableRealStars\": false, \"copyCount\": 1, \"copyRange\": 0, \"planets\": " + planets + "}",
                args.toArray(String[]::new))) {
            if (quads(frame) == 0) {
                dropped++;
            } else {
                // A planet that is drawn stays more than 4.5 degrees from the sun.
                assertTrue(separation(frame, "first star", "sun") > 4.5, frame);
            }
        }
        assertTrue(dropped > 0);
    }

    /**
     * Stars under the sun are left out unless brighter than magnitude 2; stars under the moon always. The
     * sun starts the year at right ascension 0, for custom stars as for catalogue stars.
     */
    @Test
    void starsUnderTheSunAndMoonAreLeftOut() throws Exception {
        // Frames: a magnitude 1 star on the sun, kept; magnitude 3 there, dropped; magnitude 1 at
        // right ascension 180, under the moon, dropped; the same at declination 10, kept near the
        // moon.
        List<String> frames = run(MOD_JAR, "{\"enableRealStars\": false, \"enablePlanets\": false, \"copyCount\": 1, \"copyRange\": 0, "
                + "\"moonInclination\": 0, \"customStars\": " + customStar(1, 0, 0) + "}", "6000",
                "--set", "customStars=" + customStar(3, 0, 0), "6000", "--set", "customStars=" + customStar(1, 180, 0), "6000",
                "--set", "customStars=" + customStar(1, 180, 10), "6000");
        assertTrue(separation(frames.get(0), "first star", "sun") < 1, frames.get(0));
        assertEquals(0, quads(frames.get(1)));
        assertEquals(0, quads(frames.get(2)));
        assertTrue(separation(frames.get(3), "first star", "moon") < 11, frames.get(3));
    }

    /** Job 4 and 9: rebuilt on a save, a new time slot or a spyglass change, once each. */
    @Test
    void starBufferIsRebuiltOnlyWhenNeeded() throws Exception {
        List<String> frames = run(MOD_JAR, "{\"enablePlanets\": false}", "13000", "13100", "14000", "--set", "baseSize=0.2", "14100",
                "14200", "--spyglass", "on", "14300", "14400", "--set", "baseSize=0.3", "15000", "15100");
        List<Boolean> rebuilt = frames.stream().map(frame -> frame.contains("(rebuilt)")).toList();
        // 13000 builds; 13100 shares its slot; 14000 is a new slot; the save before 14100
        // rebuilds; the spyglass before 14300 rebuilds; at 15000 the save and the new slot give
        // one rebuild.
        assertEquals(List.of(true, false, true, true, false, true, false, true, false), rebuilt);
    }

    /** Job 5: the sun is tilted by the latitude (or the player's Z) and the season; the glow turns with both, in polar night too. */
    @Test
    void angledSkyFollowsLatitudeAndSeason() throws Exception {
        // Frames: latitude 40; latitude from Z 400; flat sky; latitude −30 in another season; then
        // at 36000 with a 4-day year, latitudes 0, 40 and 80.
        List<String> frames = run(MOD_JAR, "{\"latitude\": 40}", "6000", "--set", "latitude=1000", "--z", "400", "6000",
                "--set", "angledSky=false", "6000", "--set", "angledSky=true", "--set", "latitude=-30", "--set", "seasonOffset=90", "6000",
                "--set", "seasonOffset=0", "--set", "yearLength=4", "--set", "latitude=0", "36000", "--set", "latitude=40", "36000",
                "--set", "latitude=80", "36000");
        // Latitude 40 gives 90 − 40 = 50 degrees.
        assertEquals(50, values(frames.get(0), "sun")[0], 0.5);
        assertEquals(54, values(frames.get(1), "sun")[0], 0.5);
        assertEquals(90, values(frames.get(2), "sun")[0], 0.01);
        assertEquals(83.45, values(frames.get(3), "sun")[0], 0.5);
        assertTrue(frames.get(3).contains("glow: none"));
        assertEquals(0, values(frames.get(4), "glow")[0], 0.5);
        assertTrue(Math.abs(values(frames.get(5), "glow")[0]) > 5, frames.get(5));
        assertEquals(90, values(frames.get(6), "glow")[0], 0.5);
    }

    /** Job 6: the moon follows its phase angle, scale and monthLength (0 too); the new moon is hidden. */
    @Test
    void moonFollowsPhaseAndMonthLength() throws Exception {
        // Frames: 6000, 12000 and 18000 with a one-day month; 12000 with hideNewMoon off;
        // monthLength 0 at 48000; a 29.53-day month at 174000.
        List<String> frames = run(MOD_JAR, "{\"monthLength\": 1, \"moonInclination\": 0}", "6000", "12000", "18000",
                "--set", "hideNewMoon=false", "12000", "--set", "monthLength=0", "48000", "--set", "monthLength=29.53", "174000");
        assertEquals(180, separation(frames.get(0), "moon", "sun"), 1);
        // With hideNewMoon on, the moon's red is 0 here. Frame 3, at the same time with it off,
        // has 1.
        assertEquals(0, values(frames.get(1), "moon")[3]);
        assertEquals(0, separation(frames.get(2), "moon", "sun"), 1);
        assertNotEquals(integer(frames.get(0), "phase (-?\\d+)"), integer(frames.get(2), "phase (-?\\d+)"));
        assertEquals(1, values(frames.get(3), "moon")[3]);
        int phase = integer(frames.get(4), "phase (-?\\d+)");
        // Phase must stay within 0 to 7 even with monthLength 0.
        assertTrue(phase >= 0 && phase < 8, frames.get(4));
        assertNotEquals(values(frames.get(0), "moon")[2], values(frames.get(5), "moon")[2]);
    }

    /** Job 7: eclipses colour the sun and moon; rain fades them; starBrightnessBase scales the stars. */
    @Test
    void eclipsesRainAndBrightness() throws Exception {
        // Frames: 18000, 6000, eclipses off at 18000, rain at 18000, then no rain with
        // starBrightnessBase 0.5.
        List<String> frames = run(MOD_JAR, "{\"monthLength\": 1, \"moonInclination\": 0}", "18000", "6000",
                "--set", "enableEclipses=false", "18000", "--rain", "1", "18000", "--rain", "0", "--set", "starBrightnessBase=0.5", "18000");
        // At 18000 the moon is on the sun, and the sun's red drops to 0.
        assertEquals(0, values(frames.get(0), "sun")[3]);
        double[] moon = values(frames.get(1), "moon");
        // At 6000 the moon is reddened: red > green > blue, with blue under 0.1.
        assertTrue(moon[3] > moon[4] && moon[4] > moon[5] && moon[5] < 0.1, frames.get(1));
        assertEquals(1, values(frames.get(2), "sun")[3]);
        // Full rain takes the sun's alpha and the stars' value to 0.
        assertEquals(0, values(frames.get(3), "sun")[6]);
        assertEquals(0, values(frames.get(3), "stars")[3]);
        // The stars' value is 8 here, and 0.5 once starBrightnessBase is 0.5.
        assertEquals(8, values(frames.get(2), "stars")[3]);
        assertEquals(0.5, values(frames.get(4), "stars")[3]);
    }

    /** Job 8: the spyglass raises the magnitude limit and shrinks the stars. */
    @Test
    void spyglassRaisesLimitAndShrinksStars() throws Exception {
        String stars = "[{\"magn\": 1, \"ra\": 90, \"de\": 60}, {\"magn\": 3, \"ra\": 90, \"de\": -60}]";
        List<String> frames = run(MOD_JAR, "{\"enableRealStars\": false, \"enablePlanets\": false, \"copyCount\": 1, \"magnitudeLimit\": 2, "
                + "\"customStars\": " + stars + "}", "13000", "--spyglass", "on", "13000");
        // Limit 2 keeps only the magnitude 1 star; the spyglass lets the magnitude 3 one in.
        assertEquals(1, quads(frames.get(0)));
        assertEquals(2, quads(frames.get(1)));
        assertTrue(values(frames.get(1), "first star")[2] < values(frames.get(0), "first star")[2]);
    }
}
