/*
 * Contract for syncing locator-bar state to one player or all online players.
 */
package dev.lorvaro;

import org.bukkit.entity.Player;

interface LocatorBar {
    void sync(Player player);

    void syncAllOnline();
}
