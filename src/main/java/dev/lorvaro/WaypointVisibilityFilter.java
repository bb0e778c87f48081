/*
 * Decides whether a player sees waypoints, first by the items they hold and then per waypoint by
 * horizontal distance. The item set is read from config once at construction. The on/off switches
 * and distance values are read on every call.
 */
package dev.lorvaro;

import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

final class WaypointVisibilityFilter {
  private final WaypointsConfig config;
  private final Set<Material> requiredItems;

  WaypointVisibilityFilter(WaypointsConfig config, Logger logger) {
    this.config = Objects.requireNonNull(config, "config");
    this.requiredItems = config.displayItems(logger);
  }

  boolean shouldDisplayFor(Player player) {
    if (!config.displayRequireItem()) {
      return true;
    }
    Material main = player.getInventory().getItemInMainHand().getType();
    Material off = player.getInventory().getItemInOffHand().getType();
    return shouldDisplayFor(main, off);
  }

  boolean shouldDisplayFor(Material mainHand, Material offHand) {
    if (!config.displayRequireItem()) {
      return true;
    }
    return requiredItems.contains(mainHand) || requiredItems.contains(offHand);
  }

  /**
   * Distance ignores height. A hysteresis band stops visibility flickering at the edges. With max
   * 100 and hysteresis 16, a hidden waypoint appears within 100 blocks, but a visible one hides
   * only beyond 116. With min 20, a visible one hides only closer than 20, and a hidden one
   * reappears only from 36.
   */
  boolean shouldBeVisibleByDistance(Location player, Waypoint wp, boolean currentlyVisible) {
    if (!config.displayDistanceEnabled()) {
      return true;
    }

    int hysteresis = config.displayDistanceHysteresis();

    int min =
        wp.minRadiusBlocks() == null
            ? config.displayDistanceDefaultMin()
            : Math.max(0, wp.minRadiusBlocks());
    int max =
        wp.maxRadiusBlocks() == null
            ? config.displayDistanceDefaultMax()
            : wp.maxRadiusBlocks();
    // Any maximum below zero means no upper limit, so the max check below is skipped.
    if (max < -1) {
      max = -1;
    }

    double dx = player.getX() - wp.x();
    double dz = player.getZ() - wp.z();
    double distSq = dx * dx + dz * dz;

    if (max >= 0) {
      // Squares are computed in long so that large radii do not overflow int.
      long enter = 1L * max * max;
      long exitMax = (long) max + hysteresis;
      long exit = exitMax * exitMax;
      if (currentlyVisible) {
        if (distSq > exit) {
          return false;
        }
      } else {
        if (distSq > enter) {
          return false;
        }
      }
    }

    if (min > 0) {
      long enter = 1L * min * min;
      long exitMin = (long) min + hysteresis;
      long exit = exitMin * exitMin;
      if (currentlyVisible) {
        if (distSq < enter) {
          return false;
        }
      } else {
        if (distSq < exit) {
          return false;
        }
      }
    }

    return true;
  }
}
