/*
 * Enumerates the selectable waypoint icon styles, pairing each lowercase command key with a
 * display name and an optional style id. The non-null style ids are collected once into a
 * read-only set, which is used to check incoming ids. The key helpers parse user input and build
 * suggestion lists and a colored key list for chat.
 */
package dev.lorvaro;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.bukkit.ChatColor;

enum WaypointStyle {
  DEFAULT("default", "Default", null),
  HOUSE("house", "House", "waypoints:house"),
  FLAG("flag", "Flag", "waypoints:flag"),
  MINE("mine", "Mine", "waypoints:mine"),
  PORTAL_END("portal_end", "End Portal", "waypoints:portal_end"),
  PORTAL_NETHER("portal_nether", "Nether Portal", "waypoints:portal_nether");

  private final String key;
  private final String displayName;
  private final String styleId;

  WaypointStyle(String key, String displayName, String styleId) {
    this.key = Objects.requireNonNull(key, "key");
    this.displayName = Objects.requireNonNull(displayName, "displayName");
    this.styleId = styleId;
  }

  String key() {
    return key;
  }

  String displayName() {
    return displayName;
  }

  String styleId() {
    return styleId;
  }

  /**
   * This is built during class initialization after the constants exist, so values() is already
   * filled. DEFAULT contributes nothing because its style id is null.
   */
  private static final Set<String> ALLOWED_STYLE_IDS =
      Collections.unmodifiableSet(computeAllowedStyleIds());

  static Set<String> allowedStyleIds() {
    return ALLOWED_STYLE_IDS;
  }

  static boolean isAllowedStyleId(String styleId) {
    return styleId != null && ALLOWED_STYLE_IDS.contains(styleId);
  }

  /**
   * Input is trimmed and lowercased with the root locale before matching, so " House " resolves to
   * HOUSE. Null or unknown input yields null rather than an exception.
   */
  static WaypointStyle fromKey(String input) {
    if (input == null) {
      return null;
    }
    String key = input.trim().toLowerCase(Locale.ROOT);
    for (WaypointStyle style : values()) {
      if (style.key.equals(key)) {
        return style;
      }
    }
    return null;
  }

  static List<String> keys() {
    return Arrays.stream(values()).map(WaypointStyle::key).toList();
  }

  static String formatKeyList() {
    return ChatColor.WHITE
        + String.join(ChatColor.GRAY + ", " + ChatColor.WHITE, keys());
  }

  private static Set<String> computeAllowedStyleIds() {
    Set<String> out = new HashSet<>();
    for (WaypointStyle style : values()) {
      if (style.styleId != null && !style.styleId.isBlank()) {
        out.add(style.styleId);
      }
    }
    return out;
  }
}
