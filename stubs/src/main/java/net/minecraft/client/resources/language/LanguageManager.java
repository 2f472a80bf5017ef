// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.language.LanguageManager (not served by any registry).
package net.minecraft.client.resources.language;

/** The chosen language code. */
public class LanguageManager {
    private final String selected;

    public LanguageManager(String selected) {
        this.selected = selected;
    }

    /** getSelected */
    public String m_264236_() { return selected; }
}
