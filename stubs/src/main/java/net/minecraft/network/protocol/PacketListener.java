// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.PacketListener (not served by any registry).
package net.minecraft.network.protocol;

/** Handles packets of one protocol side. */
public interface PacketListener { }
