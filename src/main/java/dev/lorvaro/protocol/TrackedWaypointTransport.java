/*
 * Sends waypoint add, update and remove packets to a player: TrackedWaypointTransportNms builds
 * each packet object, and it is delivered through the server player's network connection using
 * handles looked up once in the constructor. All three operations share one broken flag, so the
 * first failed send stops every later send through this instance.
 */
package dev.lorvaro.protocol;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Transport wrapper for sending tracked-waypoint packets to a single player.
 */
public final class TrackedWaypointTransport {
    private final Logger logger;
    private final TrackedWaypointTransportNms nms;

    private final Method playerHandleMethod; // CraftPlayer#getHandle
    private final Field connectionField; // ServerPlayer.connection
    private final Method sendPacketMethod; // connection#send(Packet)

    /**
     * A one-way switch: once set, send returns at once for every player.
     */
    private boolean broken;

    public TrackedWaypointTransport(Logger logger) {
        this.logger = Objects.requireNonNull(logger, "logger");
        this.nms = new TrackedWaypointTransportNms(logger);

        try {
            // CraftPlayer is looked up in the same package as the running server implementation
            // class; getMethod and getField see only public members, and any failure surfaces as
            // IllegalStateException.
            Class<?> craftPlayerClass = Class.forName(Bukkit.getServer().getClass().getPackageName() + ".entity.CraftPlayer");
            this.playerHandleMethod = craftPlayerClass.getMethod("getHandle");

            Class<?> serverPlayerClass = playerHandleMethod.getReturnType();
            this.connectionField = serverPlayerClass.getField("connection");

            Class<?> packetClass = NmsLookup.minecraftClass("network.protocol.Packet");
            // send is resolved on the declared type of the connection field, with the Packet type
            // as its parameter.
            this.sendPacketMethod = connectionField.getType().getMethod("send", packetClass);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to resolve player packet connection", e);
        }
    }

    public void add(Player player, String id, Location location, Integer colorRgb, String styleId) {
        Object packet = nms.createAddPacket(id, location, colorRgb, styleId);
        send(player, packet);
    }

    public void update(Player player, String id, Location location, Integer colorRgb, String styleId) {
        Object packet = nms.createUpdatePacket(id, location, colorRgb, styleId);
        send(player, packet);
    }

    public void remove(Player player, String id) {
        Object packet = nms.createRemovePacket(id);
        send(player, packet);
    }

    /**
     * A null player or packet is skipped silently and does not set broken.
     */
    private void send(Player player, Object packetHandle) {
        if (broken) return;
        if (packetHandle == null) return;
        if (player == null) return;

        try {
            Object serverPlayer = playerHandleMethod.invoke(player);
            Object connection = connectionField.get(serverPlayer);
            sendPacketMethod.invoke(connection, packetHandle);
        } catch (ReflectiveOperationException e) {
            broken = true;
            logger.log(Level.SEVERE, "Failed to send tracked waypoint packet; disabling Locator Bar integration", e);
        }
    }
}
