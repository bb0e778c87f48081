/*
 * Brings the SQLite schema up to version 4 in place, tracking progress in a one-row schema_version
 * table. migrate reads the stored version, treating an empty table as 0, and runs each step whose
 * number matches. Each step writes the next version and advances the local counter, so later steps
 * run in the same call. For example, a database at version 2 gets the style columns, then the
 * radius columns, and ends at 4. The DAOs select the added columns, so this has to run before they
 * query.
 */
package dev.lorvaro.storage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

final class SqliteMigrations {

    private SqliteMigrations() {}

    static void migrate(Connection connection) throws SQLException {
        try (Statement st = connection.createStatement()) {
            // The table is created first so that the version query below always has a table to
            // read, even on a new database.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS schema_version (version INTEGER NOT NULL)");
        }

        // An empty schema_version, as right after creation, leaves this at 0 and triggers the full
        // initial schema.
        int version = 0;
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT version FROM schema_version LIMIT 1")) {
            if (rs.next()) version = rs.getInt(1);
        }

        if (version == 0) {
            try (Statement st = connection.createStatement()) {
                // IF NOT EXISTS lets this step rerun without error when the tables exist but the
                // version row does not.
                st.executeUpdate("""
                        CREATE TABLE IF NOT EXISTS personal_waypoints (
                          player_uuid TEXT NOT NULL,
                          name TEXT NOT NULL,
                          world_uuid TEXT NOT NULL,
                          world_name TEXT NOT NULL,
                          x REAL NOT NULL,
                          y REAL NOT NULL,
                          z REAL NOT NULL,
                          yaw REAL NOT NULL,
                          pitch REAL NOT NULL,
                          PRIMARY KEY(player_uuid, name)
                        )""");

                st.executeUpdate("""
                        CREATE TABLE IF NOT EXISTS global_waypoints (
                          name TEXT PRIMARY KEY,
                          world_uuid TEXT NOT NULL,
                          world_name TEXT NOT NULL,
                          x REAL NOT NULL,
                          y REAL NOT NULL,
                          z REAL NOT NULL,
                          yaw REAL NOT NULL,
                          pitch REAL NOT NULL,
                          created_by_uuid TEXT,
                          created_at INTEGER
                        )""");

                // The cascade removes players' hidden entries when a global waypoint is deleted.
                // SQLite applies it only on connections where foreign key enforcement is turned
                // on.
                st.executeUpdate("""
                        CREATE TABLE IF NOT EXISTS hidden_global_waypoints (
                          player_uuid TEXT NOT NULL,
                          name TEXT NOT NULL,
                          PRIMARY KEY(player_uuid, name),
                          FOREIGN KEY(name) REFERENCES global_waypoints(name) ON DELETE CASCADE
                        )""");
            }

            try (Statement st = connection.createStatement()) {
                // Deleting before inserting keeps exactly one version row, which the LIMIT 1 read
                // above relies on.
                st.executeUpdate("DELETE FROM schema_version");
                st.executeUpdate("INSERT INTO schema_version(version) VALUES (1)");
            }
            version = 1;
        }

        if (version == 1) {
            // Add optional color column. Ignore errors if the column already exists.
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("ALTER TABLE personal_waypoints ADD COLUMN color_rgb INTEGER");
            } catch (SQLException ignored) {
            }
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("ALTER TABLE global_waypoints ADD COLUMN color_rgb INTEGER");
            } catch (SQLException ignored) {
            }

            try (Statement st = connection.createStatement()) {
                st.executeUpdate("DELETE FROM schema_version");
                st.executeUpdate("INSERT INTO schema_version(version) VALUES (2)");
            }
            version = 2;
        }

        if (version == 2) {
            // Add optional style column. Ignore errors if the column already exists.
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("ALTER TABLE personal_waypoints ADD COLUMN style_id TEXT");
            } catch (SQLException ignored) {
            }
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("ALTER TABLE global_waypoints ADD COLUMN style_id TEXT");
            } catch (SQLException ignored) {
            }

            try (Statement st = connection.createStatement()) {
                st.executeUpdate("DELETE FROM schema_version");
                st.executeUpdate("INSERT INTO schema_version(version) VALUES (3)");
            }
            version = 3;
        }

        // Each column is added in its own try, so one failing ALTER, such as for a column that
        // already exists, does not stop the others. SQLite has no ADD COLUMN IF NOT EXISTS to use
        // instead.
        if (version == 3) {
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("ALTER TABLE personal_waypoints ADD COLUMN min_radius INTEGER");
            } catch (SQLException ignored) {
            }
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("ALTER TABLE personal_waypoints ADD COLUMN max_radius INTEGER");
            } catch (SQLException ignored) {
            }
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("ALTER TABLE global_waypoints ADD COLUMN min_radius INTEGER");
            } catch (SQLException ignored) {
            }
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("ALTER TABLE global_waypoints ADD COLUMN max_radius INTEGER");
            } catch (SQLException ignored) {
            }

            // This step does not update the local version, because no later step reads it. A
            // stored version above 4 matches no branch and leaves the schema unchanged.
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("DELETE FROM schema_version");
                st.executeUpdate("INSERT INTO schema_version(version) VALUES (4)");
            }
        }
    }
}
