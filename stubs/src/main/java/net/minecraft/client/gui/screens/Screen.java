// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screens.Screen (not served by any registry).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A screen: a title, its widgets (children, in the order added) and the focused one. init
 * rebuilds the widgets at the current size; mouse input goes to the first child under the pointer
 * (which takes focus), keys and typed characters to the focused child; Escape closes.
 */
public abstract class Screen implements GuiEventListener, Renderable {
    /** title */
    protected final Component f_96539_;
    /** minecraft, width, height, font */
    @Nullable protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    @Nullable
    private GuiEventListener focused;
    private boolean isFocused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** getTitle */
    public Component m_96636_() { return f_96539_; }

    /** init(minecraft, width, height): sizes the screen and builds its widgets */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    /** rebuildWidgets */
    protected void m_232761_() {
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    /** init: the screen adds its widgets */
    protected void m_7856_() { }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** addWidget */
    protected <T extends GuiEventListener> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    /** clearWidgets */
    protected void m_169413_() {
        renderables.clear();
        children.clear();
    }

    /** children */
    public List<? extends GuiEventListener> m_6702_() { return children; }

    /** setFocused(child) */
    public void m_7522_(@Nullable GuiEventListener child) {
        if (focused != null) focused.m_93692_(false);
        if (child != null) child.m_93692_(true);
        this.focused = child;
    }

    /** getFocused */
    @Nullable
    public GuiEventListener m_7222_() { return focused; }

    /** setInitialFocus */
    protected void m_264313_(GuiEventListener child) {
        m_7522_(child);
    }

    @Override
    public void m_93692_(boolean focused) { this.isFocused = focused; }

    @Override
    public boolean m_93696_() { return isFocused; }

    /** tick */
    public void m_86600_() { }

    /** removed: the screen was replaced or closed */
    public void m_7861_() { }

    /** onClose */
    public void m_7379_() {
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    /** shouldCloseOnEsc */
    public boolean m_6913_() { return true; }

    /** renderBackground */
    public void m_280273_(GuiGraphics g) { }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(renderables)) r.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(x, y, button)) {
                m_7522_(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        if (button == 0) dragging = false;
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_5953_(x, y) && child.m_6348_(x, y, button)) return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.m_7979_(x, y, button, dx, dy);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_5953_(x, y) && child.m_6050_(x, y, delta)) return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (key == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scan, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    /** hasShiftDown, hasControlDown: whether the modifier is held */
    public static boolean m_96638_() { return InputConstants.m_84830_(0L, 340) || InputConstants.m_84830_(0L, 344); }
    public static boolean m_96637_() { return InputConstants.m_84830_(0L, 341) || InputConstants.m_84830_(0L, 345); }
}
