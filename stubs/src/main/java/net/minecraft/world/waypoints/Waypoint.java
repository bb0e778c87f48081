// Stand-in for Minecraft's Waypoint: its Icon holds the style key and the optional colour drawn on the locator bar.
package net.minecraft.world.waypoints;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface Waypoint {
    class Icon {
        public ResourceKey style = WaypointStyleAssets.DEFAULT;
        public Optional<Integer> color = Optional.empty();
    }
}
