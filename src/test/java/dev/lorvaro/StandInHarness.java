/*
 * Runs a StandInServer in a given folder with the plug-in loaded from target/classes, keeps the
 * lines printed during start-up in startup, and feeds it console lines through run. config.yml
 * edits must be written into plugins/Waypoints before load, because the plug-in reads its config
 * when it starts. Tests open it with try-with-resources, so close stops the server when each test
 * ends.
 */
package dev.lorvaro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Starts the stand-in server in a folder with the built plug-in (target/classes) and runs console lines. */
final class StandInHarness implements AutoCloseable {
    final Path folder;
    final StandInServer server;
    final List<String> startup;

    /** configEdits: pairs of text to replace in the default config.yml, written before the start. */
    StandInHarness(Path folder, String... configEdits) throws Exception {
        this.folder = folder;
        Path data = Files.createDirectories(folder.resolve("plugins/Waypoints"));
        // With no edits, no config.yml is written and the plug-in starts from its own default.
        if (configEdits.length > 0) {
            // The default is read from the build output, so target/classes must be built before
            // the tests run.
            String config = Files.readString(Path.of("target/classes/config.yml"));
            for (int i = 0; i < configEdits.length; i += 2) {
                config = config.replace(configEdits[i], configEdits[i + 1]);
            }
            Files.writeString(data.resolve("config.yml"), config);
        }
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        this.server = new StandInServer(folder.toFile(), new PrintStream(printed, true, StandardCharsets.UTF_8));
        server.load(new File("target/classes"));
        // startup is a snapshot taken right after load. Output from later lines comes back from
        // run instead.
        this.startup = printed.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /**
     * Lines are handled in order, and their outputs are joined into one list, so a single call can
     * check several steps together.
     */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(server.handle(line));
        }
        return out;
    }

    Path data(String name) {
        return folder.resolve("plugins/Waypoints").resolve(name);
    }

    @Override
    public void close() {
        server.stop();
    }

    /**
     * Each fragment only has to occur somewhere inside some line. Fragments are checked
     * independently, not in order.
     */
    static void assertPrinted(List<String> out, String... fragments) {
        for (String fragment : fragments) {
            assertTrue(out.stream().anyMatch(line -> line.contains(fragment)), () -> "no \"" + fragment + "\" in " + out);
        }
    }

    static void assertNotPrinted(List<String> out, String fragment) {
        assertFalse(out.stream().anyMatch(line -> line.contains(fragment)), () -> "\"" + fragment + "\" in " + out);
    }
}
