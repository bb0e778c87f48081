/*
 * Starts the waypoints plugin: it refuses to run outside a fixed server version range, then opens
 * storage, loads config and messages, and wires the resource-pack manager, the optional
 * locator-bar listener, the menu and the wp command. Each setup step that fails logs a severe
 * message, disables the plugin and returns, so later steps never run on a half-built state. The
 * storage, config, messages and locator-bar instances built here are shared by every listener and
 * command, and onDisable closes the storage.
 */
package dev.lorvaro;

import dev.lorvaro.protocol.TrackedWaypointTransport;
import dev.lorvaro.storage.SqliteStorage;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class WaypointsPlugin extends JavaPlugin {
    private static final int MIN_MAJOR = 26;
    private static final int MIN_MINOR = 1;
    private static final int MIN_PATCH = 0;

    private static final int MAX_MAJOR = 26;
    private static final int MAX_MINOR = 2;

    private SqliteStorage storage;

    @Override
    public void onEnable() {
        // The version gate runs first, so nothing is written to the data folder or registered on
        // an unsupported server.
        if (!isSupportedServer()) {
            getLogger().severe("Waypoints supports Minecraft 26.1–26.2 (detected: " + Bukkit.getBukkitVersion() + ")");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Neither call overwrites files already on disk, so an edited config.yml or messages.yml
        // survives restarts.
        saveDefaultConfig();
        saveResource("messages.yml", false);

        try {
            // Storage is opened before any listener or command is built, because the menu, command
            // and locator bar all receive this instance.
            this.storage = new SqliteStorage(getDataFolder());
            this.storage.open();
            this.storage.clearUnknownStyles(WaypointStyle.allowedStyleIds());
        } catch (Exception e) {
            getLogger().severe("Failed to init storage: " + e.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        PluginCommand cmd = getCommand("wp");
        if (cmd == null) {
            getLogger().severe("Command 'wp' is not defined in plugin.yml");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        WaypointsConfig config = new WaypointsConfig(getDataFolder());
        config.load();

        Messages messages = new Messages(getDataFolder(), config.showPermissionNodeInNoPermissionMessage());
        messages.load();

        // If a resource pack is configured, offer it to players already online.
        ResourcePackManager rpManager = new ResourcePackManager(getLogger(), config);
        // The manager is registered even when no pack is configured; only the offer to players
        // already online depends on the feature being enabled with a non-blank URL.
        getServer().getPluginManager().registerEvents(rpManager, this);
        if (config.resourcePackEnabled() && !config.resourcePackUrl().isBlank()) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                rpManager.offerIfConfigured(player);
            }
        }

        // Starts as a no-op so the menu and command always get a usable LocatorBar; it is replaced
        // only if the integration below initializes.
        LocatorBar locatorBar = new NoopLocatorBar();
        LocatorBarWaypoints locatorBarListener = null;

        if (config.locatorBarEnabled()) {
            // Any exception here, including the transport failing to resolve its reflective
            // handles, disables the whole plugin instead of running without the bar.
            try {
                TrackedWaypointTransport transport = new TrackedWaypointTransport(getLogger());
                LocatorBarWaypoints listener = new LocatorBarWaypoints(getLogger(), storage, config, transport, rpManager);
                getServer().getPluginManager().registerEvents(listener, this);

                locatorBar = listener;
                locatorBarListener = listener;

                // Once the resource pack finishes loading, resync to apply custom styles.
                rpManager.setOnLoaded(listener::sync);
            } catch (Exception e) {
                getLogger().severe("Locator Bar integration failed to initialize. Set locator-bar.enabled=false to run without it.");
                getLogger().log(Level.SEVERE, "Init error", e);
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
        }

        // locatorBarListener stays null when the bar is disabled, so the distance timer is
        // scheduled only with a live listener; period serves as both the first delay and the
        // repeat interval, in ticks.
        if (locatorBarListener != null && config.displayDistanceEnabled()) {
            long period = config.displayDistanceCheckPeriodTicks();
            getServer().getScheduler().runTaskTimer(this, locatorBarListener::tickDistanceVisibility, period, period);
        }

        GlobalWaypointsMenu menu = new GlobalWaypointsMenu(storage, config, messages, locatorBar);
        getServer().getPluginManager().registerEvents(menu, this);

        WaypointsCommand executor = new WaypointsCommand(storage, config, messages, menu, locatorBar, rpManager);
        cmd.setExecutor(executor);
        cmd.setTabCompleter(executor);

        getLogger().info("Enabled");
    }

    @Override
    public void onDisable() {
        try {
            // Nulling the field makes a second disable skip close.
            if (this.storage != null) {
                this.storage.close();
                this.storage = null;
            }
        } catch (Exception e) {
            getLogger().severe("Failed to close storage: " + e.getMessage());
        }
        getLogger().info("Disabled");
    }

    private static boolean isSupportedServer() {
        // Example: a version string of 26.1.2-R0.1-SNAPSHOT parses to [26, 1, 2] and passes, 26.3
        // fails the minor check, and a string that does not start with digits yields null and is
        // rejected.
        int[] v = parseMinecraftVersion();
        if (v == null) return false;
        int major = v[0];
        int minor = v[1];
        int patch = v[2];
        if (major < MIN_MAJOR || major > MAX_MAJOR) return false;
        if (minor < MIN_MINOR || minor > MAX_MINOR) return false;
        if (minor == MIN_MINOR && patch < MIN_PATCH) return false;
        return true;
    }

    private static int[] parseMinecraftVersion() {
        String bukkitVersion = Bukkit.getBukkitVersion();

        int end = 0;
        // Keeps only the leading run of digits and dots, so a suffix such as -R0.1-SNAPSHOT is cut
        // off; end stays 0 if the first character is neither.
        while (end < bukkitVersion.length()) {
            char ch = bukkitVersion.charAt(end);
            if (ch == '.' || Character.isDigit(ch)) {
                end++;
            } else {
                break;
            }
        }
        return tryParseDotted(bukkitVersion.substring(0, end));
    }

    private static int[] tryParseDotted(String v) {
        if (v == null) return null;
        String s = v.trim();
        String[] parts = s.split("\\.");
        // An empty string or a lone number gives fewer than two parts and is rejected; split drops
        // trailing empty parts, so 26.1. still reads as major 26, minor 1, patch 0.
        if (parts.length < 2) return null;
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            int patch = 0;
            if (parts.length >= 3) {
                // Strips everything from the first non-digit on, so 2-rc becomes 2; an empty
                // result makes parseInt throw and the whole parse return null.
                String p = parts[2].replaceAll("[^0-9].*$", "");
                patch = Integer.parseInt(p);
            }
            return new int[]{major, minor, patch};
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
