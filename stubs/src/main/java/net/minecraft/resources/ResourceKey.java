// Stand-in for Minecraft's ResourceKey: a location inside a registry (a registry's own key has none).
package net.minecraft.resources;

public final class ResourceKey {
    private final ResourceKey registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceKey registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static ResourceKey create(ResourceKey registry, ResourceLocation location) {
        return new ResourceKey(registry, location);
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
