/*
 * Checks the plug-in's start and stop: files written on start, the schema migrated, the database
 * closed on stop, refusal on unsupported server versions, and clearing of style ids that no longer
 * exist. The server version comes from the system property standin.bukkit-version, which
 * clearVersion removes after each test.
 */
package dev.lorvaro;

import static dev.lorvaro.StandInHarness.assertNotPrinted;
import static dev.lorvaro.StandInHarness.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginStartTest {
    @TempDir
    Path folder;

    @AfterEach
    void clearVersion() {
        // Without this, a version set by one test would still be in force for later tests in the
        // same JVM.
        System.clearProperty("standin.bukkit-version");
    }

    @Test
    void startWritesItsFilesMigratesAndStopClosesTheDatabase() throws Exception {
        // No try-with-resources here: the console line stop ends the server, and the harness is
        // not closed afterwards.
        StandInHarness harness = new StandInHarness(folder);
        assertPrinted(harness.startup, "[Waypoints] Enabled");
        assertNotPrinted(harness.startup, "SEVERE");
        assertTrue(Files.exists(harness.data("config.yml")));
        assertTrue(Files.readString(harness.data("messages.yml")).contains("prefix:"));

        harness.run("stop");
        // SQLite keeps the -wal file while a connection in write-ahead-log mode is open and
        // removes it when the last one closes. Its absence shows that stop closed the database.
        assertFalse(Files.exists(harness.data("waypoints.db-wal")), "the database is still open");
        // After migration, the schema_version table holds version 4.
        assertEquals("4", query(harness.data("waypoints.db"), "SELECT version FROM schema_version"));
    }

    @Test
    void otherServerVersionsAreRefused() throws Exception {
        // One version just below the supported range and one above it.
        for (String version : new String[]{"1.21.8-R0.1-SNAPSHOT", "26.3-R0.1-SNAPSHOT"}) {
            System.setProperty("standin.bukkit-version", version);
            try (StandInHarness harness = new StandInHarness(folder.resolve(version))) {
                assertPrinted(harness.startup, "supports Minecraft 26.1–26.2 (detected: " + version + ")", "Disabling Waypoints");
                assertNotPrinted(harness.startup, "Enabled");
                // While disabled, commands still answer, with a message saying the plugin is
                // disabled.
                assertPrinted(harness.run("join Alice", "Alice /wp list"), "plugin is disabled");
            }
        }
        // A patch release inside the range is accepted.
        System.setProperty("standin.bukkit-version", "26.2.1");
        try (StandInHarness harness = new StandInHarness(folder.resolve("26.2.1"))) {
            assertPrinted(harness.startup, "[Waypoints] Enabled");
        }
    }

    @Test
    void startClearsStylesThatNoLongerExist() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder)) {
            harness.run("join Alice", "Alice /wp set home style:house", "Alice /wp set cave style:mine");
        }
        // Between the two runs, the database is edited directly so that cave gets a style id the
        // plug-in does not know.
        update(folder.resolve("plugins/Waypoints/waypoints.db"), "UPDATE personal_waypoints SET style_id = 'waypoints:gone' WHERE name = 'cave'");
        try (StandInHarness harness = new StandInHarness(folder)) {
            // Stopping first means the database is closed before it is read.
            harness.run("stop");
            Path db = harness.data("waypoints.db");
            assertEquals("waypoints:house", query(db, "SELECT style_id FROM personal_waypoints WHERE name = 'home'"));
            // null, not "no row": the row still exists, and its style_id was set to SQL NULL, for
            // which getString returns null.
            assertEquals(null, query(db, "SELECT style_id FROM personal_waypoints WHERE name = 'cave'"));
        }
    }

    static String query(Path db, String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db);
             ResultSet rs = connection.createStatement().executeQuery(sql)) {
            // "no row" for an empty result keeps a missing row apart from a NULL column.
            return rs.next() ? rs.getString(1) : "no row";
        }
    }

    static void update(Path db, String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db)) {
            connection.createStatement().executeUpdate(sql);
        }
    }
}
