// Stand-in for Minecraft's ClientboundTrackedWaypointPacket: adds, updates or removes one waypoint on the
// player's locator bar.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.waypoints.Waypoint;

public final class ClientboundTrackedWaypointPacket implements Packet {
    private final String operation;
    private final UUID id;
    private final Waypoint.Icon icon;
    private final BlockPos pos;

    /**
     * Operation is a plain string here; Minecraft's packet uses an enum.
     */
    private ClientboundTrackedWaypointPacket(String operation, UUID id, Waypoint.Icon icon, BlockPos pos) {
        this.operation = operation;
        this.id = id;
        this.icon = icon;
        this.pos = pos;
    }

    public static ClientboundTrackedWaypointPacket addWaypointPosition(UUID id, Waypoint.Icon icon, BlockPos pos) {
        return new ClientboundTrackedWaypointPacket("add", id, icon, pos);
    }

    public static ClientboundTrackedWaypointPacket updateWaypointPosition(UUID id, Waypoint.Icon icon, BlockPos pos) {
        return new ClientboundTrackedWaypointPacket("update", id, icon, pos);
    }

    public static ClientboundTrackedWaypointPacket removeWaypoint(UUID id) {
        return new ClientboundTrackedWaypointPacket("remove", id, null, null);
    }

    @Override
    public String toString() {
        if (icon == null) {
            return operation + " " + id;
        }
        // This text is the stub's own; Minecraft's packet is a record.
        String color = icon.color.map(rgb -> String.format("#%06X", rgb)).orElse("none");
        return operation + " " + id + " at " + pos + " color " + color + " style " + icon.style;
    }
}
