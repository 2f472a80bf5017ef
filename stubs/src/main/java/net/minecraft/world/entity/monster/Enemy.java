// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.monster.Enemy (not served by any registry).
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy { }
