package jn.willfrydev.xrtp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the stand-in server with the plug-in in a temporary folder, as the README's start command does.
 */
abstract class ServerHarness {

    @TempDir
    Path root;

    /** Writes a file of the data folder (the shipped one if it is missing) with each from/to pair replaced. */
    void edit(String file, String... fromTo) throws IOException {
        Path path = root.resolve("plugins/xRtp/" + file);
        String text = Files.exists(path) ? Files.readString(path)
                : new String(getClass().getResourceAsStream("/" + file).readAllBytes(), StandardCharsets.UTF_8);
        for (int i = 0; i < fromTo.length; i += 2) {
            assertTrue(text.contains(fromTo[i]), fromTo[i]);
            text = text.replace(fromTo[i], fromTo[i + 1]);
        }
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    void start() throws Exception {
        StandInServer.start(root.toFile());
    }

    /** Types the lines into the server and returns what it printed meanwhile. */
    List<String> type(String... lines) throws InterruptedException {
        int from = StandInServer.shown.size();
        for (String line : lines) {
            StandInServer.handle(line);
        }
        return shownSince(from);
    }

    /** What the server printed from the given line on. */
    static List<String> shownSince(int from) {
        return List.copyOf(StandInServer.shown.subList(from, StandInServer.shown.size()));
    }

    static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(line -> line.contains(text));
    }

    /** The x, y and z of the first teleport printed, or null. */
    static double[] teleport(List<String> out) {
        return out.stream().filter(line -> line.startsWith("[teleport] ")).findFirst()
                .map(line -> line.split(" ")).map(w -> new double[] {Double.parseDouble(w[2]),
                        Double.parseDouble(w[3]), Double.parseDouble(w[4])}).orElse(null);
    }

    static XRtp plugin() {
        return (XRtp) StandInServer.plugin;
    }
}
