// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.Tooltip (not served by any registry).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget's hover text. */
public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    /** create */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    /** The hover text. */
    public Component message() { return message; }
}
