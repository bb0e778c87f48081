/*
 * Maps each waypoint permission to its Bukkit permission string and checks command senders against
 * it.
 */
package dev.lorvaro;

import org.bukkit.command.CommandSender;

enum PermissionNode {
    USE("waypoints.use"),
    PERSONAL("waypoints.personal"),
    PERSONAL_TP("waypoints.personal.tp"),

    GLOBAL_USE("waypoints.global.use"),
    GLOBAL_TP("waypoints.global.tp"),
    GLOBAL_MANAGE("waypoints.global.manage");

    private final String node;

    PermissionNode(String node) {
        this.node = node;
    }

    String node() {
        return node;
    }

    /**
     * Delegates to CommandSender.hasPermission with this constant's node string.
     */
    boolean has(CommandSender sender) {
        return sender.hasPermission(node);
    }
}
