/*
 * Keeps each online player's locator bar in step with the personal and global waypoints stored for
 * them, sending only the differences through the transport. Each player has a PlayerState holding
 * the world it was built for, the markers already sent keyed by a stable id, and the last block
 * X/Z. sync either clears the player or calls show, which builds the desired markers and diffs
 * them against the state with remove, add and update calls. Join, world change, held-item and
 * hand-swap events and the periodic tickDistanceVisibility drive these calls. clear drops the
 * state and removes every sent marker, so the next show starts from nothing.
 */
package dev.lorvaro;

import dev.lorvaro.protocol.TrackedWaypointTransport;
import dev.lorvaro.storage.SqliteStorage;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;

final class LocatorBarWaypoints implements Listener, LocatorBar {
    private final Logger logger;
    private final SqliteStorage storage;
    private final WaypointsConfig config;
    private final TrackedWaypointTransport transport;
    private final ResourcePackManager resourcePack;
    private final WaypointVisibilityFilter visibility;

    /**
     * An entry exists per player from their first show until clear removes it. Its marker map
     * mirrors what the client has been sent.
     */
    private final Map<UUID, PlayerState> states = new HashMap<>();

    LocatorBarWaypoints(
            Logger logger,
            SqliteStorage storage,
            WaypointsConfig config,
            TrackedWaypointTransport transport,
            ResourcePackManager resourcePack
    ) {
        this.logger = Objects.requireNonNull(logger, "logger");
        this.storage = Objects.requireNonNull(storage, "storage");
        this.config = Objects.requireNonNull(config, "config");
        this.transport = Objects.requireNonNull(transport, "transport");
        this.resourcePack = Objects.requireNonNull(resourcePack, "resourcePack");
        this.visibility = new WaypointVisibilityFilter(config, logger);
    }

    @Override
    public void sync(Player player) {
        if (!config.locatorBarEnabled() || player == null) {
            return;
        }
        // When the visibility filter rejects the player, all of their markers are removed rather
        // than left stale on the bar.
        if (!visibility.shouldDisplayFor(player)) {
            clear(player);
            return;
        }
        show(player);
    }

    // Draws the player's waypoints; the caller has checked the player's hands.
    private void show(Player player) {
        UUID playerId = player.getUniqueId();
        UUID worldId = player.getWorld().getUID();
        // Style ids only reach players who accepted the resource pack. For everyone else
        // Marker.from sets the style to null.
        boolean canUsePackStyles = resourcePack.hasAccepted(player);

        PlayerState state = states.computeIfAbsent(playerId, ignored -> new PlayerState(worldId));
        // If the state was built for another world, clear removes its markers and the state entry.
        // A fresh state for the current world is then created.
        if (!worldId.equals(state.worldId)) {
            clear(player);
            state = states.computeIfAbsent(playerId, ignored -> new PlayerState(worldId));
        }

        Location playerLoc = player.getLocation();
        // The block position is recorded for tickDistanceVisibility, which resyncs only when block
        // X or Z differs from these.
        state.lastBlockX = playerLoc.getBlockX();
        state.lastBlockZ = playerLoc.getBlockZ();

        Map<String, Marker> desired = new HashMap<>();
        try {
            for (NamedWaypoint entry : storage.listPersonal(playerId)) {
                Waypoint wp = entry.waypoint();
                if (!worldId.equals(wp.worldId())) {
                    continue;
                }
                String id = personalId(playerId, entry.name());
                // The third argument tells the filter whether this id is currently shown on the
                // player's bar.
                if (!visibility.shouldBeVisibleByDistance(playerLoc, wp, state.markersById.containsKey(id))) {
                    continue;
                }
                desired.put(id, Marker.from(wp, canUsePackStyles));
            }
            // Global waypoints are added only with the permission. If it is lost, global ids drop
            // out of desired and the removal loop below takes them off the bar.
            if (PermissionNode.GLOBAL_USE.has(player)) {
                for (NamedWaypoint entry : storage.listGlobalVisibleTo(playerId)) {
                    Waypoint wp = entry.waypoint();
                    if (!worldId.equals(wp.worldId())) {
                        continue;
                    }
                    // Personal and global ids are hashed with different kinds, so a personal and a
                    // global waypoint with the same name never share an id.
                    String id = globalId(entry.name());
                    if (!visibility.shouldBeVisibleByDistance(playerLoc, wp, state.markersById.containsKey(id))) {
                        continue;
                    }
                    desired.put(id, Marker.from(wp, canUsePackStyles));
                }
            }
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Failed to load waypoints for Locator Bar sync", e);
            // A storage failure returns before the diff, so the markers already on the bar stay as
            // they were.
            return;
        }

        // Ids that were sent but are no longer desired are removed from the client and from the
        // state.
        Set<String> toRemove = new HashSet<>(state.markersById.keySet());
        toRemove.removeAll(desired.keySet());
        for (String id : toRemove) {
            transport.remove(player, id);
            state.markersById.remove(id);
        }

        for (Map.Entry<String, Marker> entry : desired.entrySet()) {
            String id = entry.getKey();
            Marker marker = entry.getValue();
            Marker prev = state.markersById.get(id);
            Location location = marker.toLocation(player.getWorld());
            if (prev == null) {
                transport.add(player, id, location, marker.colorRgb(), marker.styleId());
                state.markersById.put(id, marker);
                continue;
            }
            // Positions are compared as exact doubles. Any change, however small, counts as a move
            // and leads to an update.
            boolean samePos = prev.x == marker.x && prev.y == marker.y && prev.z == marker.z;
            boolean sameColor = Objects.equals(prev.colorRgb, marker.colorRgb);
            boolean sameStyle = Objects.equals(prev.styleId, marker.styleId);
            if (samePos && sameColor && sameStyle) {
                continue;
            }
            if (samePos && (!sameColor || !sameStyle)) {
                // Appearance changed in place: re-add the waypoint instead of updating it.
                transport.remove(player, id);
                transport.add(player, id, location, marker.colorRgb(), marker.styleId());
                state.markersById.put(id, marker);
            } else {
                // The position changed, so an update sends the new location together with the
                // current colour and style.
                transport.update(player, id, location, marker.colorRgb(), marker.styleId());
                state.markersById.put(id, marker);
            }
        }
    }

    @Override
    public void syncAllOnline() {
        if (!config.locatorBarEnabled()) {
            return;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            sync(player);
        }
    }

    /**
     * This resyncs only on entering a new block column. For example, moving from block x=10 to
     * x=11 resyncs, while moving within a block or only vertically does not.
     */
    void tickDistanceVisibility() {
        if (!config.locatorBarEnabled() || !config.displayDistanceEnabled()) {
            return;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!visibility.shouldDisplayFor(player)) {
                clear(player);
                continue;
            }
            UUID playerId = player.getUniqueId();
            PlayerState state = states.get(playerId);
            // With no state, the player was never shown markers or has been cleared, so a full
            // sync rebuilds from nothing.
            if (state == null) {
                sync(player);
                continue;
            }
            UUID worldId = player.getWorld().getUID();
            if (!worldId.equals(state.worldId)) {
                sync(player);
                continue;
            }
            Location loc = player.getLocation();
            int blockX = loc.getBlockX();
            int blockZ = loc.getBlockZ();
            if (blockX == state.lastBlockX && blockZ == state.lastBlockZ) {
                continue;
            }
            sync(player);
        }
    }

    /**
     * The state is removed before the remove calls, so the next show starts with an empty marker
     * map and adds every marker again.
     */
    void clear(Player player) {
        if (!config.locatorBarEnabled() || player == null) {
            return;
        }
        PlayerState state = states.remove(player.getUniqueId());
        if (state == null) {
            return;
        }
        for (String id : state.markersById.keySet()) {
            transport.remove(player, id);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        sync(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clear(event.getPlayer());
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        if (!config.locatorBarEnabled() || !config.displayRequireItem()) {
            return;
        }
        Player player = event.getPlayer();
        // The new held item is read from the inventory at the new slot, because the hand does not
        // reflect the change yet while the event is handled.
        ItemStack next = player.getInventory().getItem(event.getNewSlot());
        Material nextMain = next == null ? Material.AIR : next.getType();
        Material off = player.getInventory().getItemInOffHand().getType();
        if (visibility.shouldDisplayFor(nextMain, off)) {
            // show is called directly because the decision was already made from the upcoming
            // items. sync's filter would still see the current hand.
            show(player);
        } else {
            clear(player);
        }
    }

    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        if (!config.locatorBarEnabled() || !config.displayRequireItem()) {
            return;
        }
        Player player = event.getPlayer();
        Material nextMain = event.getOffHandItem() == null ? Material.AIR : event.getOffHandItem().getType();
        Material nextOff = event.getMainHandItem() == null ? Material.AIR : event.getMainHandItem().getType();
        if (visibility.shouldDisplayFor(nextMain, nextOff)) {
            show(player);
        } else {
            clear(player);
        }
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        // Clearing first drops the old world's markers and state before sync rebuilds for the new
        // world.
        clear(event.getPlayer());
        sync(event.getPlayer());
    }

    private static String personalId(UUID playerId, String name) {
        return stableId("personal", playerId + ":" + name);
    }

    private static String globalId(String name) {
        return stableId("global", name);
    }

    /**
     * nameUUIDFromBytes gives a name-based UUID, so the same kind and name always map to the same
     * id across syncs. For example, globalId("spawn") always hashes "waypoints:global:spawn".
     */
    private static String stableId(String kind, String raw) {
        byte[] bytes = ("waypoints:" + kind + ":" + raw).getBytes(StandardCharsets.UTF_8);
        UUID uuid = UUID.nameUUIDFromBytes(bytes);
        return uuid.toString();
    }

    /**
     * worldId is final, so moving to another world means discarding this state and making a new
     * one.
     */
    private static final class PlayerState {
        final UUID worldId;
        final Map<String, Marker> markersById = new HashMap<>();
        int lastBlockX;
        int lastBlockZ;

        PlayerState(UUID worldId) {
            this.worldId = worldId;
        }
    }

    /**
     * A Marker is what was last sent for one id. colorRgb and styleId may be null, so show
     * compares them with Objects.equals.
     */
    private record Marker(
        double x,
        double y,
        double z,
        Integer colorRgb,
        String styleId
    ) {
        static Marker from(Waypoint wp, boolean allowStyle) {
            String styleId = allowStyle ? wp.styleId() : null;
            // A style id that WaypointStyle does not allow is dropped to null rather than sent.
            if (styleId != null && !WaypointStyle.isAllowedStyleId(styleId)) {
                styleId = null;
            }
            return new Marker(wp.x(), wp.y(), wp.z(), wp.colorRgb(), styleId);
        }

        Location toLocation(World world) {
            return new Location(world, x, y, z);
        }
    }
}
