// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.Pose (not served by any registry).
package net.minecraft.world.entity;

/** An entity's body pose. */
public enum Pose { STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, LONG_JUMPING, DYING }
