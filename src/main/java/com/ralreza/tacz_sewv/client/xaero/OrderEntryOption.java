package com.ralreza.tacz_sewv.client.xaero;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Style;

import xaero.map.gui.IRightClickableElement;
import xaero.map.gui.dropdown.rightclick.RightClickOption;

/**
 * An order entry as a stock Xaero {@link RightClickOption}, in red text,
 * inactive when the entry is disabled. Its action runs with the map click
 * the menu was opened at.
 */
public class OrderEntryOption extends RightClickOption {
    private final MapOrderCatalog.Entry entry;
    private final UnitOrderOption.MapClick click;

    public OrderEntryOption(int index, IRightClickableElement target,
                            MapOrderCatalog.Entry entry, UnitOrderOption.MapClick click) {
        super(entry.label(), Style.f_131099_.m_131140_(ChatFormatting.RED), index, target);
        this.entry = entry;
        this.click = click;
        // Disabled orders stay listed but cannot be chosen.
        setActive(entry.enabled());
    }

    @Override
    public void onAction(Screen screen) { entry.run().run(click); }
}
