// Stand-in for Minecraft's WaypointStyleAssets: the style registry's key and its default style.
package net.minecraft.world.waypoints;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class WaypointStyleAssets {
    public static final ResourceKey ROOT_ID =
            ResourceKey.create(null, ResourceLocation.fromNamespaceAndPath("minecraft", "waypoint_style_asset"));
    public static final ResourceKey DEFAULT =
            ResourceKey.create(ROOT_ID, ResourceLocation.fromNamespaceAndPath("minecraft", "default"));

    private WaypointStyleAssets() {
    }
}
