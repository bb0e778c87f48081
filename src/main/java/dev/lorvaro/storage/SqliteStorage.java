package dev.lorvaro.storage;

import dev.lorvaro.NamedWaypoint;
import dev.lorvaro.Waypoint;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Location;
import org.bukkit.World;

public final class SqliteStorage implements AutoCloseable {
  private final File dbFile;
  /**
   * Stays null until `open` and is reset to null by `close`.
   */
  private Connection connection;
  /**
   * The three DAOs are null until `open`, so any delegating method called earlier throws a
   * NullPointerException.
   */
  private PersonalWaypointsDao personalDao;
  private GlobalWaypointsDao globalDao;
  private HiddenGlobalWaypointsDao hiddenGlobalsDao;

  public SqliteStorage(File dataFolder) {
    // The database always lives at `waypoints.db` directly inside the given folder, and a null
    // folder fails at construction.
    this.dbFile = new File(Objects.requireNonNull(dataFolder, "dataFolder"), "waypoints.db");
  }

  public void open() throws SQLException, IOException {
    File parent = dbFile.getParentFile();
    // The folder is created only when it is missing, and a failed `mkdirs` becomes an IOException
    // before any connection is attempted.
    if (parent != null && !parent.exists()) {
      if (!parent.mkdirs()) {
        throw new IOException("Failed to create data folder: " + parent.getAbsolutePath());
      }
    }

    // SQLite creates the file on first connect if it does not exist.
    connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
    // Each statement then commits on its own, with no explicit transactions in this class.
    connection.setAutoCommit(true);

    // In SQLite `foreign_keys` is a per-connection setting, so it has to be set on every open,
    // before any DAO runs a statement.
    try (Statement st = connection.createStatement()) {
      st.executeUpdate("PRAGMA foreign_keys = ON");
      st.executeUpdate("PRAGMA journal_mode = WAL");
    }

    SqliteMigrations.migrate(connection);

    this.personalDao = new PersonalWaypointsDao(connection);
    this.globalDao = new GlobalWaypointsDao(connection);
    this.hiddenGlobalsDao = new HiddenGlobalWaypointsDao(connection);
  }

  public int countPersonal(UUID playerId) throws SQLException {
    return personalDao.count(playerId);
  }

  public int countGlobals() throws SQLException {
    return globalDao.count();
  }

  /**
   * Converts the Location to a Waypoint and takes the same path as the overload below.
   */
  public boolean upsertPersonal(UUID playerId, String name, Location location) throws SQLException {
    return upsertPersonal(playerId, name, Waypoint.fromLocation(location));
  }

  public boolean upsertPersonal(UUID playerId, String name, Waypoint wp) throws SQLException {
    return personalDao.upsert(playerId, name, wp);
  }

  public boolean deletePersonal(UUID playerId, String name) throws SQLException {
    return personalDao.delete(playerId, name);
  }

  public Waypoint getPersonal(UUID playerId, String name) throws SQLException {
    return personalDao.get(playerId, name);
  }

  public List<String> listPersonalNames(UUID playerId) throws SQLException {
    return personalDao.listNames(playerId);
  }

  public List<NamedWaypoint> listPersonal(UUID playerId) throws SQLException {
    return personalDao.list(playerId);
  }

  public boolean upsertGlobal(String name, Location location, UUID createdBy) throws SQLException {
    return upsertGlobal(name, Waypoint.fromLocation(location), createdBy);
  }

  public boolean upsertGlobal(String name, Waypoint wp, UUID createdBy) throws SQLException {
    return globalDao.upsert(name, wp, createdBy);
  }

  public boolean deleteGlobal(String name) throws SQLException {
    return globalDao.delete(name);
  }

  public Waypoint getGlobal(String name) throws SQLException {
    return globalDao.get(name);
  }

  public List<String> listGlobalNames() throws SQLException {
    return globalDao.listNames();
  }

  /**
   * Makes two queries, one for the hidden set and one for all global names. When nothing is
   * hidden, the full list is returned as is. Otherwise the order is kept and hidden names are
   * dropped: for example, names [a, b, c] with hidden {b} give [a, c].
   */
  public List<String> listGlobalNamesVisibleTo(UUID playerId) throws SQLException {
    var hidden = listHiddenGlobals(playerId);
    var all = listGlobalNames();
    if (hidden.isEmpty()) return all;

    var out = new ArrayList<String>();
    for (var n : all) {
      if (!hidden.contains(n)) out.add(n);
    }
    return out;
  }

  /**
   * Unlike the names variant above, this leaves the visibility filtering entirely to the global
   * DAO in one call.
   */
  public List<NamedWaypoint> listGlobalVisibleTo(UUID playerId) throws SQLException {
    return globalDao.listVisibleTo(playerId);
  }

  public void setPersonalColor(UUID playerId, String name, Integer rgb) throws SQLException {
    personalDao.setColor(playerId, name, rgb);
  }

  public void setGlobalColor(String name, Integer rgb) throws SQLException {
    globalDao.setColor(name, rgb);
  }

  public void setPersonalStyle(UUID playerId, String name, String styleId) throws SQLException {
    personalDao.setStyle(playerId, name, styleId);
  }

  public void setGlobalStyle(String name, String styleId) throws SQLException {
    globalDao.setStyle(name, styleId);
  }

  public void setPersonalMinRadius(UUID playerId, String name, Integer blocks) throws SQLException {
    personalDao.setMinRadius(playerId, name, blocks);
  }

  public void setPersonalMaxRadius(UUID playerId, String name, Integer blocks) throws SQLException {
    personalDao.setMaxRadius(playerId, name, blocks);
  }

  public void clearPersonalRadius(UUID playerId, String name) throws SQLException {
    personalDao.clearRadius(playerId, name);
  }

  public void setGlobalMinRadius(String name, Integer blocks) throws SQLException {
    globalDao.setMinRadius(name, blocks);
  }

  public void setGlobalMaxRadius(String name, Integer blocks) throws SQLException {
    globalDao.setMaxRadius(name, blocks);
  }

  public void clearGlobalRadius(String name) throws SQLException {
    globalDao.clearRadius(name);
  }

  public int clearUnknownStyles(Set<String> allowedStyleIds) throws SQLException {
    // A null argument is treated as an empty allowed set, then both tables are processed. The
    // return value is the sum of both counts, so 2 personal rows and 1 global row give 3.
    Set<String> allowed = allowedStyleIds == null ? Collections.emptySet() : allowedStyleIds;
    int updated = 0;
    updated += personalDao.clearUnknownStyles(allowed);
    updated += globalDao.clearUnknownStyles(allowed);
    return updated;
  }

  public Set<String> listHiddenGlobals(UUID playerId) throws SQLException {
    return hiddenGlobalsDao.listHidden(playerId);
  }

  public boolean isGlobalHidden(UUID playerId, String globalName) throws SQLException {
    return hiddenGlobalsDao.isHidden(playerId, globalName);
  }

  public void setGlobalHidden(UUID playerId, String globalName, boolean hidden) throws SQLException {
    hiddenGlobalsDao.setHidden(playerId, globalName, hidden);
  }

  public void hideAllGlobals(UUID playerId) throws SQLException {
    // Hides the globals that exist at call time, so a global created afterwards is not in the
    // hidden set.
    var names = listGlobalNames();
    hiddenGlobalsDao.hideAll(playerId, names);
  }

  public void showAllGlobals(UUID playerId) throws SQLException {
    hiddenGlobalsDao.showAll(playerId);
  }

  // Resolves the world by id first, then by name; null if neither is loaded.
  public static Location toLocationOrNull(Waypoint waypoint, Function<UUID, World> worldById, Function<String, World> worldByName) {
    World world = worldById.apply(waypoint.worldId());
    if (world == null) {
      world = worldByName.apply(waypoint.worldName());
    }
    if (world == null) return null;
    // Carries over the position and the yaw and pitch facing unchanged.
    return new Location(world, waypoint.x(), waypoint.y(), waypoint.z(), waypoint.yaw(), waypoint.pitch());
  }

  @Override
  public void close() throws SQLException {
    // Setting the field back to null makes a second `close` do nothing, and lets
    // try-with-resources close the object safely after an explicit close.
    if (connection != null) {
      connection.close();
      connection = null;
    }
  }
}
