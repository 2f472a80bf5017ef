// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.SpawnGroupData (not served by any registry).
package net.minecraft.world.entity;

/** Data shared by a group of mobs spawned together. */
public interface SpawnGroupData { }
