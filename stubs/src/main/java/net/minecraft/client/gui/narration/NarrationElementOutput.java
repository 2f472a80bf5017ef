// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.narration.NarrationElementOutput (not served by any registry).
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Where a widget tells what the narrator would say about it. */
public interface NarrationElementOutput {
    /** add(type, text) */
    void m_169146_(NarratedElementType type, Component text);
}
