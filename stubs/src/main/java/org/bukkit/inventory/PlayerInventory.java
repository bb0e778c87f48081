// Stand-in for Bukkit's PlayerInventory: the hot-bar slots, the held slot and the off hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public final class PlayerInventory {
    private final ItemStack[] hotbar = new ItemStack[9];
    private ItemStack offHand = new ItemStack(Material.AIR);
    private int heldSlot;

    public ItemStack getItem(int slot) {
        return hotbar[slot];
    }

    public ItemStack getItemInMainHand() {
        return hotbar[heldSlot] == null ? new ItemStack(Material.AIR) : hotbar[heldSlot];
    }

    public void setItemInMainHand(ItemStack item) {
        hotbar[heldSlot] = item;
    }

    public ItemStack getItemInOffHand() {
        return offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }

    /**
     * No range check here; Bukkit throws for a slot outside 0 to 8.
     */
    public void setHeldItemSlot(int slot) {
        heldSlot = slot;
    }
}
