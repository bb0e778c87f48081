/*
 * Immutable pairing of a display name with a Waypoint, where neither part may be null.
 */
package dev.lorvaro;

import java.util.Objects;

public final class NamedWaypoint {
    private final String name;
    private final Waypoint waypoint;

    public NamedWaypoint(String name, Waypoint waypoint) {
        // Fails at construction with a NullPointerException naming the missing argument.
        this.name = Objects.requireNonNull(name, "name");
        this.waypoint = Objects.requireNonNull(waypoint, "waypoint");
    }

    public String name() {
        return name;
    }

    public Waypoint waypoint() {
        return waypoint;
    }
}
