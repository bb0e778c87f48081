// Stand-in for Bukkit's BukkitScheduler: repeating tasks run as the server's ticks pass.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
    void runTaskTimer(JavaPlugin plugin, Runnable task, long delayTicks, long periodTicks);
}
