// Stand-in for Bukkit's World: a name and an id.
package org.bukkit;

import java.util.UUID;

public final class World {
    private final String name;
    private final UUID id;

    public World(String name, UUID id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return id;
    }
}
