// Stand-in for Minecraft 1.20.1 net.minecraft.world.Difficulty (not served by any registry).
package net.minecraft.world;

/** The game difficulty. */
public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
