/*
 * Starts a host class in a child JVM on the test classpath, writes the script to its input one
 * command per line, and returns everything it printed, errors included.
 */
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs an example host in its own JVM (the stand-ins keep one server per JVM) and returns what it printed. */
public final class Hosts {
    private Hosts() {}

    public static String paper(Path dir, String... lines) throws Exception {
        return run("host.PaperHost", dir, lines);
    }

    public static String fabric(Path dir, String... lines) throws Exception {
        return run("host.FabricHost", dir, lines);
    }

    private static String run(String main, Path dir, String... lines) throws IOException, InterruptedException {
        // Surefire's property is preferred when set, else this JVM's classpath.
        String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath, main, dir.toString()).redirectErrorStream(true).start();
        process.getOutputStream().write((String.join("\n", List.of(lines)) + "\n").getBytes(StandardCharsets.UTF_8));
        // Closing the input marks the end of the script.
        process.getOutputStream().close();
        // Output is read to the end before waiting, so the child cannot block on a full pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor(60, TimeUnit.SECONDS);
        return out;
    }
}
