/*
 * Wraps the plugin's config.yml and exposes typed settings with defaults, clamping numbers where a
 * negative value has no meaning. The constructor holds an empty configuration, so every getter
 * returns its default until load() is called. Getters read the current YAML on each call, so
 * calling load() again picks up edits.
 */
package dev.lorvaro;

import java.io.File;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

final class WaypointsConfig {
  private final File file;
  private YamlConfiguration yaml;

  WaypointsConfig(File dataFolder) {
    this.file = new File(Objects.requireNonNull(dataFolder, "dataFolder"), "config.yml");
    this.yaml = new YamlConfiguration();
  }

  void load() {
    // The whole reference is swapped, so later getter calls see only the newly read values.
    this.yaml = YamlConfiguration.loadConfiguration(file);
  }

  int personalLimit() {
    return Math.max(0, yaml.getInt("limits.personal", 10));
  }

  int globalLimit() {
    return Math.max(0, yaml.getInt("limits.global", 200));
  }

  boolean guiEnabled() {
    return yaml.getBoolean("gui.enabled", true);
  }

  String guiTitle() {
    return yaml.getString("gui.title", "Global waypoints");
  }

  boolean locatorBarEnabled() {
    return yaml.getBoolean("locator-bar.enabled", true);
  }

  boolean displayRequireItem() {
    return yaml.getBoolean("display.require-item", false);
  }

  boolean displayDistanceEnabled() {
    return yaml.getBoolean("display.distance.enabled", false);
  }

  int displayDistanceDefaultMin() {
    return Math.max(0, yaml.getInt("display.distance.default-min", 0));
  }

  /**
   * This value is not clamped, because a negative value means no maximum in the visibility filter.
   */
  int displayDistanceDefaultMax() {
    return yaml.getInt("display.distance.default-max", -1);
  }

  int displayDistanceHysteresis() {
    return Math.max(0, yaml.getInt("display.distance.hysteresis", 16));
  }

  int displayDistanceCheckPeriodTicks() {
    return Math.max(1, yaml.getInt("display.distance.check-period-ticks", 10));
  }

  /**
   * Accepts a single material name or a YAML list. Entries that fail to parse or resolve to AIR
   * are dropped. If nothing survives, COMPASS is used, with a warning when a logger is given, so
   * the result is never empty.
   */
  Set<Material> displayItems(Logger logger) {
    Object raw = yaml.get("display.item", "COMPASS");
    Set<Material> out = new HashSet<>();
    if (raw instanceof Iterable<?> it) {
      for (Object v : it) {
        Material m = parseMaterial(Objects.toString(v, ""));
        if (m != null && m != Material.AIR) {
          out.add(m);
        }
      }
    } else {
      Material m = parseMaterial(Objects.toString(raw, "COMPASS"));
      if (m != null && m != Material.AIR) {
        out.add(m);
      }
    }
    if (out.isEmpty()) {
      if (logger != null) {
        logger.warning("Invalid display.item in config.yml; falling back to COMPASS");
      }
      out.add(Material.COMPASS);
    }
    return out;
  }

  boolean resourcePackEnabled() {
    return yaml.getBoolean("resource-pack.enabled", false);
  }

  String resourcePackUrl() {
    return Objects.toString(yaml.getString("resource-pack.url", ""), "").trim();
  }

  String resourcePackSha1() {
    return Objects.toString(yaml.getString("resource-pack.sha1", ""), "").trim();
  }

  String resourcePackPrompt() {
    return Objects.toString(
        yaml.getString("resource-pack.prompt", "Waypoints icons pack (optional)"),
        "Waypoints icons pack (optional)");
  }

  boolean showPermissionNodeInNoPermissionMessage() {
    return yaml.getBoolean("messages.show-permission-node", false);
  }

  /**
   * Text up to the first colon is discarded and the rest is uppercased, so "minecraft:compass"
   * becomes "COMPASS" before matchMaterial. Blank input gives null.
   */
  private static Material parseMaterial(String input) {
    if (input == null) {
      return null;
    }
    String s = input.trim();
    if (s.isEmpty()) {
      return null;
    }
    int idx = s.indexOf(':');
    if (idx >= 0) {
      s = s.substring(idx + 1);
    }
    s = s.trim().toUpperCase();
    return Material.matchMaterial(s);
  }
}
