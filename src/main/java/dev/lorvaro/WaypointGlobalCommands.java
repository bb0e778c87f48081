/*
 * Runs the subcommands for server-wide waypoints: creating or updating them, teleporting to them,
 * deleting, listing, opening the menu, and letting each player hide or show them. Every method
 * except menu checks a permission node first, then the argument count, then works through
 * SqliteStorage and replies through Messages by key. A SQLException from storage ends the command
 * with a "db-error" reply that carries the exception text. Set and delete change what every player
 * sees, so they resync the locator bar for all online players, while hide and show resync only the
 * caller.
 */
package dev.lorvaro;

import dev.lorvaro.storage.SqliteStorage;

import java.sql.SQLException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Holds only the injected collaborators and keeps no state between calls, so each command reads
 * current data straight from storage.
 */
final class WaypointGlobalCommands {
    private final SqliteStorage storage;
    private final WaypointsConfig config;
    private final Messages messages;
    private final GlobalWaypointsMenu menu;
    private final LocatorBar locatorBar;

    WaypointGlobalCommands(SqliteStorage storage, WaypointsConfig config, Messages messages, GlobalWaypointsMenu menu, LocatorBar locatorBar) {
        this.storage = storage;
        this.config = config;
        this.messages = messages;
        this.menu = menu;
        this.locatorBar = locatorBar;
    }

    /**
     * Parses from index 1 because args[0] is the subcommand itself, and checks the name only after
     * parsing, since the name comes from parseSetArgs rather than a fixed slot.
     */
    void set(Player player, String label, String[] args) {
        if (!PermissionNode.GLOBAL_MANAGE.has(player)) {
            messages.noPermission(player, PermissionNode.GLOBAL_MANAGE);
            return;
        }
        // Fewer than two args means only the subcommand was typed and there is no name.
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /" + label + " gset <name> [color:<preset|#RRGGBB|reset>] [style:<preset|reset>] [radius:min=<blocks|reset>] [radius:max=<blocks|reset>] [radius:reset]");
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

        try {
            Waypoint existing = storage.getGlobal(name);
            // The limit is checked only for a new name, so overwriting an existing global still
            // works when the cap is reached; with limit 10 and 10 stored, "gset spawn" updates an
            // existing spawn but a new name is refused.
            if (existing == null) {
                int limit = config.globalLimit();
                // A limit of zero or below skips the count query and means no cap.
                if (limit > 0 && storage.countGlobals() >= limit) {
                    messages.send(player, "global-limit", messages.mapOf("limit", limit));
                    return;
                }
            }

            // The upsert must come first so the colour, style and radius setters below act on a
            // row that exists; it also moves an existing waypoint to the caller's current location
            // and records the caller's UUID.
            storage.upsertGlobal(name, player.getLocation(), player.getUniqueId());
            if (parsed.colorSpecified()) {
                storage.setGlobalColor(name, parsed.colorRgb());
            }
            if (parsed.styleSpecified()) {
                storage.setGlobalStyle(name, parsed.styleId());
            }
            // radius:reset wins over any min or max option given in the same command, so
            // "radius:reset radius:min=5" leaves both bounds cleared.
            if (parsed.radiusResetAll()) {
                storage.clearGlobalRadius(name);
            } else {
                if (parsed.radiusMinSpecified()) {
                    storage.setGlobalMinRadius(name, parsed.radiusMinBlocks());
                }
                if (parsed.radiusMaxSpecified()) {
                    storage.setGlobalMaxRadius(name, parsed.radiusMaxBlocks());
                }
            }
            messages.send(player, "global-saved", messages.mapOf("name", name));
            // Runs only after every write has succeeded; an exception part way through skips the
            // resync and the saved message.
            locatorBar.syncAllOnline();
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    void tp(Player player, String label, String[] args) {
        if (!PermissionNode.GLOBAL_TP.has(player)) {
            messages.noPermission(player, PermissionNode.GLOBAL_TP);
            return;
        }
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /" + label + " gtp <name>");
            return;
        }

        String name = WaypointCommandParsers.parseName(args, 1);
        try {
            Waypoint wp = storage.getGlobal(name);
            if (wp == null) {
                messages.send(player, "global-not-found", messages.mapOf("name", name));
                return;
            }

            // A null result means the stored waypoint could not be turned into a Location, and the
            // player is told the world is not loaded instead of being teleported.
            Location loc = SqliteStorage.toLocationOrNull(wp, Bukkit::getWorld, Bukkit::getWorld);
            if (loc == null) {
                messages.send(player, "world-not-loaded", messages.mapOf("name", name));
                return;
            }

            player.teleport(loc);
            messages.send(player, "global-teleported", messages.mapOf("name", name));
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    void del(Player player, String label, String[] args) {
        if (!PermissionNode.GLOBAL_MANAGE.has(player)) {
            messages.noPermission(player, PermissionNode.GLOBAL_MANAGE);
            return;
        }
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /" + label + " gdel <name>");
            return;
        }

        String name = WaypointCommandParsers.parseName(args, 1);
        try {
            // A false result means no global had that name, so nothing was removed and no resync
            // is needed.
            boolean removed = storage.deleteGlobal(name);
            if (!removed) {
                messages.send(player, "global-not-found", messages.mapOf("name", name));
                return;
            }
            messages.send(player, "global-deleted", messages.mapOf("name", name));
            locatorBar.syncAllOnline();
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    void list(Player player) {
        if (!PermissionNode.GLOBAL_USE.has(player)) {
            messages.noPermission(player, PermissionNode.GLOBAL_USE);
            return;
        }
        try {
            // An empty visible list is split by countGlobals: zero stored globals gives
            // "global-none", and otherwise every stored global is filtered out for this player,
            // which gives "global-none-visible".
            List<String> visible = storage.listGlobalNamesVisibleTo(player.getUniqueId());
            if (visible.isEmpty()) {
                if (storage.countGlobals() == 0) {
                    messages.send(player, "global-none");
                } else {
                    messages.send(player, "global-none-visible");
                }
                return;
            }
            // For ["spawn", "shop"] this builds WHITE "spawn" GRAY ", " WHITE "shop", so names are
            // white and separators grey.
            String list = ChatColor.WHITE + String.join(ChatColor.GRAY + ", " + ChatColor.WHITE, visible);
            messages.send(player, "global-list", messages.mapOf("count", visible.size(), "list", list));
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    void menu(Player player) {
        // With the GUI disabled the command does nothing and sends no reply, not even a permission
        // message.
        if (!config.guiEnabled()) {
            return;
        }
        if (!PermissionNode.GLOBAL_USE.has(player)) {
            messages.noPermission(player, PermissionNode.GLOBAL_USE);
            return;
        }
        menu.open(player, 1);
    }

    /**
     * The hidden flag selects the command, true for ghide and false for gshow, and it is used both
     * in the usage text and in the stored value.
     */
    void hide(Player player, String label, String[] args, boolean hidden) {
        if (!PermissionNode.GLOBAL_USE.has(player)) {
            messages.noPermission(player, PermissionNode.GLOBAL_USE);
            return;
        }
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /" + label + (hidden ? " ghide " : " gshow ") + "<name>");
            return;
        }

        String name = WaypointCommandParsers.parseName(args, 1);
        try {
            // The name is checked first so that no per-player hide setting is stored for a global
            // that does not exist.
            Waypoint wp = storage.getGlobal(name);
            if (wp == null) {
                messages.send(player, "global-not-found", messages.mapOf("name", name));
                return;
            }
            storage.setGlobalHidden(player.getUniqueId(), name, hidden);
            messages.send(player, hidden ? "global-hidden" : "global-shown", messages.mapOf("name", name));
            // Hiding is stored per player UUID, so only this player's locator bar needs a resync.
            locatorBar.sync(player);
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    void hideAll(Player player, boolean hide) {
        if (!PermissionNode.GLOBAL_USE.has(player)) {
            // This path builds the "no-permission" message itself, passing the node string as
            // "perm".
            messages.send(player, "no-permission", messages.mapOf("perm", PermissionNode.GLOBAL_USE.node()));
            return;
        }
        try {
            // The hide and show-all storage calls act on every global for this player in one call,
            // with no per-name existence check.
            if (hide) {
                storage.hideAllGlobals(player.getUniqueId());
                messages.send(player, "global-hideall");
            } else {
                storage.showAllGlobals(player.getUniqueId());
                messages.send(player, "global-showall");
            }
            locatorBar.sync(player);
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }
}
