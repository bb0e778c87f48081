/*
 * LocatorBar implementation that ignores every sync request and leaves players' locator bars
 * untouched.
 */
package dev.lorvaro;

import org.bukkit.entity.Player;

final class NoopLocatorBar implements LocatorBar {
    @Override
    public void sync(Player player) {
        // No-op.
    }

    @Override
    public void syncAllOnline() {
        // No-op.
    }
}
