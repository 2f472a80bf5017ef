// Stand-in for Minecraft 1.20.1 net.minecraft.world.InteractionHand (not served by any registry).
package net.minecraft.world;

/** A hand. */
public enum InteractionHand { MAIN_HAND, OFF_HAND }
