// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.MoverType (not served by any registry).
package net.minecraft.world.entity;

/** What moves an entity in Entity.move. */
public enum MoverType { SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER }
