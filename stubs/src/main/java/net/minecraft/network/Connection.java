// Stand-in for Minecraft 1.20.1 net.minecraft.network.Connection (not served by any registry).
package net.minecraft.network;

/** A player's network connection; the integrated host has none (players join with null). */
public class Connection { }
