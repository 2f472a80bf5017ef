// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.AbstractWidget (not served by any registry).
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/** A rectangle on a screen with a message; clicks inside it (left button, when active and visible) call onClick. */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    /** width, height */
    protected int f_93618_;
    protected int f_93619_;
    private int x;
    private int y;
    private Component message;
    /** isHovered */
    protected boolean f_93622_;
    /** active, visible */
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private boolean focused;
    @Nullable
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** getX, getY, setX, setY */
    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }

    /** getWidth, getHeight */
    public int m_5711_() { return f_93618_; }
    public int m_93694_() { return f_93619_; }

    /** getMessage, setMessage */
    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }

    /** setTooltip, getTooltip */
    public void m_257544_(@Nullable Tooltip tooltip) { this.tooltip = tooltip; }
    @Nullable
    public Tooltip m_278622_() { return tooltip; }

    /** isHovered */
    public boolean m_274382_() { return f_93622_; }

    @Override
    public void m_93692_(boolean focused) { this.focused = focused; }

    @Override
    public boolean m_93696_() { return focused; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = m_5953_(mouseX, mouseY);
        m_87963_(g, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    @Override
    public boolean m_5953_(double mx, double my) {
        return f_93623_ && f_93624_ && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !m_5953_(mx, my)) return false;
        m_7435_(Minecraft.m_91087_().m_91106_());
        m_5716_(mx, my);
        return true;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (button != 0) return false;
        m_7691_(mx, my);
        return true;
    }

    /** onClick, onRelease */
    public void m_5716_(double mx, double my) { }
    public void m_7691_(double mx, double my) { }

    /** playDownSound: the UI click */
    public void m_7435_(SoundManager sounds) {
        sounds.m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
    }

    /** updateWidgetNarration */
    protected abstract void m_168797_(NarrationElementOutput out);

    /** defaultButtonNarrationText */
    protected void m_168802_(NarrationElementOutput out) {
        out.m_169146_(NarratedElementType.TITLE, message);
    }
}
