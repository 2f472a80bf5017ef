package com.ralreza.tacz_sewv.mixin.client;

import com.ralreza.tacz_sewv.config.ClientConfig;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;

import xaero.map.gui.GuiMap;

/**
 * Mapa Xaero nie pauzuje gry, gdy znaczniki mapy są włączone i tryb live jest aktywny.
 */
@Mixin(GuiMap.class)
public abstract class MixinGuiMapPause extends Screen {

    protected MixinGuiMapPause(Component title) {
        super(title);
    }

    /**
     * This overrides the Screen method by its runtime name. The game pauses unless map markers are
     * enabled and live mode is on.
     */
    public boolean m_7043_() {
        return !ClientConfig.mapMarkersEnabled() || !ClientConfig.MAP_LIVE.get();
    }
}
