/*
 * Paints the FOB and helipad markers around the current pose origin, so the caller must already
 * have moved the origin to the marker's screen position. Both public paint methods pick a colour
 * and label and then share one routine. It scales by the style, draws an optional hover box, tints
 * the icon when icons are enabled in the client config, and shows the name above the box on hover
 * if the style allows labels.
 */
package com.ralreza.tacz_sewv.client.map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.map.FactionColors;
import com.ralreza.tacz_sewv.map.FobMarker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * FOB and helipad map markers: tinted icons with a hover highlight and name tag.
 */
public final class SiteMarkerPainter {

    /** Hover box half-size, screen px. */
    public static final int HIT_BOX = 13;
    /** Marker render box, screen px. */
    public static final int RENDER_BOX = 20;
    /**
     * The icon is 22 px square and drawn centred, so it spans −11..11 inside the 26 px hover box
     * (±13).
     */
    private static final int ICON = 22;

    private static final ResourceLocation FOB_TEXTURE =
            new ResourceLocation("tacz_sewv", "textures/map/xaeros_icon_fob.png");
    private static final ResourceLocation HELIPAD_TEXTURE =
            new ResourceLocation("tacz_sewv", "textures/map/xaeros_icon_helipad.png");

    private SiteMarkerPainter() {
    }

    /** Set the marker textures' filter mode; call before painting markers. */
    public static void prepareTextures() {
        // Applies to the same texture locations that paint() binds, so the setting carries over to
        // the icons drawn later.
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91097_().m_118506_(FOB_TEXTURE).m_117960_(true, false);
        mc.m_91097_().m_118506_(HELIPAD_TEXTURE).m_117960_(true, false);
    }

    public static void paintFob(
            GuiGraphics guiGraphics, FobMarker marker, boolean hovered,
            MarkerStyle style) {
        // A valid FOB uses the configured PMC faction colour; an invalid one falls back to a fixed
        // ARGB colour.
        int color = marker.valid() ? FactionColors.configArgb(
                com.ralreza.tacz_sewv.crew.CrewFacts.Faction.PMC)
                : 0xFFFF5555;
        paint(guiGraphics, FOB_TEXTURE, color, "FOB", hovered, style);
    }

    public static void paintHelipad(
            GuiGraphics guiGraphics, boolean hovered, MarkerStyle style) {
        // Helipads have no validity check and always take the PMC colour.
        paint(guiGraphics, HELIPAD_TEXTURE,
                FactionColors.configArgb(com.ralreza.tacz_sewv.crew.CrewFacts.Faction.PMC),
                "Helipad", hovered,
                style);
    }

    private static void paint(
            GuiGraphics guiGraphics, ResourceLocation texture, int color,
            String label, boolean hovered, MarkerStyle style) {
        PoseStack pose = guiGraphics.m_280168_();
        // Push and pop bracket the scaling, so the caller's pose is unchanged afterwards. The
        // scale also shrinks or grows the hover box and label.
        pose.m_85836_();
        pose.m_85841_(style.scale(), style.scale(), 1.0f);
        if (hovered) {
            // A translucent box covering ±HIT_BOX around the origin.
            guiGraphics.m_280509_(-HIT_BOX, -HIT_BOX, HIT_BOX, HIT_BOX, 0x60000000);
        }
        // The channels come from the ARGB colour; for example, 0xFF3366CC gives a tint of 0.2, 0.4
        // and 0.8. The colour's own alpha is ignored and 1.0 is used.
        if (ClientConfig.MAP_SHOW_ICONS.get()) {
            // Tint the icon with the marker colour.
            guiGraphics.m_280246_(
                    ((color >> 16) & 0xFF) / 255.0f,
                    ((color >> 8) & 0xFF) / 255.0f,
                    (color & 0xFF) / 255.0f, 1.0f);
            // The texture size equals the drawn size, so the whole image is drawn once without
            // tiling or cropping.
            guiGraphics.m_280163_(texture, -ICON / 2, -ICON / 2, 0, 0, ICON, ICON, ICON, ICON);
            // Resets the tint so later drawing is not coloured by this marker.
            guiGraphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
        }
        if (hovered && style.labels()) {
            Font font = Minecraft.m_91087_().f_91062_;
            // Centres the text on x = 0 and sets its top one font height above the box; with a 9
            // px font that is y = −13 − 9 = −22.
            guiGraphics.m_280056_(font, label,
                    -font.m_92895_(label) / 2,
                    -HIT_BOX - font.f_92710_, 0xFFFFFFFF, true);
        }
        pose.m_85849_();
    }
}
