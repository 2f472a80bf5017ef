// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.narration.NarratedElementType (not served by any registry).
package net.minecraft.client.gui.narration;

/** Kinds of narrated text. */
public enum NarratedElementType { TITLE, POSITION, HINT, USAGE }
