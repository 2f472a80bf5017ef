// Stand-in for Minecraft 1.20.1 net.minecraft.util.FormattedCharSink (not served by any registry).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives styled code points; false stops the walk. */
@FunctionalInterface
public interface FormattedCharSink {
    /** accept(position, style, codePoint) */
    boolean m_6411_(int position, Style style, int codePoint);
}
