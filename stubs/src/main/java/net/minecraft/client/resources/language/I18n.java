// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.language.I18n (not served by any registry).
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

/** Client-side translation through the current Language. */
public class I18n {
    private I18n() {}

    /** get(key, args): the translated text with its arguments formatted in */
    public static String m_118938_(String key, Object... args) {
        String pattern = Language.m_128107_().m_6834_(key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }

    /** exists(key) */
    public static boolean m_118936_(String key) {
        return Language.m_128107_().m_6722_(key);
    }
}
