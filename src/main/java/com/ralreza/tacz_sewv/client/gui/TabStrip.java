package com.ralreza.tacz_sewv.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * A row of tab buttons, one active at a time. The active tab is drawn disabled; clicking another
 * selects it and tells {@code onSelect}. Tabs wrap onto a new row past the given width.
 */
public final class TabStrip {
    private static final int TAB_H = 20;
    private static final int GAP = 2;

    private record Tab(Component label, Component tip) {}

    private final int tabW;
    private final IntConsumer onSelect;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<Button> buttons = new ArrayList<>();
    private int active;

    public TabStrip(int tabW, IntConsumer onSelect) {
        this.tabW = tabW;
        this.onSelect = onSelect;
    }

    public void add(Component label, Component tip) {
        tabs.add(new Tab(label, tip));
    }

    /** Marks tab {@code i} active without telling the listener. */
    public void select(int i) {
        active = i;
        for (int b = 0; b < buttons.size(); b++) buttons.get(b).f_93623_ = b != active;
    }

    /** Builds the tab buttons at (x, y) through {@code adder}; returns the y below the strip. */
    public int layout(Consumer<Button> adder, int x, int y, int maxW) {
        buttons.clear();
        int perRow = Math.max(1, (maxW + GAP) / (tabW + GAP));
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            Tab t = tabs.get(i);
            Button b = Button.m_253074_(t.label(), btn -> {
                        select(index);
                        onSelect.accept(index);
                    })
                    .m_252987_(x + (i % perRow) * (tabW + GAP), y + (i / perRow) * (TAB_H + GAP), tabW, TAB_H)
                    .m_253136_();
            b.m_257544_(Tooltip.m_257550_(t.tip()));
            buttons.add(b);
            adder.accept(b);
        }
        select(active);
        int rows = (tabs.size() + perRow - 1) / perRow;
        return y + rows * (TAB_H + GAP);
    }
}
