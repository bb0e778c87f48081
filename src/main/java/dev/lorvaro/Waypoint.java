/*
 * Records a point in a world by the world's id and name, its coordinates, yaw and pitch, plus a
 * colour, style id and minimum and maximum radius in blocks; fromLocation copies a Bukkit Location
 * and leaves those last four null.
 */
package dev.lorvaro;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public record Waypoint(
        UUID worldId,
        String worldName,
        double x,
        double y,
        double z,
        float yaw,
        float pitch,
        Integer colorRgb,
        String styleId,
        Integer minRadiusBlocks,
        Integer maxRadiusBlocks
) {
    public static Waypoint fromLocation(Location location) {
        World world = location.getWorld();
        return new Waypoint(world.getUID(), world.getName(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch(), null, null, null, null);
    }
}
