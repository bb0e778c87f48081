/*
 * Runs the personal waypoint subcommands: set, teleport, delete and list, with every storage call
 * keyed by the caller's UUID plus the waypoint name. Each method checks a permission node, then
 * the argument count, then calls storage and replies by message key, answering a SQLException with
 * "db-error". Teleport needs PERSONAL_TP, while the other three need PERSONAL. Changes resync the
 * locator bar for the calling player only, since other players never see these waypoints.
 */
package dev.lorvaro;

import dev.lorvaro.storage.SqliteStorage;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

final class WaypointPersonalCommands {
    private final SqliteStorage storage;
    private final WaypointsConfig config;
    private final Messages messages;
    private final LocatorBar locatorBar;

    WaypointPersonalCommands(SqliteStorage storage, WaypointsConfig config, Messages messages, LocatorBar locatorBar) {
        this.storage = storage;
        this.config = config;
        this.messages = messages;
        this.locatorBar = locatorBar;
    }

    /**
     * Parses options from index 1, after the subcommand, and validates the parsed name before any
     * storage access.
     */
    void set(Player player, String label, String[] args) {
        if (!PermissionNode.PERSONAL.has(player)) {
            messages.noPermission(player, PermissionNode.PERSONAL);
            return;
        }
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /" + label + " set <name> [color:<preset|#RRGGBB|reset>] [style:<preset|reset>] [radius:min=<blocks|reset>] [radius:max=<blocks|reset>] [radius:reset]");
            return;
        }
        WaypointCommandParsers.ParsedSetArgs parsed = WaypointCommandParsers.parseSetArgs(args, 1);
        if (parsed.errorKey() != null) {
            messages.send(player, parsed.errorKey());
            return;
        }
        String name = parsed.name();
        if (!WaypointCommandParsers.isValidName(name)) {
            messages.send(player, "name-invalid");
            return;
        }

        UUID playerId = player.getUniqueId();
        try {
            Waypoint existing = storage.getPersonal(playerId, name);
            // The limit counts only this player's waypoints and applies only to new names; with
            // limit 5 and 5 saved, re-setting "home" updates it while a sixth name is refused.
            if (existing == null) {
                int limit = config.personalLimit();
                if (limit > 0 && storage.countPersonal(playerId) >= limit) {
                    messages.send(player, "personal-limit", messages.mapOf("limit", limit));
                    return;
                }
            }

            // The upsert stores the current location and must precede the attribute setters, which
            // address the row by the same UUID and name.
            storage.upsertPersonal(playerId, name, player.getLocation());
            if (parsed.colorSpecified()) {
                storage.setPersonalColor(playerId, name, parsed.colorRgb());
            }
            if (parsed.styleSpecified()) {
                storage.setPersonalStyle(playerId, name, parsed.styleId());
            }
            // A full radius reset takes precedence, and the min and max options are ignored when
            // it is present.
            if (parsed.radiusResetAll()) {
                storage.clearPersonalRadius(playerId, name);
            } else {
                if (parsed.radiusMinSpecified()) {
                    storage.setPersonalMinRadius(playerId, name, parsed.radiusMinBlocks());
                }
                if (parsed.radiusMaxSpecified()) {
                    storage.setPersonalMaxRadius(playerId, name, parsed.radiusMaxBlocks());
                }
            }
            messages.send(player, "personal-saved", messages.mapOf("name", name));
            // Only this player's waypoints changed, so only their locator bar is resynced, unlike
            // global set, which resyncs everyone online.
            locatorBar.sync(player);
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    void tp(Player player, String label, String[] args) {
        if (!PermissionNode.PERSONAL_TP.has(player)) {
            messages.noPermission(player, PermissionNode.PERSONAL_TP);
            return;
        }
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /" + label + " tp <name>");
            return;
        }

        String name = WaypointCommandParsers.parseName(args, 1);
        try {
            // The lookup uses the caller's UUID, so a player can only teleport to their own
            // waypoints.
            Waypoint wp = storage.getPersonal(player.getUniqueId(), name);
            if (wp == null) {
                messages.send(player, "personal-not-found", messages.mapOf("name", name));
                return;
            }

            // A null Location is reported as "world-not-loaded", and the player stays where they
            // are.
            Location loc = SqliteStorage.toLocationOrNull(wp, Bukkit::getWorld, Bukkit::getWorld);
            if (loc == null) {
                messages.send(player, "world-not-loaded", messages.mapOf("name", name));
                return;
            }

            player.teleport(loc);
            messages.send(player, "personal-teleported", messages.mapOf("name", name));
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    void del(Player player, String label, String[] args) {
        if (!PermissionNode.PERSONAL.has(player)) {
            messages.noPermission(player, PermissionNode.PERSONAL);
            return;
        }
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /" + label + " del <name>");
            return;
        }

        String name = WaypointCommandParsers.parseName(args, 1);
        try {
            // A false result means this player had no waypoint with that name; the locator bar is
            // resynced only after a real removal.
            boolean removed = storage.deletePersonal(player.getUniqueId(), name);
            if (!removed) {
                messages.send(player, "personal-not-found", messages.mapOf("name", name));
                return;
            }
            messages.send(player, "personal-deleted", messages.mapOf("name", name));
            locatorBar.sync(player);
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    void list(Player player) {
        if (!PermissionNode.PERSONAL.has(player)) {
            messages.noPermission(player, PermissionNode.PERSONAL);
            return;
        }
        try {
            // Personal waypoints have no hidden state here, so an empty list gives the single
            // "personal-none" reply.
            List<String> names = storage.listPersonalNames(player.getUniqueId());
            if (names.isEmpty()) {
                messages.send(player, "personal-none");
                return;
            }
            // Formats the names like the global list: white names joined by grey ", " separators.
            String list = ChatColor.WHITE + String.join(ChatColor.GRAY + ", " + ChatColor.WHITE, names);
            messages.send(player, "personal-list", messages.mapOf("count", names.size(), "list", list));
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }
}
