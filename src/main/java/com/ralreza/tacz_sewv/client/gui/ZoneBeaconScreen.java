/*
 * Draws the zone beacon's container screen. The base panel has radius buttons, a mode toggle and
 * an energy bar. In MTI mode the panel widens to hold a radar scope with contact blips and one
 * attack button per RadarContact.Cls value. Every button only sends an id through click to the
 * menu's f_38840_, so the screen never changes beacon state itself. The widgets match the mode
 * saved in builtFor: each tick compares it with the menu's mode, rebuilds the layout when they
 * differ, and otherwise enables buttons from radius limits and per-class counts. Scope drawing,
 * hover tests and count labels all place things with dot and stripX, so they stay aligned.
 */
package com.ralreza.tacz_sewv.client.gui;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.ralreza.tacz_sewv.block.ZoneBeaconBlockEntity;
import com.ralreza.tacz_sewv.fpas.RadarContact;
import com.ralreza.tacz_sewv.inventory.ZoneBeaconMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * {@code fpas_inventory.png} (173×200, field selector + energy bar), extended to the right in MTI mode
 * by a radar scope drawn from the {@code textures/gui/radar.png} atlas (358×328). The scope shows the
 * contacts mirrored for this beacon, and beneath it one attack button per contact class.
 */
public class ZoneBeaconScreen extends AbstractContainerScreen<ZoneBeaconMenu> {
    /**
     * The base panel is drawn at its full 173×200 size with no scaling.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("tacz_sewv", "textures/gui/fpas_inventory.png");
    private static final ResourceLocation RADAR = new ResourceLocation("superbwarfare", "textures/gui/radar.png");
    private static final ResourceLocation SCAN = new ResourceLocation("superbwarfare", "textures/gui/radar_scan.png");

    /* radar atlas geometry */
    private static final int ATLAS_W = 358;
    private static final int ATLAS_H = 328;
    /**
     * Atlas column where every AtlasButton sprite starts; only the row, v, differs between
     * buttons.
     */
    private static final int BTN_U = 148;
    private static final int BTN_W = 29;
    private static final int BTN_H = 15;
    private static final int BTN_V_WIDE = 199;   // mode button row (+16 when hovered)
    private static final int BTN_V_GUIDE = 263;  // class button row (+16 when hovered)

    /* scope cluster drawn to the right of the base texture */
    private static final int TEX_W = 173;
    private static final int TEX_H = 200;
    private static final int SCOPE_W = 163;
    private static final int SCOPE_H = 166;
    private static final int SCOPE_CX = 81;   // scope circle centre inside the cluster
    private static final int SCOPE_CY = 84;
    private static final int SCOPE_R = 74;    // radar edge radius in screen px
    private static final int STRIP_GAP = 3;   // gap below the scope and between class buttons

    /**
     * Bar offsets are relative to the panel corner; the same rectangle is used for drawing and for
     * the energy tooltip hit test.
     */
    private static final int BAR_X = 7;
    private static final int BAR_Y = 84;
    private static final int BAR_W = 136;
    private static final int BAR_H = 8;
    private static final int BAR_BG = 0xFF373737;
    private static final int BAR_ON = 0xFFD8402A;

    private static final int TEXT = 4210752;
    private static final int PANEL_BG = 0xFF2B2B2B;
    /**
     * A contact counts as hovered when the mouse is within 3 px of its blip on both axes, a 7×7
     * square.
     */
    private static final int HOVER_PX = 3;

    private Button smaller;
    private Button larger;
    private final List<AtlasButton> attack = new ArrayList<>(); // built for MTI only
    /**
     * Mode the current widgets and width were built for; the tick method compares it with the
     * menu's mode to detect a switch.
     */
    private ZoneBeaconBlockEntity.Mode builtFor;

    /**
     * Starts at the base 173×200 size; the layout method widens it in MTI mode.
     */
    public ZoneBeaconScreen(ZoneBeaconMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = TEX_W;
        this.f_97727_ = TEX_H;
        this.f_97728_ = 7;
        this.f_97730_ = 7;
        this.f_97731_ = 108;
    }

    private boolean mti() {
        return this.f_97732_.mode() == ZoneBeaconBlockEntity.Mode.MTI;
    }

    @Override
    protected void m_7856_() {
        // Saved before the width is picked and before the super call, so the widgets and the
        // builtFor check in the tick method agree. In MTI the width is 173 + 163 = 336.
        this.builtFor = this.f_97732_.mode();
        this.f_97726_ = mti() ? TEX_W + SCOPE_W : TEX_W;
        super.m_7856_();
        int x = this.f_97735_;
        int y = this.f_97736_;
        // radius -1 / +1
        this.smaller = this.m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> click(0))
                .m_252987_(x + 7, y + 18, 20, 20).m_253136_());
        this.larger = this.m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> click(1))
                .m_252987_(x + 63, y + 18, 20, 20).m_253136_());
        // mode toggle
        AtlasButton mode = this.m_142416_(new AtlasButton(x + 93, y + 21, BTN_V_WIDE, 2));
        mode.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.tacz_sewv.fpas.mode.tooltip")));
        // MTI attack strip under the scope: one button per contact class
        this.attack.clear();
        // Outside MTI the list stays empty, so the tick loop over attack does nothing.
        if (!mti()) {
            return;
        }
        for (RadarContact.Cls cls : RadarContact.Cls.values()) {
            // Id is 3 + ordinal, so the first class sends 3. Buttons sit 169 px below the panel
            // top, just under the 166 px scope.
            AtlasButton b = new AtlasButton(stripX(cls), y + SCOPE_H + STRIP_GAP, BTN_V_GUIDE, 3 + cls.ordinal());
            b.m_257544_(Tooltip.m_257550_(Component.m_237110_("gui.tacz_sewv.fpas.attack", clsName(cls))));
            this.attack.add(this.m_142416_(b));
        }
    }

    private int stripX(RadarContact.Cls cls) {
        // Buttons are 29 px wide with a 3 px gap, so each step is 32 px. Ordinal 2 gives leftPos +
        // 173 + 3 + 64 = leftPos + 240.
        return this.f_97735_ + TEX_W + STRIP_GAP + cls.ordinal() * (BTN_W + STRIP_GAP);
    }

    private static Component clsName(RadarContact.Cls cls) {
        return Component.m_237115_("gui.tacz_sewv.fpas.cls." + cls.key());
    }

    private void click(int id) {
        // If either object is null the click is dropped without sending anything.
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
        }
    }

    /** Contacts mirrored for this beacon; empty unless it is powered and in MTI mode. */
    private List<RadarContact> contacts() {
        ZoneBeaconBlockEntity be = this.f_97732_.beacon();
        // Missing beacon, non-MTI mode or no power all give an empty list, so counts are zero and
        // every attack button is disabled.
        return be != null && mti() && this.f_97732_.powered() ? RadarContactsClient.forPos(be.m_58899_()) : List.of();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        if (this.f_97732_.mode() != this.builtFor) {
            // mode changed: rebuild the layout
            this.m_232761_();
            // Returning skips the enable updates for this tick, since they would target the old
            // layout's widgets.
            return;
        }
        // Minus is only enabled above 2, so this screen never asks for a radius below 2; plus
        // stops at maxRadius.
        this.smaller.f_93623_ = this.f_97732_.radius() > 2;
        this.larger.f_93623_ = this.f_97732_.radius() < this.f_97732_.maxRadius();
        int[] count = counts();
        // attack is either empty or holds one button per class in ordinal order, matching count's
        // indices.
        for (int i = 0; i < this.attack.size(); i++) {
            this.attack.get(i).f_93623_ = count[i] > 0;
        }
    }

    private int[] counts() {
        int[] count = new int[RadarContact.Cls.values().length];
        for (RadarContact c : contacts()) {
            count[c.cls().ordinal()]++;
        }
        return count;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        g.m_280163_(TEXTURE, x, y, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);
        g.m_280509_(x + BAR_X, y + BAR_Y, x + BAR_X + BAR_W, y + BAR_Y + BAR_H, BAR_BG);
        // A capacity of zero or less becomes 1, avoiding division by zero. Energy is capped at
        // capacity so fill never exceeds BAR_W, and the long product avoids int overflow. Example:
        // energy 2500 of 10000 gives 136·2500/10000 = 34 px.
        int cap = Math.max(1, this.f_97732_.capacity());
        int fill = (int) ((long) BAR_W * Math.min(cap, this.f_97732_.energy()) / cap);
        g.m_280509_(x + BAR_X, y + BAR_Y, x + BAR_X + fill, y + BAR_Y + BAR_H, BAR_ON);
        if (mti()) {
            renderScope(g, x + TEX_W, y);
        }
    }

    /**
     * Simulated [x,z] to a pixel around the scope centre, clamped to the radar edge.
     * The range is half of the covered (2r+1)·16 side.
     */
    private int[] dot(RadarContact c, int sx, int sy) {
        ZoneBeaconBlockEntity be = this.f_97732_.beacon();
        // Radius 4 gives 4·16 + 8 = 72 blocks, half of the 9·16 = 144 block side.
        double range = this.f_97732_.radius() * 16 + 8;
        // Offsets are measured from the beacon block's centre; world x maps to screen x and world
        // z to screen y. With range 72, a contact 36 blocks east lands 36/72·74 = 37 px right of
        // centre.
        double dx = (c.x() - (be.m_58899_().m_123341_() + 0.5)) / range * SCOPE_R;
        double dz = (c.z() - (be.m_58899_().m_123343_() + 0.5)) / range * SCOPE_R;
        double len = Math.hypot(dx, dz);
        // Contacts beyond range are pulled back along their direction onto the edge. A scaled
        // offset of 148 px becomes 74.
        if (len > SCOPE_R) {
            dx *= SCOPE_R / len;
            dz *= SCOPE_R / len;
        }
        return new int[]{sx + SCOPE_CX + (int) Math.round(dx), sy + SCOPE_CY + (int) Math.round(dz)};
    }

    /** Radar scope: atlas frame, rotating sweep, contact blips and the class colour strips. */
    private void renderScope(GuiGraphics g, int sx, int sy) {
        // The backing fills the full 200 px height, covering the class button strip below the 166
        // px frame as well.
        g.m_280509_(sx, sy, sx + SCOPE_W, sy + TEX_H, PANEL_BG);
        g.m_280163_(RADAR, sx, sy, 0, 0, SCOPE_W, SCOPE_H, ATLAS_W, ATLAS_H);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        if (this.f_97732_.powered()) {
            // sweep rotates about the centre of the 145px scan texture
            g.m_280168_().m_85836_();
            // The angle advances one degree per 30 ms, a full turn every 10.8 s. It pivots on the
            // scan texture's centre, which is drawn at (sx+9, sy+12), and the push/pop keeps the
            // rotation off later draws.
            g.m_280168_().m_272245_(Axis.f_252403_.m_252977_(System.currentTimeMillis() % 36000000L / 30.0F), sx + 9 + 72.5F, sy + 12 + 72.5F, 0.0F);
            g.m_280163_(SCAN, sx + 9, sy + 12, 0, 0, 145, 145, 145, 145);
            g.m_280168_().m_85849_();
        }
        // dot reads the beacon's position, so blips are skipped when there is no beacon.
        if (this.f_97732_.beacon() != null) {
            for (RadarContact c : contacts()) {
                int[] p = dot(c, sx, sy);
                // black ring with a class-coloured core
                g.m_280509_(p[0] - 2, p[1] - 2, p[0] + 2, p[1] + 2, 0xFF000000);
                g.m_280509_(p[0] - 1, p[1] - 1, p[0] + 1, p[1] + 1, 0xFF000000 | c.cls().rgb);
            }
        }
        // guide rings drawn additively over the blips
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
        g.m_280163_(RADAR, sx + 8, sy + 11, 0, 167, 147, 147, ATLAS_W, ATLAS_H);
        // Blending is reset to the default before being turned off, so the additive function does
        // not carry into later draws.
        RenderSystem.defaultBlendFunc();
        // class-coloured strip under each class button
        RenderSystem.disableBlend();
        for (RadarContact.Cls cls : RadarContact.Cls.values()) {
            int bx = stripX(cls);
            // The 3 px strip spans SCOPE_H+19 to +22. The button above ends at SCOPE_H+3+15 = +18,
            // leaving a 1 px gap.
            g.m_280509_(bx, sy + SCOPE_H + 19, bx + BTN_W, sy + SCOPE_H + 22, 0xFF000000 | cls.rgb);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, TEXT, false);
        g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, TEXT, false);
        int r = this.f_97732_.radius();
        // Radius 4 gives a 9 by 9 coverage figure.
        int side = 2 * r + 1;
        // radius centred between the - and + buttons
        g.m_280137_(this.f_96547_, String.valueOf(r), 45, 24, 0xFFFFFF);
        // The label uses builtFor, not the live mode, so until the next tick rebuild it names the
        // mode the visible layout was built for.
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.tacz_sewv.fpas.mode." + this.builtFor.name().toLowerCase(Locale.ROOT)),
                126, 25, mti() ? 0x2E7D32 : 0x1565C0, false);
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.zone_beacon.cover", side, side), 7, 44, TEXT, false);
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.zone_beacon.upkeep", this.f_97732_.upkeep()), 7, 55, TEXT, false);
        String state = !this.f_97732_.powered() ? "gui.tacz_sewv.zone_beacon.inactive"
                : mti() ? "gui.tacz_sewv.fpas.radar_active" : "gui.tacz_sewv.zone_beacon.active";
        g.m_280614_(this.f_96547_, Component.m_237115_(state), 7, 70, this.f_97732_.powered() ? 0x2E7D32 : 0xB71C1C, false);
        if (!mti()) {
            return;
        }
        // contact count per class, centred over its button (labels are relative to leftPos)
        int[] count = counts();
        for (RadarContact.Cls cls : RadarContact.Cls.values()) {
            // Adding half the 29 px width (14) centres each count over its button. The y of TEX_H
            // − 10 = 190 places it under the strips.
            int cx = stripX(cls) - this.f_97735_ + BTN_W / 2;
            g.m_280137_(this.f_96547_, String.valueOf(count[cls.ordinal()]), cx, TEX_H - 10, 0xFFFFFF);
        }
    }

    /** The contact under the mouse, if any, using the same positions as the scope draws. */
    @Nullable
    private RadarContact hovered(int mouseX, int mouseY) {
        if (!mti() || this.f_97732_.beacon() == null) {
            return null;
        }
        int sx = this.f_97735_ + TEX_W;
        int sy = this.f_97736_;
        for (RadarContact c : contacts()) {
            int[] p = dot(c, sx, sy);
            // When blips overlap, the first contact in list order wins.
            if (Math.abs(mouseX - p[0]) <= HOVER_PX && Math.abs(mouseY - p[1]) <= HOVER_PX) {
                return c;
            }
        }
        return null;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        int barX = this.f_97735_ + BAR_X;
        int barY = this.f_97736_ + BAR_Y;
        // Half-open bounds cover exactly the BAR_W × BAR_H rectangle drawn for the bar.
        if (mouseX >= barX && mouseX < barX + BAR_W && mouseY >= barY && mouseY < barY + BAR_H) {
            g.m_280557_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.zone_beacon.energy", this.f_97732_.energy(), this.f_97732_.capacity()), mouseX, mouseY);
        }
        RadarContact c = hovered(mouseX, mouseY);
        ZoneBeaconBlockEntity be = this.f_97732_.beacon();
        if (c != null && be != null) {
            // Horizontal distance in blocks from the beacon block's centre, rounded; height is
            // ignored.
            int dist = (int) Math.round(Math.hypot(c.x() - be.m_58899_().m_123341_() - 0.5, c.z() - be.m_58899_().m_123343_() - 0.5));
            g.m_280557_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.fpas.contact", clsName(c.cls()), dist), mouseX, mouseY);
        }
        this.m_280072_(g, mouseX, mouseY);
    }

    /** A 29×15 button drawn from the radar atlas. */
    private final class AtlasButton extends AbstractButton {
        /**
         * Atlas row of the idle sprite; the hover sprite sits BTN_H + 1 = 16 rows below it.
         */
        private final int v;
        /**
         * Sent through click when pressed.
         */
        private final int id;

        AtlasButton(int x, int y, int v, int id) {
            super(x, y, BTN_W, BTN_H, Component.m_237119_());
            this.v = v;
            this.id = id;
        }

        @Override
        public void m_5691_() {
            ZoneBeaconScreen.this.click(this.id);
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Inactive buttons are drawn at 45% brightness. The colour is reset after the blit so
            // later draws are not darkened.
            if (!this.f_93623_) {
                g.m_280246_(0.45F, 0.45F, 0.45F, 1.0F);
            }
            // The hover row is only used when the button is both active and hovered, so a disabled
            // button never shows it.
            g.m_280163_(RADAR, this.m_252754_(), this.m_252907_(), BTN_U, this.v + (this.f_93623_ && this.m_274382_() ? BTN_H + 1 : 0), BTN_W, BTN_H, ATLAS_W, ATLAS_H);
            g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        }

        @Override
        protected void m_168797_(NarrationElementOutput out) {
            this.m_168802_(out);
        }
    }
}
