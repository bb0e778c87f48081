/*
 * Records which global waypoints each player has hidden, as (player_uuid, name) rows in
 * hidden_global_waypoints; the primary key allows one row per pair.
 * GlobalWaypointsDao.listVisibleTo anti-joins against this table, so rows written here drop
 * waypoints from that player's list. The single-name methods normalize the name before binding,
 * while hideAll binds names exactly as given.
 */
package dev.lorvaro.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

final class HiddenGlobalWaypointsDao {

    private final Connection connection;

    HiddenGlobalWaypointsDao(Connection connection) {
        this.connection = Objects.requireNonNull(connection, "connection");
    }

    /**
     * Returns an unordered HashSet of the stored names, empty when the player has hidden nothing.
     */
    Set<String> listHidden(UUID playerId) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("SELECT name FROM hidden_global_waypoints WHERE player_uuid = ?")) {
            ps.setString(1, playerId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                Set<String> out = new HashSet<>();
                while (rs.next()) out.add(rs.getString(1));
                return out;
            }
        }
    }

    boolean isHidden(UUID playerId, String name) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM hidden_global_waypoints WHERE player_uuid = ? AND name = ? LIMIT 1")) {
            ps.setString(1, playerId.toString());
            ps.setString(2, NameNormalization.normalizeName(name));
            try (ResultSet rs = ps.executeQuery()) {
                // Any matching row is enough, and LIMIT 1 stops the search after the first one.
                return rs.next();
            }
        }
    }

    void setHidden(UUID playerId, String name, boolean hidden) throws SQLException {
        String n = NameNormalization.normalizeName(name);
        if (hidden) {
            // OR IGNORE turns a repeated hide of the same pair into a no-op instead of a primary
            // key error.
            try (PreparedStatement ps = connection.prepareStatement("INSERT OR IGNORE INTO hidden_global_waypoints(player_uuid, name) VALUES(?, ?)")) {
                ps.setString(1, playerId.toString());
                ps.setString(2, n);
                ps.executeUpdate();
            }
        } else {
            // Unhiding a name that was never hidden deletes nothing and does not fail.
            try (PreparedStatement ps = connection.prepareStatement("DELETE FROM hidden_global_waypoints WHERE player_uuid = ? AND name = ?")) {
                ps.setString(1, playerId.toString());
                ps.setString(2, n);
                ps.executeUpdate();
            }
        }
    }

    /**
     * All pairs go through one prepared statement and are sent together by a single executeBatch.
     * The names are bound without normalizeName, and duplicates or names already hidden are
     * skipped by OR IGNORE. An empty list adds no batch entries.
     */
    void hideAll(UUID playerId, List<String> globalNames) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("INSERT OR IGNORE INTO hidden_global_waypoints(player_uuid, name) VALUES(?, ?)")) {
            for (String name : globalNames) {
                ps.setString(1, playerId.toString());
                ps.setString(2, name);
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }

    /**
     * Removes every hidden row for the player, so listVisibleTo again returns all global waypoints
     * for them.
     */
    void showAll(UUID playerId) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("DELETE FROM hidden_global_waypoints WHERE player_uuid = ?")) {
            ps.setString(1, playerId.toString());
            ps.executeUpdate();
        }
    }
}
