package com.ralreza.tacz_sewv.client.map;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.map.FactionColors;
import com.ralreza.tacz_sewv.map.MarkerTags;
import com.ralreza.tacz_sewv.map.VehicleMarker;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Paints the vehicle marker symbols, headings, labels and bars onto a map
 * through {@link GuiGraphics}.
 */
public final class VehicleMarkerPainter {

    /** Centred symbol size (px, before the style scale). */
    public static final int ICON_SIZE = 26;
    /** Sprite resolution of the symbol textures. */
    private static final int TEXTURE_SIZE = 64;
    /** Interaction/selection box half-size (px). */
    public static final int HIT_BOX = 13;
    /** Render box size (px). */
    public static final int RENDER_BOX = 28;
    /** Heading wedge geometry (px, pre-scale): base distance, tip distance
     *  from the centre, and half the base width. */
    private static final int HEADING_START = 12;
    private static final int HEADING_END = 24;
    private static final int HEADING_HALF_BASE = 4;
    /** Opaque black rim drawn behind the heading wedge. */
    private static final int HEADING_OUTLINE_COLOR = 0xFF000000;
    /** Edge pip triangle geometry. */
    private static final int PIP_TIP = 6, PIP_BACK = 4, PIP_HALF_BASE = 4;
    /** Platoon colour bar size. */
    private static final int BAR_W = 22, BAR_H = 3;
    private static final int BAR_ROW = 6; // row spacing of the vital bars
    /** Selection box: solid edge + faint fill. */
    private static final int SELECTION_COLOR = 0xFFFFFFFF;
    private static final int SELECTION_SHADE = 0x60000000;
    /** Fallback ring colour of UNKNOWN markers and the pixel thresholds used
     *  to measure it from the icon. */
    private static final int UNKNOWN_COLOR_FALLBACK = 0xFF888888;
    private static final int UNKNOWN_BLACK_MAX = 40;
    private static final int UNKNOWN_ALPHA_MIN = 16;

    private static final Map<VehicleMarker.Kind, ResourceLocation> TEXTURES =
            new EnumMap<>(VehicleMarker.Kind.class);

    /** Plan glyph size (px) and its sprite resolution. */
    private static final int PLAN_SIZE = 11;
    private static final int PLAN_TEXTURE_SIZE = 64;
    private static final Map<MarkerTags.Plan, ResourceLocation> PLAN_TEXTURES;

    static {
        for (VehicleMarker.Kind kind : VehicleMarker.Kind.values()) {
            TEXTURES.put(kind,
                    new ResourceLocation("tacz_sewv", "textures/map/xaeros_icon_" + kind.textureName() + ".png"));
        }
        PLAN_TEXTURES = new EnumMap<>(MarkerTags.Plan.class);
        for (MarkerTags.Plan plan : MarkerTags.Plan.values()) {
            if (plan != MarkerTags.Plan.NONE) {
                PLAN_TEXTURES.put(plan,
                        new ResourceLocation("tacz_sewv", "textures/map/plan/" + plan.texture() + ".png"));
            }
        }
    }

    /** Configured colour of {@code faction}. */
    public static int factionColor(CrewFacts.Faction faction) { return FactionColors.configArgb(faction); }

    /** Display colour of a marker: white for UNKNOWN, otherwise the faction
     *  colour combined with the marker's tint via {@code FactionColors}. */
    public static int markerColor(VehicleMarker marker) {
        if (marker.kind() == VehicleMarker.Kind.UNKNOWN) return SELECTION_COLOR; // white
        return FactionColors.displayArgb(marker.faction(), marker.tintRgb());
    }

    /** Loads every symbol texture and enables linear filtering on it. */
    public static void prepareTextures() {
        Minecraft mc = Minecraft.m_91087_();
        TEXTURES.values().forEach(t -> mc.m_91097_().m_118506_(t).m_117960_(true, false));
    }

    private VehicleMarkerPainter() {}

    /**
     * Paints one marker centred on the current origin. {@code style} decides
     * what is shown at this density/zoom; the whole marker draws inside a
     * {@link MarkerStyle#scale()} transform, so text scales with the icon.
     */
    public static void paint(GuiGraphics guiGraphics, VehicleMarker marker,
                             float yaw, boolean hovered, MarkerStyle style,
                             float bearingOffsetDeg) {
        // Everything below draws inside this scale, so HIT_BOX, BAR_W and the other pixel
        // constants are pre-scale sizes.
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_85841_(style.scale(), style.scale(), 1.0F);
        // Only OWN and HOSTILE markers keep the selection box when merely selected; hovering shows
        // it for every allegiance.
        boolean selectable = marker.allegiance() == VehicleMarker.Allegiance.OWN
                || marker.allegiance() == VehicleMarker.Allegiance.HOSTILE;
        int color = markerColor(marker);
        // UNKNOWN's heading uses the grey of its icon instead of the white
        // paint colour.
        int headingColor = marker.kind() == VehicleMarker.Kind.UNKNOWN ? unknownGrey() : color;
        // Indicator layer: selection box and heading wedge, under the symbol.
        guiGraphics.m_286007_(() -> {
            // Box around the marker when hovered, or when selected and selectable.
            if (hovered || (selectable && MapMarkers.isSelected(marker))) {
                // The outer rect gives a 1 px edge once the inset shade covers its interior. When
                // hovered but not selected, both rects use the shade, so the edge is just a double
                // layer of it.
                guiGraphics.m_280509_(-HIT_BOX, -HIT_BOX, HIT_BOX, HIT_BOX,
                        MapMarkers.isSelected(marker) ? SELECTION_COLOR : SELECTION_SHADE);
                guiGraphics.m_280509_(-HIT_BOX + 1, -HIT_BOX + 1, HIT_BOX - 1, HIT_BOX - 1,
                        SELECTION_SHADE);
            }
            // The wedge points up at angle 0, so yaw is offset by 180 degrees.
            drawHeading(guiGraphics, yaw + 180 + bearingOffsetDeg, headingColor);
        });
        // The icon option hides only the symbol and plan glyph; heading, labels and bars still
        // draw.
        if (ClientConfig.MAP_SHOW_ICONS.get()) {
            drawSymbol(guiGraphics, marker, color);
            drawPlan(guiGraphics, marker, color);
        }

        // Text, bars and badge, drawn above the symbol.
        guiGraphics.m_286007_(() -> {
            if (style.labels()) {
                drawCommandDebug(guiGraphics, marker);
                drawPlayRoleTag(guiGraphics, marker);
            }
            if (style.vitals()) drawPmcVitals(guiGraphics, marker);
            // Platoon bar and commander badge are not gated by the labels.
            drawPlatoonBar(guiGraphics, marker);
            // The commander badge sits at the box's top-left and the command glyph at its
            // top-right, so both can show together.
            drawCommanderBadge(guiGraphics, marker);
        });

        pose.m_85849_();
    }

    /**
     * Edge pip: a small triangle pointing along {@code (dx, dy)}, rotated by
     * {@code atan2(dx, -dy)}. Nothing is drawn for a zero direction.
     */
    public static void paintEdgePip(GuiGraphics guiGraphics, VehicleMarker marker,
                                    double dx, double dy, float scale) {
        // A zero vector has no direction, so there is no rotation to give the pip.
        if (dx == 0 && dy == 0) return;
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_85841_(scale, scale, 1.0F);
        // With screen y pointing down, "up" (dx 0, dy < 0) gives atan2(0, +) = 0°, matching the
        // up-pointing triangle; (1, 0) gives 90°.
        pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.toDegrees(Math.atan2(dx, -dy))));
        int fill = 0xFF000000 | (markerColor(marker) & 0xFFFFFF);
        guiGraphics.m_286007_(() -> {
            // Black outer triangle + coloured interior = rim, like the heading.
            fillHeadingTriangle(guiGraphics, PIP_TIP + 1, -PIP_BACK - 1, PIP_HALF_BASE + 1, 0xFF000000);
            fillHeadingTriangle(guiGraphics, PIP_TIP, -PIP_BACK, PIP_HALF_BASE, fill);
        });
        pose.m_85849_();
    }

    /** Average colour of the UNKNOWN icon's visible, non-black pixels,
     *  computed once; a grey fallback when the texture can't be read. */
    private static int unknownGreyArgb = 0;

    public static int unknownGrey() {
        // 0 means "not measured yet". Every result carries alpha 0xFF, so it is never 0 and the
        // texture is read at most once, even when only the fallback came back.
        if (unknownGreyArgb != 0) return unknownGreyArgb;
        unknownGreyArgb = pollUnknownGrey();
        return unknownGreyArgb;
    }

    private static int pollUnknownGrey() {
        ResourceLocation loc = TEXTURES.get(VehicleMarker.Kind.UNKNOWN);
        if (loc == null) return UNKNOWN_COLOR_FALLBACK;
        try {
            Resource res = Minecraft.m_91087_().m_91098_()
                    .m_213713_(loc).orElse(null);
            if (res == null) return UNKNOWN_COLOR_FALLBACK;
            try (InputStream in = res.m_215507_();
                 NativeImage img = NativeImage.m_85058_(in)) {
                long sumR = 0, sumG = 0, sumB = 0; int n = 0;
                int w = img.m_84982_(), h = img.m_85084_();
                for (int y = 0; y < h; ++y) {
                    for (int x = 0; x < w; ++x) {
                        int abgr = img.m_84985_(x, y);
                        // Pixels come packed with alpha in the top byte and red in the low byte,
                        // hence the reversed channel order.
                        if (((abgr >>> 24) & 0xFF) < UNKNOWN_ALPHA_MIN) continue; // transparent
                        int b = (abgr >>> 16) & 0xFF, g = (abgr >>> 8) & 0xFF, r = abgr & 0xFF;
                        if (r <= UNKNOWN_BLACK_MAX && g <= UNKNOWN_BLACK_MAX && b <= UNKNOWN_BLACK_MAX) continue; // black art
                        sumR += r; sumG += g; sumB += b; n++;
                    }
                }
                if (n == 0) return UNKNOWN_COLOR_FALLBACK;
                // Shifts bind tighter than |, so each channel lands in its own byte. Example:
                // pixels (100,100,100) and (200,200,200) average to 0xFF969696.
                return 0xFF000000 | (int) (sumR / n) << 16 | (int) (sumG / n) << 8 | (int) (sumB / n);
            }
        } catch (Exception e) {
            return UNKNOWN_COLOR_FALLBACK;
        }
    }

    /** Average width (icon px) of the black strokes on the ARMOR icon's
     *  middle row, measured once; used as the heading outline width. */
    private static int headingOutlinePx = -1;

    private static int headingOutlinePx() {
        // -1 means "not measured yet"; a measurement is always at least 1, so this caches after
        // the first call.
        if (headingOutlinePx >= 0) return headingOutlinePx;
        headingOutlinePx = measureIconBlackStrokePx();
        return headingOutlinePx;
    }

    private static int measureIconBlackStrokePx() {
        ResourceLocation loc = TEXTURES.get(VehicleMarker.Kind.ARMOR);
        if (loc == null) return 1;
        try {
            Resource res = Minecraft.m_91087_().m_91098_()
                    .m_213713_(loc).orElse(null);
            if (res == null) return 1;
            try (InputStream in = res.m_215507_(); NativeImage img = NativeImage.m_85058_(in)) {
                int w = img.m_84982_(), h = img.m_85084_();
                int y = h / 2, runSum = 0, runN = 0, run = 0;
                // Runs longer than this are filled areas rather than outline strokes; for a 64 px
                // wide texture the cap is 16 texels.
                int maxStroke = Math.max(2, w / 4); // longer black runs are not counted as strokes
                // The extra pass at x == w is never ink, so a run touching the right edge is still
                // closed and counted.
                for (int x = 0; x <= w; ++x) {
                    boolean ink = false;
                    if (x < w) {
                        int abgr = img.m_84985_(x, y);
                        int a = (abgr >>> 24) & 0xFF, b = (abgr >>> 16) & 0xFF,
                                g = (abgr >>> 8) & 0xFF, r = abgr & 0xFF;
                        ink = a >= UNKNOWN_ALPHA_MIN && r <= UNKNOWN_BLACK_MAX && g <= UNKNOWN_BLACK_MAX
                                && b <= UNKNOWN_BLACK_MAX;
                    }
                    if (ink) run++;
                    else if (run > 0) {
                        if (run <= maxStroke) { runSum += run; runN++; }
                        run = 0;
                    }
                }
                if (runN == 0) return 1;
                float texels = (float) runSum / runN;
                // Texels to on-screen px: an average stroke of 5 texels gives round(5 * 26 / 64) =
                // 2 px.
                int px = Math.round(texels * ICON_SIZE / TEXTURE_SIZE);
                return Math.max(1, px);
            }
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Command debug: the {@code ★}/{@code ·} command glyph at the box's top
     * right, and the group id centred above the box when the marker has one.
     */
    private static void drawCommandDebug(GuiGraphics guiGraphics, VehicleMarker marker) {
        if (!ClientConfig.MAP_SHOW_COMMAND_DEBUG.get()) return;
        VehicleMarker.CommandRole role = marker.commandRole();
        if (role == VehicleMarker.CommandRole.NONE) return;
        Minecraft mc = Minecraft.m_91087_();
        String glyph = role == VehicleMarker.CommandRole.COMMANDER ? "★" : "·";
        int glyphColor = role == VehicleMarker.CommandRole.COMMANDER ? 0xFFFFD700 : 0xFF888888;
        // Right-aligned with the selection box's right edge.
        guiGraphics.m_280056_(mc.f_91062_, glyph, HIT_BOX - mc.f_91062_.m_92895_(glyph), -HIT_BOX - 1,
                glyphColor, false);
        // -1 means the marker has no group.
        if (marker.groupId() != -1) {
            String gid = "g" + marker.groupId();
            int gw = mc.f_91062_.m_92895_(gid);
            guiGraphics.m_280056_(mc.f_91062_, gid, -gw / 2,
                    -HIT_BOX - mc.f_91062_.f_92710_ - 1, 0xFFCCCCCC, false);
        }
    }

    /**
     * Platoon colour bar above the marker, a filled rect with a black border.
     * Only units with a non-zero {@code platoonColorRgb} show one.
     */
    private static void drawPlatoonBar(GuiGraphics guiGraphics, VehicleMarker marker) {
        if (marker.platoonColorRgb() == 0) return;
        int color = 0xFF000000 | marker.platoonColorRgb();
        // The bar covers y -18..-15, with its border at -19..-14, just above the box top at -13.
        int barLeft = -BAR_W / 2, y = -18;
        guiGraphics.m_280509_(barLeft - 1, y - 1, barLeft + BAR_W + 1, y + BAR_H + 1, 0xFF000000);
        guiGraphics.m_280509_(barLeft, y, barLeft + BAR_W, y + BAR_H, color);
    }

    /** ★ at the box's top-left corner on commander units. */
    private static void drawCommanderBadge(GuiGraphics guiGraphics, VehicleMarker marker) {
        if (!marker.isCommanderUnit()) return;
        // Platoon-coloured when the unit has a platoon colour, gold otherwise.
        Minecraft mc = Minecraft.m_91087_();
        String glyph = "★";
        int color = marker.platoonColorRgb() != 0
                ? 0xFF000000 | marker.platoonColorRgb() : 0xFFFFD700;
        guiGraphics.m_280056_(mc.f_91062_, glyph, -HIT_BOX, -HIT_BOX - 1, color, false);
    }

    /**
     * Debug: the unit's play role as a tag at the box's bottom-left, shown
     * with the command debug option.
     */
    private static void drawPlayRoleTag(GuiGraphics guiGraphics, VehicleMarker marker) {
        if (!ClientConfig.MAP_SHOW_COMMAND_DEBUG.get()) return;
        VehicleMarker.PlayRole playRole = marker.playRole();
        if (playRole == VehicleMarker.PlayRole.NONE) return;
        Minecraft mc = Minecraft.m_91087_();
        String tag = playRole.tag;
        int color = playRoleColor(playRole);
        int tw = mc.f_91062_.m_92895_(tag);
        // Puts the text row's bottom at HIT_BOX + 1, overlapping the box's bottom-left corner.
        int x = -HIT_BOX, y = HIT_BOX - mc.f_91062_.f_92710_ + 1;
        // Translucent dark plate behind the text.
        guiGraphics.m_280509_(x - 1, y - 1, x + tw + 1, y + mc.f_91062_.f_92710_, 0xC0000000);
        guiGraphics.m_280056_(mc.f_91062_, tag, x, y, color, false);
    }

    /** Tag colour per play role. */
    private static int playRoleColor(VehicleMarker.PlayRole role) {
        return switch (role) {
            case BASE_OF_FIRE -> 0xFFFFAA00;
            case MANEUVER -> 0xFFFF55FF;
            case OVERWATCH -> 0xFFEEEEFF;
            case RESERVE -> 0xFF88AAFF;
            case HOLD -> 0xFFBBBBBB;
            case WITHDRAW -> 0xFFFF8855;
            // Needed only to make the switch exhaustive.
            case NONE -> 0xFFFFFFFF; // the caller bails on NONE
        };
    }

    /**
     * PMC vital bars below the marker: health (♥) first, energy (⚡) on the
     * next row. Only non-infantry PMC markers of a known kind; a negative
     * energy reading draws no energy bar.
     */
    private static void drawPmcVitals(GuiGraphics guiGraphics, VehicleMarker marker) {
        if (marker.kind() == VehicleMarker.Kind.UNKNOWN) return;
        if (marker.faction() != CrewFacts.Faction.PMC) return;
        if (marker.kind().isInfantry()) return;
        boolean hp = ClientConfig.MAP_SHOW_HEALTH_BAR.get();
        boolean
                energy = ClientConfig.MAP_SHOW_ENERGY_BAR.get()
                && marker.energyFrac() >= 0;
        if (!hp && !energy) return;
        Minecraft mc = Minecraft.m_91087_();
        // Health starts at y 14; energy goes at 20 below it, or moves up to 14 when health is off.
        int y = HIT_BOX + 1;
        if (hp) {
            drawVitalBar(guiGraphics, mc, "♥", marker.healthFrac(),
                    barColor(marker.healthFrac(), true), y);
            y += BAR_ROW;
        }
        if (energy) drawVitalBar(guiGraphics, mc, "⚡", marker.energyFrac(),
                barColor(marker.energyFrac(), false), y);
    }

    /**
     * One vital row: the glyph left of the bar, a dark trough, and the fill
     * proportional to {@code frac} clamped to [0, 1].
     */
    private static void drawVitalBar(GuiGraphics guiGraphics, Minecraft mc, String glyph,
                                     float frac, int fillColor, int y) {
        int glyphW = mc.f_91062_.m_92895_(glyph);
        // Shifts the bar right by half the glyph width so glyph and bar sit roughly centred. For a
        // 7 px glyph, the bar spans -8..14 and the glyph starts at -16.
        int barLeft = -BAR_W / 2 + glyphW / 2, barRight = barLeft + BAR_W;
        guiGraphics.m_280056_(mc.f_91062_, glyph, barLeft - glyphW - 1, y - 1, 0xFFFFFFFF, false);
        guiGraphics.m_280509_(barLeft, y, barRight, y + BAR_H, 0xFF202020);
        // Example: frac 0.5 fills 11 of 22 px. A NaN fraction rounds to 0, leaving only the
        // trough.
        int fill = Math.round(BAR_W * Math.max(0, Math.min(1, frac)));
        if (fill > 0) guiGraphics.m_280509_(barLeft, y, barLeft + fill, y + BAR_H, fillColor);
    }

    /** Health: green, yellow, then red as it drops; energy: cyan, then
     *  amber at 35% or below. */
    private static int barColor(float frac, boolean forHealth) {
        if (forHealth) {
            // Boundaries drop to the lower colour: exactly 0.5 is yellow, exactly 0.25 is red, and
            // energy at exactly 0.35 is amber.
            if (frac > 0.5F) return 0xFF55FF55;
            if (frac > 0.25F) return 0xFFFFFF55;
            return 0xFFFF5555;
        }
        if (frac > 0.35F) return 0xFF55FFFF;
        return 0xFFFFAA00;
    }

    /**
     * Paints the symbol alone, centred at ({@code cx}, {@code cy}) and scaled
     * to {@code size} px.
     */
    public static void paintIcon(GuiGraphics guiGraphics, VehicleMarker marker,
                                 int cx, int cy, int size) {
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(cx, cy, 0.0F);
        // Combined with drawSymbol's 26/64 scale, the 64 px sprite ends up exactly size px. For
        // example, size 13 gives s = 0.5.
        float s = size / (float) ICON_SIZE;
        pose.m_85841_(s, s, 1.0F);
        drawSymbol(guiGraphics, marker, markerColor(marker));
        pose.m_85849_();
    }

    /**
     * Plan glyph of an OWN marker, drawn above the symbol's top-right corner
     * and tinted in the marker colour. {@code NONE} draws nothing.
     */
    private static void drawPlan(GuiGraphics guiGraphics, VehicleMarker marker, int color) {
        if (marker.allegiance() != VehicleMarker.Allegiance.OWN) return;
        ResourceLocation texture = PLAN_TEXTURES.get(marker.tags().plan());
        // PLAN_TEXTURES has no entry for NONE, so the lookup returns null.
        if (texture == null) return; // NONE
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        // Glyph's top-left goes at (11, -21), so it covers x 11..22 and y -21..-10, above and
        // right of the symbol.
        pose.m_252880_(PLAN_SIZE, -(PLAN_SIZE + HEADING_HALF_BASE + 6), 0.0F);
        float s = PLAN_SIZE / (float) PLAN_TEXTURE_SIZE;
        pose.m_85841_(s, s, 1.0F);
        float r = ((color >> 16) & 0xFF) / 255F;
        float g = ((color >> 8) & 0xFF) / 255F;
        float b = (color & 0xFF) / 255F;
        // Opaque tint in the marker colour.
        guiGraphics.m_280246_(r, g, b, 1F);
        guiGraphics.m_280398_(texture, 0, 0, 0, 0.0F, 0.0F,
                PLAN_TEXTURE_SIZE, PLAN_TEXTURE_SIZE, PLAN_TEXTURE_SIZE, PLAN_TEXTURE_SIZE);
        // Resets the tint so later draws are not coloured.
        guiGraphics.m_280246_(1F, 1F, 1F, 1F);
        pose.m_85849_();
    }

    /** Centred sprite blit, scaled down to {@link #ICON_SIZE} in the pose and
     *  tinted in the marker colour. */
    private static void drawSymbol(GuiGraphics guiGraphics, VehicleMarker marker, int color) {
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        float s = ICON_SIZE / (float) TEXTURE_SIZE;
        pose.m_85841_(s, s, 1.0F);
        guiGraphics.m_280246_((color >> 16 & 0xFF) / 255F, (color >> 8 & 0xFF) / 255F,
                (color & 0xFF) / 255F, 1F);
        // Sprite spans -32..32 before the 26/64 scale, which maps it to -13..13, the same as
        // HIT_BOX.
        guiGraphics.m_280398_(TEXTURES.get(marker.kind()), -TEXTURE_SIZE / 2, -TEXTURE_SIZE / 2,
                0, 0.0F, 0.0F, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
        guiGraphics.m_280246_(1F, 1F, 1F, 1F);
        pose.m_85849_();
    }

    /** Heading wedge rotated by {@code rotationDeg}, with a black outline. */
    private static void drawHeading(GuiGraphics guiGraphics, float rotationDeg, int color) {
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252781_(Axis.f_252403_.m_252977_(rotationDeg));
        int outline = headingOutlinePx();
        int fill = 0xFF000000 | (color & 0xFFFFFF);
        // The outline grows the wedge by the stroke width at the tip and sides. The base moves in
        // toward the centre but stops at 0 so it never crosses it.
        fillHeadingTriangle(guiGraphics, HEADING_END + outline,
                Math.max(0, HEADING_START - outline), HEADING_HALF_BASE + outline,
                HEADING_OUTLINE_COLOR);
        // Interior, forced opaque.
        fillHeadingTriangle(guiGraphics, HEADING_END, HEADING_START, HEADING_HALF_BASE, fill);
        pose.m_85849_();
    }

    /** Up-pointing isosceles triangle: tip at -tipDistance, base at
     *  -baseDistance, filled row by row. */
    private static void fillHeadingTriangle(GuiGraphics guiGraphics, int tipDistance,
                                            int baseDistance, int halfBase, int argb) {
        int yTip = -tipDistance;
        int yBase = -baseDistance;
        int height = yBase - yTip;
        // Nothing is drawn when the base is not behind the tip or the base width is zero.
        if (height <= 0 || halfBase <= 0) return;
        for (int y = yTip; y <= yBase; y++) {
            float t = (y - yTip) / (float) height;
            // Each row is 2*half+1 px wide, and the tip row is forced to at least 3 px. With
            // halfBase 4 and height 12, the middle row gets half 2 (5 px) and the base row 9 px.
            int half = Math.max(y == yTip ? 1 : 0, Math.round(halfBase * t));
            if (half > 0) guiGraphics.m_280509_(-half, y, half + 1, y + 1, argb);
        }
    }
}
