// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.pathfinder.PathComputationType (not served by any registry).
package net.minecraft.world.level.pathfinder;

/** Which kind of mover asks whether a block is pathable. */
public enum PathComputationType { LAND, WATER, AIR }
