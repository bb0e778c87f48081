/*
 * Builds a paged 54-slot chest menu that lists global waypoint names and lets a player toggle
 * which ones are hidden from them. open reads every name and the player's hidden set from storage,
 * clamps the requested page and tags the inventory with a Holder that carries the page. fill then
 * lays out up to 45 compass items and the control items in the bottom row. onClick recognises the
 * menu by that Holder and cancels clicks in the top inventory. For a control slot or a compass it
 * updates storage, asks the locator bar to resync, then reopens the same page so the items show
 * the new state.
 */
package dev.lorvaro;

import dev.lorvaro.storage.SqliteStorage;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class GlobalWaypointsMenu implements Listener {
    /**
     * Waypoint items fill slots 0-44, the top five rows. Slots 45-53 form the control row, and the
     * constants below sit in it.
     */
    private static final int PAGE_SIZE = 45;
    private static final int SLOT_PREV = 45;
    private static final int SLOT_HIDE_ALL = 47;
    private static final int SLOT_INFO = 49;
    private static final int SLOT_SHOW_ALL = 51;
    private static final int SLOT_NEXT = 53;

    private final SqliteStorage storage;
    private final WaypointsConfig config;
    private final Messages messages;
    private final LocatorBar locatorBar;

    GlobalWaypointsMenu(SqliteStorage storage, WaypointsConfig config, Messages messages, LocatorBar locatorBar) {
        this.storage = storage;
        this.config = config;
        this.messages = messages;
        this.locatorBar = locatorBar;
    }

    void open(Player player, int page) {
        if (!config.guiEnabled()) {
            return;
        }
        if (!PermissionNode.GLOBAL_USE.has(player)) {
            messages.noPermission(player, PermissionNode.GLOBAL_USE);
            return;
        }

        try {
            List<String> all = storage.listGlobalNames();
            Set<String> hidden = storage.listHiddenGlobals(player.getUniqueId());

            // For example, 0 names gives 1 page, so an empty list still opens. 45 names gives 1
            // page and 46 gives 2.
            int pages = Math.max(1, (int) Math.ceil(all.size() / (double) PAGE_SIZE));
            // Out-of-range requests are clamped, so prev on page 1 or next on the last page just
            // reopens that page. For example, page 5 with 2 pages opens page 2.
            int safePage = Math.min(Math.max(1, page), pages);

            String title = ChatColor.translateAlternateColorCodes('&', config.guiTitle());
            // The Holder is how onClick later tells this menu apart from other inventories and
            // recovers which page is shown.
            Inventory inv = Bukkit.createInventory(new Holder(safePage, pages), 54, title);
            fill(inv, all, hidden, safePage, pages);
            player.openInventory(inv);
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    private void fill(Inventory inv, List<String> all, Set<String> hidden, int page, int pages) {
        // Page 2 covers list indices 45..89, trimmed to the list size. Index i lands in slot i -
        // start, which is always 0-44.
        int start = (page - 1) * PAGE_SIZE;
        int end = Math.min(all.size(), start + PAGE_SIZE);

        for (int i = start; i < end; i++) {
            String name = all.get(i);
            boolean isHidden = hidden.contains(name);
            inv.setItem(i - start, waypointItem(name, isHidden));
        }

        // Prev and next are drawn on every page, including the first and last, where clicking them
        // reopens the clamped page.
        inv.setItem(SLOT_PREV, navItem(Material.ARROW, messages.get("gui-prev")));
        inv.setItem(SLOT_NEXT, navItem(Material.ARROW, messages.get("gui-next")));
        inv.setItem(SLOT_HIDE_ALL, navItem(Material.BARRIER, messages.get("gui-hideall")));
        inv.setItem(SLOT_SHOW_ALL, navItem(Material.LIME_DYE, messages.get("gui-showall")));

        String pageText = messages.get("gui-page", messages.mapOf("page", page, "pages", pages));
        ItemStack info = new ItemStack(Material.PAPER);
        ItemMeta meta = info.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GRAY + pageText);
            info.setItemMeta(meta);
        }
        inv.setItem(SLOT_INFO, info);
    }

    private ItemStack waypointItem(String name, boolean hidden) {
        ItemStack item = new ItemStack(Material.COMPASS);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // onClick recovers the waypoint name by stripping colour from this display name, so
            // the two must stay in step.
            meta.setDisplayName(ChatColor.WHITE + name);
            String status = hidden ? messages.get("gui-item-hidden") : messages.get("gui-item-visible");
            meta.setLore(List.of(status, messages.get("gui-lore-toggle")));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack navItem(Material mat, String title) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(title);
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof Holder holder)) {
            return;
        }

        // Raw slots below the top inventory's size belong to the menu. Clicks in the player's own
        // inventory return here without being cancelled.
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= top.getSize()) {
            return;
        }
        // Cancelling stops items from being taken out of or moved within the menu.
        event.setCancelled(true);

        if (slot == SLOT_PREV) {
            open(player, holder.page - 1);
            return;
        }
        if (slot == SLOT_NEXT) {
            open(player, holder.page + 1);
            return;
        }

        if (slot == SLOT_HIDE_ALL) {
            if (!PermissionNode.GLOBAL_USE.has(player)) {
                messages.noPermission(player, PermissionNode.GLOBAL_USE);
                return;
            }
            try {
                storage.hideAllGlobals(player.getUniqueId());
                messages.send(player, "global-hideall");
                locatorBar.sync(player);
                open(player, holder.page);
            } catch (SQLException e) {
                messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
            }
            return;
        }
        if (slot == SLOT_SHOW_ALL) {
            if (!PermissionNode.GLOBAL_USE.has(player)) {
                messages.noPermission(player, PermissionNode.GLOBAL_USE);
                return;
            }
            try {
                storage.showAllGlobals(player.getUniqueId());
                messages.send(player, "global-showall");
                locatorBar.sync(player);
                open(player, holder.page);
            } catch (SQLException e) {
                messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
            }
            return;
        }

        // The unused control-row slots 46, 48, 50 and 52 end up here and do nothing.
        if (slot >= PAGE_SIZE) {
            return;
        }

        ItemStack clicked = top.getItem(slot);
        if (clicked == null || clicked.getType() != Material.COMPASS) {
            return;
        }
        ItemMeta meta = clicked.getItemMeta();
        if (meta == null || meta.getDisplayName() == null) {
            return;
        }
        // Stripping colour removes the WHITE prefix that waypointItem added, leaving the stored
        // name.
        String name = ChatColor.stripColor(meta.getDisplayName());
        if (name == null || name.isBlank()) {
            return;
        }

        UUID playerId = player.getUniqueId();
        try {
            if (!PermissionNode.GLOBAL_USE.has(player)) {
                messages.noPermission(player, PermissionNode.GLOBAL_USE);
                return;
            }

            // This reads the current flag and writes its inverse. A waypoint that was hidden is
            // now shown, which is why the "global-shown" message goes with hidden == true.
            boolean hidden = storage.isGlobalHidden(playerId, name);
            storage.setGlobalHidden(playerId, name, !hidden);
            if (hidden) {
                messages.send(player, "global-shown", messages.mapOf("name", name));
            } else {
                messages.send(player, "global-hidden", messages.mapOf("name", name));
            }
            locatorBar.sync(player);
            // Reopening rebuilds the page from storage, so the compass lore reflects the toggled
            // status.
            open(player, holder.page);
        } catch (SQLException e) {
            messages.send(player, "db-error", messages.mapOf("error", e.getMessage()));
        }
    }

    /**
     * Holder only marks the menu and carries the page and page count; it returns no inventory of
     * its own.
     */
    static final class Holder implements InventoryHolder {
        final int page;
        final int pages;

        Holder(int page, int pages) {
            this.page = page;
            this.pages = pages;
        }

        @Override
        public Inventory getInventory() {
            return null;
        }
    }
}
