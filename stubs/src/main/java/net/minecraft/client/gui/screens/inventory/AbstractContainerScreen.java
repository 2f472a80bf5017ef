// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (not served by any registry).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen over an open menu: an image of imageWidth x imageHeight centred at (leftPos, topPos), with its labels. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    /** imageWidth, imageHeight */
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    /** titleLabelX, titleLabelY, inventoryLabelX, inventoryLabelY */
    protected int f_97728_;
    protected int f_97729_;
    protected int f_97730_;
    protected int f_97731_;
    /** menu */
    protected final T f_97732_;
    /** playerInventoryTitle */
    protected final Component f_169604_;
    /** leftPos, topPos */
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The game's screen instead closes the container when the player is dead or removed, and
        // does not test the menu's stillValid here.
        if (f_96541_ != null && f_96541_.f_91074_ != null && !f_97732_.m_6875_(f_96541_.f_91074_)) m_7379_();
        else m_181908_();
    }

    /** containerTick */
    protected void m_181908_() { }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_7286_(g, partialTick, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // The game also draws the slots, the hovered-slot highlight and the carried item in this
        // translated pose; this stub draws only the labels.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_97735_, f_97736_, 0.0F);
        m_280003_(g, mouseX, mouseY);
        g.m_280168_().m_85849_();
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    /** renderLabels */
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 4210752, false);
        g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 4210752, false);
    }

    /** renderTooltip(g, mouseX, mouseY): the hovered slot's item (no slots are drawn here) */
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) { }

    @Override
    public T m_6262_() { return f_97732_; }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6915_();
        super.m_7379_();
    }
}
