package com.ralreza.tacz_sewv.platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Subclasses call the no-arg {@link #renderBackground} to draw the background
 * themselves; the next call of the four-argument overload is then skipped so
 * the background is drawn only once.
 */
public abstract class SewvScreen extends Screen {
    /**
     * True from a no-arg call until the next four-argument call, whichever frame that falls in.
     */
    private boolean backgroundDrawn;

    protected SewvScreen(Component title) {
        super(title);
    }

    /**
     * Draws the background with zero mouse coordinates and the current partial
     * tick, and marks it as drawn.
     */
    public void renderBackground(GuiGraphics graphics) {
        float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        // Mouse coordinates are fixed at zero here.
        super.renderBackground(graphics, 0, 0, partialTick);
        backgroundDrawn = true;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The flag is cleared, so each no-arg call skips exactly one later draw.
        if (backgroundDrawn) {
            backgroundDrawn = false;
            return;
        }
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
    }
}
