/*
 * Stores server-wide named waypoints in the global_waypoints table of a SQLite database, using one
 * JDBC connection supplied by the caller. Every name parameter goes through
 * NameNormalization.normalizeName before it is bound, so writes and lookups agree on the key.
 * upsert writes only the world and position columns. Color, style and radii are changed afterwards
 * by separate setters that leave the other columns alone. Reads rebuild Waypoint records, and
 * listVisibleTo joins against the per-player table kept by HiddenGlobalWaypointsDao.
 */
package dev.lorvaro.storage;

import dev.lorvaro.NamedWaypoint;
import dev.lorvaro.Waypoint;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

final class GlobalWaypointsDao {

    /**
     * Every method shares this connection, and none of them closes it, so the caller owns its
     * lifetime. Each statement and result set is opened and closed inside the one call that uses
     * it.
     */
    private final Connection connection;

    GlobalWaypointsDao(Connection connection) {
        this.connection = Objects.requireNonNull(connection, "connection");
    }

    int count() throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM global_waypoints");
             ResultSet rs = ps.executeQuery()) {
            // COUNT(*) always yields exactly one row, so the 0 branch only guards against a result
            // set with no row at all.
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    /**
     * When the name is already present, only the world and coordinates are overwritten.
     * created_by_uuid and created_at keep their first values, and any color, style or radii set
     * earlier survive the move.
     */
    boolean upsert(String name, Waypoint wp, UUID createdBy) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("""
                INSERT INTO global_waypoints(name, world_uuid, world_name, x, y, z, yaw, pitch, created_by_uuid, created_at)
                VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                ON CONFLICT(name) DO UPDATE SET
                  world_uuid=excluded.world_uuid,
                  world_name=excluded.world_name,
                  x=excluded.x,
                  y=excluded.y,
                  z=excluded.z,
                  yaw=excluded.yaw,
                  pitch=excluded.pitch""")) {
            ps.setString(1, NameNormalization.normalizeName(name));
            ps.setString(2, wp.worldId().toString());
            ps.setString(3, wp.worldName());
            ps.setDouble(4, wp.x());
            ps.setDouble(5, wp.y());
            ps.setDouble(6, wp.z());
            ps.setDouble(7, wp.yaw());
            ps.setDouble(8, wp.pitch());
            // A null creator is stored as SQL NULL, which the nullable created_by_uuid column
            // allows.
            ps.setString(9, createdBy == null ? null : createdBy.toString());
            // The value is epoch milliseconds. On a conflict it is discarded, because created_at
            // is not in the update list.
            ps.setLong(10, System.currentTimeMillis());
            // True when the statement inserted or updated a row.
            return ps.executeUpdate() > 0;
        }
    }

    boolean delete(String name) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("DELETE FROM global_waypoints WHERE name = ?")) {
            ps.setString(1, NameNormalization.normalizeName(name));
            // True only if a row under the normalized name existed and was removed.
            return ps.executeUpdate() > 0;
        }
    }

    /**
     * Returns null when no row matches the normalized name.
     */
    Waypoint get(String name) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("""
                SELECT world_uuid, world_name, x, y, z, yaw, pitch, color_rgb, style_id, min_radius, max_radius
                FROM global_waypoints WHERE name = ?""")) {
            ps.setString(1, NameNormalization.normalizeName(name));
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return null;
                // The optional columns 8 to 11 are read with getObject so that a SQL NULL comes
                // back as null instead of 0. Yaw and pitch are stored as REAL and narrowed from
                // double to float.
                return new Waypoint(
                        UUID.fromString(rs.getString(1)),
                        rs.getString(2),
                        rs.getDouble(3),
                        rs.getDouble(4),
                        rs.getDouble(5),
                        (float) rs.getDouble(6),
                        (float) rs.getDouble(7),
                        (Integer) rs.getObject(8),
                        rs.getString(9),
                        (Integer) rs.getObject(10),
                        (Integer) rs.getObject(11)
                );
            }
        }
    }

    List<String> listNames() throws SQLException {
        // Names come back exactly as stored, in ascending text order, and the list is empty when
        // the table is.
        try (PreparedStatement ps = connection.prepareStatement("SELECT name FROM global_waypoints ORDER BY name ASC");
             ResultSet rs = ps.executeQuery()) {
            List<String> out = new ArrayList<>();
            while (rs.next()) out.add(rs.getString(1));
            return out;
        }
    }

    /**
     * The player condition sits in the ON clause, so global rows with no match still appear with
     * h.name NULL, and the WHERE keeps only those. For example, with globals A and B and B hidden
     * by this player, only A is returned. A row hidden only by another player fails the ON
     * condition and stays visible.
     */
    List<NamedWaypoint> listVisibleTo(UUID playerId) throws SQLException {
        // Returns global waypoints not hidden for this player.
        try (PreparedStatement ps = connection.prepareStatement("""
                SELECT g.name, g.world_uuid, g.world_name, g.x, g.y, g.z, g.yaw, g.pitch, g.color_rgb, g.style_id, g.min_radius, g.max_radius
                FROM global_waypoints g
                LEFT JOIN hidden_global_waypoints h
                  ON h.name = g.name AND h.player_uuid = ?
                WHERE h.name IS NULL
                ORDER BY g.name ASC""")) {
            ps.setString(1, playerId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                List<NamedWaypoint> out = new ArrayList<>();
                while (rs.next()) {
                    out.add(new NamedWaypoint(
                            rs.getString(1),
                            new Waypoint(
                                    UUID.fromString(rs.getString(2)),
                                    rs.getString(3),
                                    rs.getDouble(4),
                                    rs.getDouble(5),
                                    rs.getDouble(6),
                                    (float) rs.getDouble(7),
                                    (float) rs.getDouble(8),
                                    (Integer) rs.getObject(9),
                                    rs.getString(10),
                                    (Integer) rs.getObject(11),
                                    (Integer) rs.getObject(12)
                            )
                    ));
                }
                return out;
            }
        }
    }

    /**
     * The update count is ignored, so a name with no row changes nothing and raises no error. rgb
     * is bound with setObject so a boxed value can go into the nullable column.
     */
    void setColor(String name, Integer rgb) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("UPDATE global_waypoints SET color_rgb = ? WHERE name = ?")) {
            ps.setObject(1, rgb);
            ps.setString(2, NameNormalization.normalizeName(name));
            ps.executeUpdate();
        }
    }

    void setStyle(String name, String styleId) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("UPDATE global_waypoints SET style_id = ? WHERE name = ?")) {
            ps.setString(1, styleId);
            ps.setString(2, NameNormalization.normalizeName(name));
            ps.executeUpdate();
        }
    }

    /**
     * Each radius bound is written on its own, and nothing in this class compares min_radius with
     * max_radius.
     */
    void setMinRadius(String name, Integer blocks) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("UPDATE global_waypoints SET min_radius = ? WHERE name = ?")) {
            ps.setObject(1, blocks);
            ps.setString(2, NameNormalization.normalizeName(name));
            ps.executeUpdate();
        }
    }

    void setMaxRadius(String name, Integer blocks) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("UPDATE global_waypoints SET max_radius = ? WHERE name = ?")) {
            ps.setObject(1, blocks);
            ps.setString(2, NameNormalization.normalizeName(name));
            ps.executeUpdate();
        }
    }

    /**
     * Nulls both radius columns in one statement. This is the same state a newly inserted row has,
     * because upsert never writes these columns.
     */
    void clearRadius(String name) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("UPDATE global_waypoints SET min_radius = NULL, max_radius = NULL WHERE name = ?")) {
            ps.setString(1, NameNormalization.normalizeName(name));
            ps.executeUpdate();
        }
    }

    /**
     * Nulls style_id on every global waypoint whose style is not in allowed, and returns how many
     * rows changed.
     */
    int clearUnknownStyles(Set<String> allowed) throws SQLException {
        return clearUnknownStylesInTable("global_waypoints", allowed);
    }

    /**
     * Builds one placeholder per allowed id and binds the ids in the set's iteration order, which
     * NOT IN does not depend on. For example, {"a", "b"} gives "... WHERE style_id IS NOT NULL AND
     * style_id NOT IN (?, ?)". The table name is concatenated rather than bound, because
     * identifiers cannot be placeholders.
     */
    private int clearUnknownStylesInTable(String table, Set<String> allowed) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(table).append(" SET style_id = NULL WHERE style_id IS NOT NULL");
        // With no allowed ids the IN clause is left out, so every non-null style is cleared.
        if (!allowed.isEmpty()) {
            sql.append(" AND style_id NOT IN (");
            for (int i = 0; i < allowed.size(); i++) {
                if (i > 0) sql.append(", ");
                sql.append("?");
            }
            sql.append(")");
        }

        try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
            int idx = 1;
            for (String id : allowed) {
                ps.setString(idx++, id);
            }
            return ps.executeUpdate();
        }
    }
}
