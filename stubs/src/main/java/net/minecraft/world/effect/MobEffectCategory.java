// Stand-in for Minecraft 1.20.1 net.minecraft.world.effect.MobEffectCategory (not served by any registry).
package net.minecraft.world.effect;

/** Whether an effect helps or harms. */
public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
