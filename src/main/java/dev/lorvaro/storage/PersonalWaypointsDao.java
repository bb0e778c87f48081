/*
 * Stores each player's private named waypoints in personal_waypoints, keyed by the pair of player
 * UUID and name, using a caller-supplied JDBC connection. It mirrors GlobalWaypointsDao column for
 * column, except that every query also filters on player_uuid and rows carry no creator or
 * timestamp. Names are normalized with NameNormalization.normalizeName before binding, and the
 * player UUID is bound as its string form. upsert sets the position only, while color, style and
 * radii are changed through separate setters.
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

final class PersonalWaypointsDao {

    /**
     * The caller owns this connection and it is never closed here. Every statement and result set
     * is closed within the method that opens it.
     */
    private final Connection connection;

    PersonalWaypointsDao(Connection connection) {
        this.connection = Objects.requireNonNull(connection, "connection");
    }

    /**
     * Counts only this player's rows. COUNT(*) returns one row even when nothing matches, so the 0
     * branch only guards against an empty result set.
     */
    int count(UUID playerId) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM personal_waypoints WHERE player_uuid = ?")) {
            ps.setString(1, playerId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /**
     * The conflict target is the composite key, so the same name under two players gives two
     * separate rows. On a conflict only the world and coordinates change, keeping any color, style
     * and radii already set.
     */
    boolean upsert(UUID playerId, String name, Waypoint wp) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("""
                INSERT INTO personal_waypoints(player_uuid, name, world_uuid, world_name, x, y, z, yaw, pitch)
                VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)
                ON CONFLICT(player_uuid, name) DO UPDATE SET
                  world_uuid=excluded.world_uuid,
                  world_name=excluded.world_name,
                  x=excluded.x,
                  y=excluded.y,
                  z=excluded.z,
                  yaw=excluded.yaw,
                  pitch=excluded.pitch""")) {
            ps.setString(1, playerId.toString());
            ps.setString(2, NameNormalization.normalizeName(name));
            ps.setString(3, wp.worldId().toString());
            ps.setString(4, wp.worldName());
            ps.setDouble(5, wp.x());
            ps.setDouble(6, wp.y());
            ps.setDouble(7, wp.z());
            ps.setDouble(8, wp.yaw());
            ps.setDouble(9, wp.pitch());
            // True when a row was inserted or updated.
            return ps.executeUpdate() > 0;
        }
    }

    boolean delete(UUID playerId, String name) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("DELETE FROM personal_waypoints WHERE player_uuid = ? AND name = ?")) {
            ps.setString(1, playerId.toString());
            ps.setString(2, NameNormalization.normalizeName(name));
            // True only when this player had a row under the normalized name.
            return ps.executeUpdate() > 0;
        }
    }

    /**
     * Returns null when the player has no waypoint by that name.
     */
    Waypoint get(UUID playerId, String name) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("""
                SELECT world_uuid, world_name, x, y, z, yaw, pitch, color_rgb, style_id, min_radius, max_radius
                FROM personal_waypoints WHERE player_uuid = ? AND name = ?""")) {
            ps.setString(1, playerId.toString());
            ps.setString(2, NameNormalization.normalizeName(name));
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return null;
                // getObject keeps NULL in the optional columns as null rather than 0. Yaw and
                // pitch are stored as REAL but narrowed to float.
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

    List<String> listNames(UUID playerId) throws SQLException {
        // Returns the stored names in ascending order, or an empty list when the player has none.
        try (PreparedStatement ps = connection.prepareStatement("SELECT name FROM personal_waypoints WHERE player_uuid = ? ORDER BY name ASC")) {
            ps.setString(1, playerId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                List<String> out = new ArrayList<>();
                while (rs.next()) out.add(rs.getString(1));
                return out;
            }
        }
    }

    /**
     * Loads full records in one query instead of calling listNames and then get once per name.
     * Column 1 is the name, so the Waypoint fields start at column 2.
     */
    List<NamedWaypoint> list(UUID playerId) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("""
                SELECT name, world_uuid, world_name, x, y, z, yaw, pitch, color_rgb, style_id, min_radius, max_radius
                FROM personal_waypoints WHERE player_uuid = ? ORDER BY name ASC""")) {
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
     * The update count is ignored, so a missing player and name pair changes nothing and raises no
     * error. rgb is bound with setObject so a boxed value can go into the nullable column.
     */
    void setColor(UUID playerId, String name, Integer rgb) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("UPDATE personal_waypoints SET color_rgb = ? WHERE player_uuid = ? AND name = ?")) {
            ps.setObject(1, rgb);
            ps.setString(2, playerId.toString());
            ps.setString(3, NameNormalization.normalizeName(name));
            ps.executeUpdate();
        }
    }

    /**
     * styleId is stored as given. clearUnknownStyles later nulls it if it is not in the allowed
     * set passed there.
     */
    void setStyle(UUID playerId, String name, String styleId) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("UPDATE personal_waypoints SET style_id = ? WHERE player_uuid = ? AND name = ?")) {
            ps.setString(1, styleId);
            ps.setString(2, playerId.toString());
            ps.setString(3, NameNormalization.normalizeName(name));
            ps.executeUpdate();
        }
    }

    /**
     * Each bound is written on its own, and nothing in this class compares min_radius with
     * max_radius.
     */
    void setMinRadius(UUID playerId, String name, Integer blocks) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("UPDATE personal_waypoints SET min_radius = ? WHERE player_uuid = ? AND name = ?")) {
            ps.setObject(1, blocks);
            ps.setString(2, playerId.toString());
            ps.setString(3, NameNormalization.normalizeName(name));
            ps.executeUpdate();
        }
    }

    void setMaxRadius(UUID playerId, String name, Integer blocks) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("UPDATE personal_waypoints SET max_radius = ? WHERE player_uuid = ? AND name = ?")) {
            ps.setObject(1, blocks);
            ps.setString(2, playerId.toString());
            ps.setString(3, NameNormalization.normalizeName(name));
            ps.executeUpdate();
        }
    }

    /**
     * Nulls both radii in one statement. Every row starts in this state, because upsert never
     * writes these columns.
     */
    void clearRadius(UUID playerId, String name) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("UPDATE personal_waypoints SET min_radius = NULL, max_radius = NULL WHERE player_uuid = ? AND name = ?")) {
            ps.setString(1, playerId.toString());
            ps.setString(2, NameNormalization.normalizeName(name));
            ps.executeUpdate();
        }
    }

    /**
     * Applies to every player's rows at once, not just one player's. Returns the number of styles
     * cleared.
     */
    int clearUnknownStyles(Set<String> allowed) throws SQLException {
        return clearUnknownStylesInTable("personal_waypoints", allowed);
    }

    /**
     * Builds "NOT IN (?, ?, ...)" with one placeholder per allowed id and binds the ids in set
     * order. For example, with allowed {"x"} and rows styled "x", "y" and NULL, only the "y" row
     * is cleared, because IS NOT NULL skips rows that have no style.
     */
    private int clearUnknownStylesInTable(String table, Set<String> allowed) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(table).append(" SET style_id = NULL WHERE style_id IS NOT NULL");
        // With no allowed ids the clause is dropped, and every non-null style is cleared.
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
