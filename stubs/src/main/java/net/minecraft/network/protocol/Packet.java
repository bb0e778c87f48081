// Stand-in for Minecraft's Packet: what a player connection sends to the client.
package net.minecraft.network.protocol;

public interface Packet {
}
