package com.ralreza.tacz_sewv.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import xaero.lib.client.gui.widget.dropdown.DropDownWidget;

/**
 * Odczyt pola przewijania {@code scroll} z Xaero DropDownWidget.
 */
@Mixin(value = DropDownWidget.class, remap = false)
public interface AccessorDropDownWidget {

    /**
     * Mixin generates the body at runtime, which reads the widget's private scroll field.
     */
    @Accessor("scroll")
    int tacz_sewv$scroll();
}
