// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.LightLayer (not served by any registry).
package net.minecraft.world.level;

/** Sky or block light. */
public enum LightLayer { SKY, BLOCK }
