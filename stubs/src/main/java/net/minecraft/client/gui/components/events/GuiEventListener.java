// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.events.GuiEventListener (not served by any registry).
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes mouse and keyboard input; each answers whether it used the input. */
public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double x, double y, int button) { return false; }

    /** mouseReleased */
    default boolean m_6348_(double x, double y, int button) { return false; }

    /** mouseDragged */
    default boolean m_7979_(double x, double y, int button, double dx, double dy) { return false; }

    /** mouseScrolled */
    default boolean m_6050_(double x, double y, double delta) { return false; }

    /** keyPressed */
    default boolean m_7933_(int key, int scan, int modifiers) { return false; }

    /** charTyped */
    default boolean m_5534_(char c, int modifiers) { return false; }

    /** isMouseOver */
    default boolean m_5953_(double x, double y) { return false; }

    /** setFocused */
    void m_93692_(boolean focused);

    /** isFocused */
    boolean m_93696_();
}
