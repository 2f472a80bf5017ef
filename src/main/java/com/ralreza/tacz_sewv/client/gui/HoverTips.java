package com.ralreza.tacz_sewv.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** Tooltips for widgets, shown once the mouse has rested on one for {@link #DELAY_MS}. */
public final class HoverTips {
    private static final long DELAY_MS = 500;

    private final Map<AbstractWidget, Component> tips = new LinkedHashMap<>();
    @Nullable
    private AbstractWidget hovered;
    private long since;

    /** Forgets every widget (the screen rebuilds its widgets on init). */
    public void clear() {
        tips.clear();
        hovered = null;
    }

    /** Registers {@code tip} for {@code widget}; returns the widget for chaining into addRenderableWidget. */
    public <W extends AbstractWidget> W add(W widget, Component tip) {
        tips.put(widget, tip);
        return widget;
    }

    /** Draws the tip of the widget under the mouse once the delay has passed. */
    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        AbstractWidget over = null;
        for (AbstractWidget w : tips.keySet()) {
            if (w.m_5953_(mouseX, mouseY)) {
                over = w;
                break;
            }
        }
        long now = Util.m_137550_();
        // A new widget under the mouse restarts the delay.
        if (over != hovered) {
            hovered = over;
            since = now;
        }
        if (over != null && now - since >= DELAY_MS) {
            g.m_280557_(font, tips.get(over), mouseX, mouseY);
        }
    }
}
