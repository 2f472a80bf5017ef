package com.ralreza.tacz_sewv.client.gui;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * A {@link Button} that flips a boolean option on press and shows its state in the label.
 */
final class ToggleButton {

    private ToggleButton() {}

    /**
     * @param x         left of the button
     * @param y         top of the button
     * @param w         width
     * @param label     the option's name, shown with the ON/OFF state
     * @param get       reads the current value
     * @param set       applies the flipped value
     * @return the configured button (the caller still adds it to the screen)
     */
    static Button create(int x, int y, int w, Component label,
                         BooleanSupplier get, Consumer<Boolean> set) {
        Button[] self = new Button[1];
        self[0] = Button.m_253074_(message(label, get.getAsBoolean()), b -> {
            set.accept(!get.getAsBoolean());
            self[0].m_93666_(message(label, get.getAsBoolean()));
        }).m_252987_(x, y, w, 20).m_253136_();
        return self[0];
    }

    private static Component message(Component label, boolean on) {
        return Component.m_237110_(on ? "gui.tacz_sewv.toggle.on" : "gui.tacz_sewv.toggle.off", label);
    }
}
