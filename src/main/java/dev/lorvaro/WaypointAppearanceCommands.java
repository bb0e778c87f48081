/*
 * Handles player commands that change how saved waypoints appear on the locator bar: color, style
 * and min/max radius, each in a personal form and a global form. Each of the six change commands
 * first checks a permission node. It then parses the trailing arguments into a small record
 * through a private parser, which reports its own errors and returns null. Next it confirms the
 * waypoint exists in SQLite storage, writes the change, confirms in chat and resyncs the locator
 * bar. Personal changes resync only the sender, global changes resync every online player, and a
 * SQLException is caught and its message shown to the sender.
 */
package dev.lorvaro;

import dev.lorvaro.storage.SqliteStorage;

import java.sql.SQLException;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

final class WaypointAppearanceCommands {
    private final SqliteStorage storage;
    private final Messages messages;
    private final LocatorBar locatorBar;

    /**
     * Fails fast with a NullPointerException naming whichever dependency is missing, so the
     * command methods never have to null-check these fields.
     */
    WaypointAppearanceCommands(SqliteStorage storage, Messages messages, LocatorBar locatorBar) {
        this.storage = Objects.requireNonNull(storage, "storage");
        this.messages = Objects.requireNonNull(messages, "messages");
        this.locatorBar = Objects.requireNonNull(locatorBar, "locatorBar");
    }

    /**
     * Only lists the preset color keys; no permission is checked, so any player who reaches this
     * command sees the list.
     */
    void colors(Player player) {
        messages.send(player, "colors-list", messages.mapOf(
                "list", WaypointColor.formatKeyList()));
    }

    void styles(Player player) {
        messages.send(player, "styles-list", messages.mapOf(
                "list", WaypointStyle.formatKeyList()));
    }

    /**
     * args[0] is taken to be the subcommand word itself, so the waypoint name starts at index 1
     * and the color form is read from the end of the array.
     */
    void personalColor(Player player, String label, String[] args) {
        if (!PermissionNode.PERSONAL.has(player)) {
            messages.noPermission(player, PermissionNode.PERSONAL);
            return;
        }
        ColorChange change = parseColorChange(player, args, label, "color");
        if (change == null) {
            return;
        }
        try {
            // The lookup runs before the write so an unknown name gets a not-found reply and
            // nothing is stored or resynced.
            Waypoint wp = storage.getPersonal(player.getUniqueId(), change.name);
            if (wp == null) {
                messages.send(player, "personal-not-found", messages.mapOf("name", change.name));
                return;
            }
            // A null rgb comes only from the reset form and is passed through as-is, which is why
            // the reply below branches on null.
            storage.setPersonalColor(player.getUniqueId(), change.name, change.rgb);
            if (change.rgb == null) {
                messages.send(player, "color-reset", messages.mapOf("name", change.name));
            } else {
                messages.send(player, "color-set", messages.mapOf("name", change.name, "color", change.display));
            }
            // Resync happens after the write succeeds; if storage throws, the catch runs and the
            // bar is left untouched.
            locatorBar.sync(player);
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    /**
     * Same flow as personalColor, but it is gated by the global-manage node and works on waypoints
     * keyed by name alone rather than by player and name.
     */
    void globalColor(Player player, String label, String[] args) {
        if (!PermissionNode.GLOBAL_MANAGE.has(player)) {
            messages.noPermission(player, PermissionNode.GLOBAL_MANAGE);
            return;
        }
        ColorChange change = parseColorChange(player, args, label, "gcolor");
        if (change == null) {
            return;
        }
        try {
            Waypoint wp = storage.getGlobal(change.name);
            if (wp == null) {
                messages.send(player, "global-not-found", messages.mapOf("name", change.name));
                return;
            }
            storage.setGlobalColor(change.name, change.rgb);
            if (change.rgb == null) {
                messages.send(player, "color-reset", messages.mapOf("name", change.name));
            } else {
                messages.send(player, "color-set", messages.mapOf("name", change.name, "color", change.display));
            }
            // A global waypoint is not tied to the sender, so every online player is resynced
            // instead of just this one.
            locatorBar.syncAllOnline();
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    /**
     * Mirrors personalColor, with a style id in place of an rgb value; a null styleId means the
     * style was reset.
     */
    void personalStyle(Player player, String label, String[] args) {
        if (!PermissionNode.PERSONAL.has(player)) {
            messages.noPermission(player, PermissionNode.PERSONAL);
            return;
        }
        StyleChange change = parseStyleChange(player, args, label, "style");
        if (change == null) {
            return;
        }
        try {
            Waypoint wp = storage.getPersonal(player.getUniqueId(), change.name);
            if (wp == null) {
                messages.send(player, "personal-not-found", messages.mapOf("name", change.name));
                return;
            }
            storage.setPersonalStyle(player.getUniqueId(), change.name, change.styleId);
            if (change.styleId == null) {
                messages.send(player, "style-reset", messages.mapOf("name", change.name));
            } else {
                messages.send(player, "style-set", messages.mapOf("name", change.name, "style", change.display));
            }
            locatorBar.sync(player);
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    /**
     * Mirrors globalColor for styles, including the resync of every online player.
     */
    void globalStyle(Player player, String label, String[] args) {
        if (!PermissionNode.GLOBAL_MANAGE.has(player)) {
            messages.noPermission(player, PermissionNode.GLOBAL_MANAGE);
            return;
        }
        StyleChange change = parseStyleChange(player, args, label, "gstyle");
        if (change == null) {
            return;
        }
        try {
            Waypoint wp = storage.getGlobal(change.name);
            if (wp == null) {
                messages.send(player, "global-not-found", messages.mapOf("name", change.name));
                return;
            }
            storage.setGlobalStyle(change.name, change.styleId);
            if (change.styleId == null) {
                messages.send(player, "style-reset", messages.mapOf("name", change.name));
            } else {
                messages.send(player, "style-set", messages.mapOf("name", change.name, "style", change.display));
            }
            locatorBar.syncAllOnline();
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    /**
     * Three outcomes come from the parsed change: a reset of both bounds, a new min, or a new max.
     * The max branch is the fallthrough, because the parser only yields "min" or "max".
     */
    void personalRadius(Player player, String label, String[] args) {
        if (!PermissionNode.PERSONAL.has(player)) {
            messages.noPermission(player, PermissionNode.PERSONAL);
            return;
        }
        RadiusChange change = parseRadiusChange(player, args, label, "radius");
        if (change == null) {
            return;
        }
        try {
            Waypoint wp = storage.getPersonal(player.getUniqueId(), change.name);
            if (wp == null) {
                messages.send(player, "personal-not-found", messages.mapOf("name", change.name));
                return;
            }
            // resetAll is checked before which, because the resetAll factory still fills which
            // with "min".
            if (change.resetAll) {
                storage.clearPersonalRadius(player.getUniqueId(), change.name);
                messages.send(player, "radius-reset", messages.mapOf("name", change.name));
            } else if ("min".equals(change.which)) {
                // blocks may be null here when the input was "min reset", and displayRadiusValue
                // then shows "default".
                storage.setPersonalMinRadius(player.getUniqueId(), change.name, change.blocks);
                messages.send(player, "radius-set", messages.mapOf(
                        "name", change.name, "which", "min", "value", displayRadiusValue(change.blocks)));
            } else {
                storage.setPersonalMaxRadius(player.getUniqueId(), change.name, change.blocks);
                messages.send(player, "radius-set", messages.mapOf(
                        "name", change.name, "which", "max", "value", displayRadiusValue(change.blocks)));
            }
            locatorBar.sync(player);
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    /**
     * Global counterpart of personalRadius, with the same branch order and the broader resync.
     */
    void globalRadius(Player player, String label, String[] args) {
        if (!PermissionNode.GLOBAL_MANAGE.has(player)) {
            messages.noPermission(player, PermissionNode.GLOBAL_MANAGE);
            return;
        }
        RadiusChange change = parseRadiusChange(player, args, label, "gradius");
        if (change == null) {
            return;
        }
        try {
            Waypoint wp = storage.getGlobal(change.name);
            if (wp == null) {
                messages.send(player, "global-not-found", messages.mapOf("name", change.name));
                return;
            }
            if (change.resetAll) {
                storage.clearGlobalRadius(change.name);
                messages.send(player, "radius-reset", messages.mapOf("name", change.name));
            } else if ("min".equals(change.which)) {
                storage.setGlobalMinRadius(change.name, change.blocks);
                messages.send(player, "radius-set", messages.mapOf(
                        "name", change.name, "which", "min", "value", displayRadiusValue(change.blocks)));
            } else {
                storage.setGlobalMaxRadius(change.name, change.blocks);
                messages.send(player, "radius-set", messages.mapOf(
                        "name", change.name, "which", "max", "value", displayRadiusValue(change.blocks)));
            }
            locatorBar.syncAllOnline();
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    /**
     * There are three accepted tails after the name: "reset", "hex <value>" or a preset key. At
     * least three tokens are required: the subcommand, at least one name token and the color
     * token.
     */
    private ColorChange parseColorChange(Player player, String[] args, String label, String subcommand) {
        if (args.length < 3) {
            playerUsageColor(player, label, subcommand);
            return null;
        }
        String last = args[args.length - 1];
        String secondLast = args.length >= 2 ? args[args.length - 2] : "";

        // "reset" is tested before the preset lookup, so it always means reset, even if a preset
        // were keyed "reset".
        if ("reset".equalsIgnoreCase(last)) {
            // The name range ends before the final token, so multi-word names work, e.g.
            // ["color","My","Base","reset"] gives the name tokens "My" and "Base".
            String name = WaypointCommandParsers.parseName(args, 1, args.length - 1);
            if (!WaypointCommandParsers.isValidName(name)) {
                messages.send(player, "name-invalid");
                return null;
            }
            return new ColorChange(name, null, "reset");
        }

        // Any second-last token equal to "hex" selects the hex form. For
        // ["color","Base","hex","#ff8800"], the name range stops two tokens from the end ("Base"),
        // rgb comes from "#ff8800" and the display is "#FF8800". A name ending in the word "hex"
        // followed by a preset key therefore lands here and fails as color-invalid.
        if ("hex".equalsIgnoreCase(secondLast)) {
            String name = WaypointCommandParsers.parseName(args, 1, args.length - 2);
            if (!WaypointCommandParsers.isValidName(name)) {
                messages.send(player, "name-invalid");
                return null;
            }
            Integer rgb = WaypointCommandParsers.parseHexRgb(last);
            if (rgb == null) {
                messages.send(player, "color-invalid");
                return null;
            }
            return new ColorChange(name, rgb, last.toUpperCase());
        }

        // Only when neither keyword form matched is the last token looked up as a preset; an
        // unknown key falls through to color-invalid.
        WaypointColor preset = WaypointColor.fromKey(last);
        if (preset != null) {
            String name = WaypointCommandParsers.parseName(args, 1, args.length - 1);
            if (!WaypointCommandParsers.isValidName(name)) {
                messages.send(player, "name-invalid");
                return null;
            }
            return new ColorChange(name, preset.rgb(), preset.displayName());
        }

        messages.send(player, "color-invalid");
        return null;
    }

    /**
     * Same layout as parseColorChange without the hex form, so the name always ends before the
     * final token.
     */
    private StyleChange parseStyleChange(Player player, String[] args, String label, String subcommand) {
        if (args.length < 3) {
            playerUsageStyle(player, label, subcommand);
            return null;
        }
        String last = args[args.length - 1];
        if ("reset".equalsIgnoreCase(last)) {
            String name = WaypointCommandParsers.parseName(args, 1, args.length - 1);
            if (!WaypointCommandParsers.isValidName(name)) {
                messages.send(player, "name-invalid");
                return null;
            }
            return new StyleChange(name, null, "reset");
        }
        WaypointStyle preset = WaypointStyle.fromKey(last);
        if (preset != null) {
            String name = WaypointCommandParsers.parseName(args, 1, args.length - 1);
            if (!WaypointCommandParsers.isValidName(name)) {
                messages.send(player, "name-invalid");
                return null;
            }
            return new StyleChange(name, preset.styleId(), preset.displayName());
        }
        messages.send(player, "style-invalid");
        return null;
    }

    /**
     * The accepted tails are "<name> reset", which clears both bounds, and "<name> min|max
     * <blocks|reset>", which changes one bound.
     */
    private RadiusChange parseRadiusChange(Player player, String[] args, String label, String subcommand) {
        if (args.length < 3) {
            playerUsageRadius(player, label, subcommand);
            return null;
        }
        String last = args[args.length - 1];
        String secondLast = args.length >= 2 ? args[args.length - 2] : "";

        // && binds tighter than ||, so this means: last is "reset" and either there are exactly
        // three tokens or the token before it is not min/max. ["radius","Base","reset"] resets
        // both bounds, while ["radius","Base","max","reset"] falls through to a max-only reset.
        // With three tokens, even ["radius","min","reset"] is a full reset of a waypoint named
        // "min".
        if ("reset".equalsIgnoreCase(last) && (args.length == 3 || !"min".equalsIgnoreCase(secondLast) && !"max".equalsIgnoreCase(secondLast))) {
            String name = WaypointCommandParsers.parseName(args, 1, args.length - 1);
            if (!WaypointCommandParsers.isValidName(name)) {
                messages.send(player, "name-invalid");
                return null;
            }
            return RadiusChange.resetAll(name);
        }

        // The bound word is lowercased here, so "MIN" and "Min" are accepted and later comparisons
        // can use equals.
        String which = secondLast.toLowerCase();
        if (!"min".equals(which) && !"max".equals(which)) {
            messages.send(player, "radius-invalid");
            return null;
        }
        // With a bound word present, the name stops two tokens from the end.
        String name = WaypointCommandParsers.parseName(args, 1, args.length - 2);
        if (!WaypointCommandParsers.isValidName(name)) {
            messages.send(player, "name-invalid");
            return null;
        }
        // A per-bound reset carries null blocks with resetAll false, so the caller writes null
        // through the min or max setter.
        if ("reset".equalsIgnoreCase(last)) {
            return new RadiusChange(name, which, null, false);
        }
        // Parsed strictly, so tokens such as "10b" or "1.5" are rejected as radius-invalid rather
        // than truncated.
        Integer blocks = WaypointCommandParsers.parseIntStrict(last);
        if (blocks == null) {
            messages.send(player, "radius-invalid");
            return null;
        }
        // Bounds differ: min must be 0 or more, while max also admits -1. So "max -1" passes and
        // "min -1" is rejected.
        if ("min".equals(which) && blocks < 0) {
            messages.send(player, "radius-invalid");
            return null;
        }
        if ("max".equals(which) && blocks < -1) {
            messages.send(player, "radius-invalid");
            return null;
        }
        return new RadiusChange(name, which, blocks, false);
    }

    /**
     * Only "gcolor" selects the global wording; any other subcommand gets the personal usage line.
     */
    private static void playerUsageColor(Player player, String label, String subcommand) {
        if (subcommand.equalsIgnoreCase("gcolor")) {
            player.sendMessage(ChatColor.RED + "Usage: /" + label + " gcolor <name> <color|reset|hex #RRGGBB>");
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /" + label + " color <name> <color|reset|hex #RRGGBB>");
        }
    }

    private static void playerUsageStyle(Player player, String label, String subcommand) {
        if (subcommand.equalsIgnoreCase("gstyle")) {
            player.sendMessage(ChatColor.RED + "Usage: /" + label + " gstyle <name> <style|reset>");
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /" + label + " style <name> <style|reset>");
        }
    }

    /**
     * Two lines are sent: the per-bound form, then the whole-waypoint reset form built from the
     * lowercased subcommand.
     */
    private static void playerUsageRadius(Player player, String label, String subcommand) {
        if (subcommand.equalsIgnoreCase("gradius")) {
            player.sendMessage(ChatColor.RED + "Usage: /" + label + " gradius <name> <min|max> <blocks|reset>");
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /" + label + " radius <name> <min|max> <blocks|reset>");
        }
        player.sendMessage(ChatColor.RED + "Usage: /" + label + " " + subcommand.toLowerCase() + " <name> reset");
    }

    /**
     * Null appears only for a per-bound reset and is shown as "default"; any number, including -1,
     * is shown as-is.
     */
    private static String displayRadiusValue(Integer blocks) {
        return blocks == null ? "default" : String.valueOf(blocks);
    }

    /**
     * rgb is null only for a reset; display is the text placed in the confirmation: "reset", the
     * uppercased hex token or the preset's display name.
     */
    private record ColorChange(String name, Integer rgb, String display) {
    }

    /**
     * styleId is null only for a reset, and the handlers use that to pick the reset message.
     */
    private record StyleChange(String name, String styleId, String display) {
    }

    /**
     * which is meaningful only when resetAll is false; blocks is null for any reset.
     */
    private record RadiusChange(String name, String which, Integer blocks, boolean resetAll) {
        /**
         * Fills which with "min" and blocks with null only to complete the record; the handlers
         * branch on resetAll first, so neither field is read for a full reset.
         */
        static RadiusChange resetAll(String name) {
            return new RadiusChange(name, "min", null, true);
        }
    }
}
