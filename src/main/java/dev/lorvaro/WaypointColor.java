/*
 * Fixed palette of waypoint colors, each with a lowercase lookup key, a display name and a packed
 * RGB int. fromKey matches trimmed input against the keys regardless of case and returns null for
 * null or unknown input. keys and formatKeyList list the keys in declaration order, and
 * formatKeyList renders them as colored chat text.
 */
package dev.lorvaro;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.ChatColor;

enum WaypointColor {
    RED("red", "Red", 0xE53935),
    ORANGE("orange", "Orange", 0xFB8C00),
    YELLOW("yellow", "Yellow", 0xFDD835),
    LIME("lime", "Lime", 0xC0CA33),
    GREEN("green", "Green", 0x43A047),
    TEAL("teal", "Teal", 0x00897B),
    CYAN("cyan", "Cyan", 0x00ACC1),
    BLUE("blue", "Blue", 0x1E88E5),
    INDIGO("indigo", "Indigo", 0x3949AB),
    PURPLE("purple", "Purple", 0x8E24AA),
    MAGENTA("magenta", "Magenta", 0xD81B60),
    PINK("pink", "Pink", 0xEC407A),
    BROWN("brown", "Brown", 0x6D4C41),
    GRAY("gray", "Gray", 0x757575),
    WHITE("white", "White", 0xFFFFFF),
    BLACK("black", "Black", 0x000000);

    private final String key;
    private final String displayName;
    private final int rgb;

    WaypointColor(String key, String displayName, int rgb) {
        this.key = Objects.requireNonNull(key, "key");
        this.displayName = Objects.requireNonNull(displayName, "displayName");
        this.rgb = rgb;
    }

    String key() {
        return key;
    }

    String displayName() {
        return displayName;
    }

    int rgb() {
        return rgb;
    }

    static WaypointColor fromKey(String input) {
        if (input == null) {
            return null;
        }
        // Locale.ROOT keeps the case conversion independent of the server locale, so " Red "
        // becomes "red" and maps to RED.
        String key = input.trim().toLowerCase(Locale.ROOT);
        for (WaypointColor color : values()) {
            if (color.key.equals(key)) {
                return color;
            }
        }
        return null;
    }

    static List<String> keys() {
        return Arrays.stream(values()).map(WaypointColor::key).toList();
    }

    static String formatKeyList() {
        // Every key is white and separated by a gray comma; the leading WHITE colors the first
        // key.
        return ChatColor.WHITE + String.join(ChatColor.GRAY + ", " + ChatColor.WHITE, keys());
    }
}
