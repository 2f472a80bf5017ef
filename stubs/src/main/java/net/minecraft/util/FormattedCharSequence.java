// Stand-in for Minecraft 1.20.1 net.minecraft.util.FormattedCharSequence (not served by any registry).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A styled run of text, walked code point by code point (one line of wrapped text). */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence f_13691_ = sink -> true;

    boolean accept(FormattedCharSink sink);

    /** forward(text, style) */
    static FormattedCharSequence m_13714_(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.m_6411_(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
}
