// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.RenderShape (not served by any registry).
package net.minecraft.world.level.block;

/** How a block is drawn. */
public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
