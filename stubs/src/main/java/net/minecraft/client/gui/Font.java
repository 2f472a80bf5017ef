// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.Font (not served by any registry).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** A fixed-pitch font: every character is 6 px wide, lines are 9 px high. */
public class Font {
    /** Width of one character, in GUI pixels. */
    public static final int CHAR_WIDTH = 6;

    /** lineHeight */
    public final int f_92710_ = 9;

    /** width(String) */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** width(FormattedText) */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** width(FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence text) {
        int[] n = {0};
        text.accept((pos, style, cp) -> {
            n[0]++;
            return true;
        });
        return n[0] * CHAR_WIDTH;
    }

    /** plainSubstrByWidth(text, width): the longest start of the text that fits */
    public String m_92834_(String text, int width) {
        int chars = Math.max(0, width / CHAR_WIDTH);
        int n = text.codePointCount(0, text.length());
        return n <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** split(text, width): word-wrapped lines no wider than width (a word longer than a line is cut) */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        int perLine = Math.max(1, width / CHAR_WIDTH);
        Style style = text.m_7383_();
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        lines.add(FormattedCharSequence.m_13714_(line.toString(), style));
                        line.setLength(0);
                    }
                    lines.add(FormattedCharSequence.m_13714_(word.substring(0, perLine), style));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(FormattedCharSequence.m_13714_(line.toString(), style));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(FormattedCharSequence.m_13714_(line.toString(), style));
        }
        return lines;
    }
}
