// Stand-in for Minecraft 1.20.1 net.minecraft.ChatFormatting (not served by any registry).
package net.minecraft;

import javax.annotation.Nullable;

/** Legacy text colours and formats, with vanilla's codes and RGB values. */
public enum ChatFormatting {
    BLACK('0', 0x000000), DARK_BLUE('1', 0x0000AA), DARK_GREEN('2', 0x00AA00), DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000), DARK_PURPLE('5', 0xAA00AA), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555), BLUE('9', 0x5555FF), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555), LIGHT_PURPLE('d', 0xFF55FF), YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF),
    OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private final char code;
    private final boolean isFormat;
    @Nullable
    private final Integer color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.isFormat = false;
        this.color = color;
    }

    ChatFormatting(char code) {
        this.code = code;
        this.isFormat = code != 'r';
        this.color = null;
    }

    public char getChar() { return code; }

    /** True for bold, italic and the other non-colour formats. */
    public boolean isFormat() { return isFormat; }

    /** True for the sixteen colours. */
    public boolean isColor() { return !isFormat && this != RESET; }

    /** getColor: the RGB value of a colour, null for formats and reset. */
    @Nullable
    public Integer m_126665_() { return color; }

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    @Override
    public String toString() { return "\u00a7" + code; }
}
