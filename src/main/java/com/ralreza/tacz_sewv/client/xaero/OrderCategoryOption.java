package com.ralreza.tacz_sewv.client.xaero;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Style;

import xaero.map.gui.IRightClickableElement;
import xaero.map.gui.dropdown.rightclick.RightClickOption;

/**
 * A category row in Xaero's right-click menu, with an arrow for its
 * flyout. Clicking it pins the flyout open.
 */
public class OrderCategoryOption extends RightClickOption {
    private final MapOrderCatalog.Category category;

    public OrderCategoryOption(int index, IRightClickableElement target,
                               MapOrderCatalog.Category category) {
        // The trailing arrow marks a row that owns a flyout.
        super(category.glyph() + " " + category.label() + "  ▸", Style.f_131099_, index, target);
        this.category = category;
    }

    @Override
    public void onAction(Screen screen) {
        // Pinning defers placement to the next flyout render. The row runs no order itself.
        OrderFlyout.pin(category); // the click holds the flyout open
    }
}
