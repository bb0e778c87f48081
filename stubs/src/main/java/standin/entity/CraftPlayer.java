// Stand-in for Paper's CraftPlayer: an online player of the stand-in server. It prints what reaches the
// player: chat (colour codes stripped), teleports, opened inventories, resource-pack offers and the packets
// sent through getHandle().connection.
package standin.entity;

import java.util.HexFormat;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.minecraft.network.protocol.Packet;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInServer;

public final class CraftPlayer implements Player {
    public final Connection connection = new Connection();

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;
    private InventoryView view;

    public CraftPlayer(StandInServer server, String name, UUID id, Location location) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = location;
    }

    /** The server-side player that owns the packet connection. */
    public CraftPlayer getHandle() {
        // Returns this same object, whose public connection field prints each packet sent through
        // it; in CraftBukkit getHandle gives a separate server-side player whose connection sends
        // the packet to the client.
        return this;
    }

    public final class Connection {
        public void send(Packet packet) {
            receive("packet " + packet);
        }
    }

    private void receive(String line) {
        server.print("[" + name + "] " + line);
    }

    public void moveTo(Location location) {
        this.location = location;
    }

    public void click(int rawSlot) {
        if (view == null) {
            receive("has no inventory open");
            return;
        }
        server.callEvent(new InventoryClickEvent(view, this, rawSlot));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    /**
     * Hands out the stored Location itself, so a caller that changes it moves the player; Bukkit
     * returns a fresh copy on each call.
     */
    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /**
     * No PlayerTeleportEvent is called and the result is always true; Bukkit calls that event
     * first and returns false when a listener cancels it.
     */
    @Override
    public boolean teleport(Location to) {
        World from = location.getWorld();
        location = to;
        receive("teleported to " + to);
        if (from != to.getWorld()) {
            server.callEvent(new PlayerChangedWorldEvent(this));
        }
        return true;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void openInventory(Inventory inventory) {
        view = new InventoryView(inventory);
        receive("inventory \"" + ChatColor.stripColor(inventory.getTitle()) + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                String text = meta == null ? "" : " " + meta.getDisplayName() + " " + meta.getLore();
                receive("  " + slot + ": " + item.getType() + ChatColor.stripColor(text));
            }
        }
    }

    @Override
    public void sendMessage(String message) {
        receive(ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(this, node);
    }

    @Override
    public void setResourcePack(String url) {
        receive("resource pack " + url);
    }

    public void setResourcePack(String url, byte[] hash) {
        setResourcePack(url, hash, null, false);
    }

    public void setResourcePack(String url, byte[] hash, Component prompt, boolean force) {
        receive("resource pack " + url + " sha1 " + (hash == null ? "none" : HexFormat.of().formatHex(hash))
                + (prompt instanceof TextComponent text ? " prompt \"" + text.content() + "\"" : "")
                + (force ? " forced" : ""));
    }
}
