package com.ralreza.tacz_sewv.client.gui;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** An id edit box whose Tab key runs a completion hook instead of moving the focus. */
public class PoolVehicleIdEditBox extends EditBox {
    @Nullable
    private BooleanSupplier tabCompleter;

    public PoolVehicleIdEditBox(Font font, int x, int y, int w, int h, Component message) {
        super(font, x, y, w, h, message);
    }

    /** The hook returns true when it completed the text. */
    public void setTabCompleter(@Nullable BooleanSupplier completer) {
        this.tabCompleter = completer;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Tab is consumed only when the hook completed something; otherwise it keeps its usual role.
        if (keyCode == GLFW.GLFW_KEY_TAB && m_93696_() && tabCompleter != null && tabCompleter.getAsBoolean()) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
