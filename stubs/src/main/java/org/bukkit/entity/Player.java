// Stand-in for Bukkit's Player: the members the plug-in calls; the stand-in server's CraftPlayer implements it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends HumanEntity, CommandSender {
    String getName();

    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    PlayerInventory getInventory();

    void openInventory(Inventory inventory);

    void setResourcePack(String url);
}
