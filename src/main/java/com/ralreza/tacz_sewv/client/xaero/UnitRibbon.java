/*
 * Draws a bottom-of-screen strip of the player's own driven vehicles in the viewed dimension and
 * turns clicks and scrolls on it into map selection. The vehicles appear as icon cells, grouped
 * into bracketed lanes by platoon, formation and order. render first calls refresh, which rebuilds
 * the unit list and the id lookup from MapMarkers. That rebuild happens at most every 500 ms,
 * unless the camera moved or zoomed enough. render then writes panel bounds, lane rows and cell
 * positions into static fields. Hit tests, clicks, scrolls and the tooltip all read those fields,
 * so they reflect the last rendered frame, and render must run before them. A double-click stores
 * a vehicle that takeJump hands out once.
 */
package com.ralreza.tacz_sewv.client.xaero;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.map.RibbonLayout;
import com.ralreza.tacz_sewv.client.map.VehicleMarkerPainter;
import com.ralreza.tacz_sewv.map.MarkerOrder;
import com.ralreza.tacz_sewv.map.MarkerTags;
import com.ralreza.tacz_sewv.map.VehicleMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class UnitRibbon {
    // --- Fixed metrics ---------------------------------------------------------------

    private static final long REFRESH_MS = 500L;
    /**
     * Two clicks on the same vehicle closer together than this count as a double-click.
     */
    private static final long DOUBLE_CLICK_MS = 350L;
    /**
     * Slack, in world units, around the view bounds when deciding inView, so a marker just past
     * the edge still counts for the view button.
     */
    private static final double VIEW_MARGIN = 16.0D;

    private static final int CELL = 20;
    private static final int ICON = 16;
    private static final int GROUP_GAP = 6;
    /**
     * Wider gap inserted once before the first idle unit; it replaces the group gap at that index.
     */
    private static final int IDLE_GAP = 12;
    /**
     * Height of one bracket lane row and size of its glyph.
     */
    private static final int LANE_H = 7;
    private static final int LANE_ICON = 7;

    /**
     * Indexed by lane ordinal, so the order here must follow RibbonLayout.Lane; three entries,
     * like LANE_ROW and LANE_COLOUR_DEFAULT.
     */
    private static final ResourceLocation[] LANE_ICONS = {
            new ResourceLocation("tacz_sewv", "textures/gui/ribbon_platoon.png"),
            new ResourceLocation("tacz_sewv", "textures/gui/ribbon_formation.png"),
            new ResourceLocation("tacz_sewv", "textures/gui/ribbon_order.png"),
    };

    private static final int PAD = 3;
    private static final int BTN_H = 11;
    private static final int BOTTOM = 16;        // gap below the panel
    private static final int ARROW_W = 10;

    /**
     * Indexed by lane ordinal; the platoon lane takes its colour from the marker in laneColour
     * instead of from this table.
     */
    private static final int[] LANE_COLOUR_DEFAULT = {0, 0xFFFFFFFF, 0xFFFFD700};

    // --- Per-frame state ----------------------------------------------------------

    public record View(double minX, double maxX, double minZ, double maxZ,
                       double camX, double camZ, double scale, ResourceKey<Level> dim) {
    }

    /**
     * Starts empty so geometry helpers and hit tests work before the first refresh.
     */
    private static RibbonLayout.Result layout = new RibbonLayout.Result(List.of(), List.of(), 0);
    /**
     * Vehicle id to marker, for own markers in the viewed dimension; cleared and refilled together
     * with the unit list so unit ids resolve against the same snapshot.
     */
    private static final Map<Integer, VehicleMarker> BY_VEHICLE = new HashMap<>();

    /**
     * Time and camera state of the last rebuild, compared against the current view in refresh.
     */
    private static long refreshedAt;
    private static double lastCamX, lastCamZ, lastScale;

    /**
     * Clamped to 0..maxOffset on every render and reset to 0 whenever the row fits.
     */
    private static int offset;               // scroll, in pixels
    /**
     * -1 means no pending first click; it is reset after a double-click so a third click starts a
     * new pair.
     */
    private static int lastClickVehicle = -1;
    private static long lastClickAt;
    @Nullable
    private static VehicleMarker jump;

    /**
     * Panel bounds from the last render; height defaults to 40 until the first frame computes it.
     */
    private static int x0, y0, x1;
    private static int height = 40;
    /** Row index of each lane, -1 when the lane has no spans. */
    private static final int[] LANE_ROW = {-1, -1, -1};
    private static int laneRows;
    /**
     * Horizontal extent of the cell list, inset by the arrow buttons when the row overflows.
     */
    private static int listX0, listX1;
    private static boolean overflow;
    private static int btnW = 30;
    /**
     * Screen x of each unit cell, in the same order as layout.units(); empty until the first
     * render.
     */
    private static int[] cellX = new int[0];
    private static boolean shown;

    private UnitRibbon() {
    }

    /** Height the ribbon reserves at the bottom of the screen (0 when hidden). */
    public static int reserved() {
        // Panel height plus the bottom gap plus 2, e.g. height 41 reserves 59 pixels.
        return shown ? height + BOTTOM + 2 : 0;
    }

    public static void hide() {
        shown = false;
    }

    /** Vehicle to centre on, one-shot (double-click). */
    @Nullable
    public static VehicleMarker takeJump() {
        // Clearing the field makes one double-click centre the map once.
        VehicleMarker j = jump;
        jump = null;
        return j;
    }

    public static void render(GuiGraphics g, Font font, int mx, int my,
                              int sw, int sh, int left, int right, View view) {
        // Must come first: every step below reads the layout it rebuilds.
        refresh(view);
        if (layout.units().isEmpty()) {
            shown = false;
            return;
        }
        shown = true;

        // A lane only takes a row if it has at least one span.
        laneRows = 0;
        // Rows go to lanes in enum order, skipping empty lanes; with only formation and order
        // spans, formation gets row 0, order row 1 and platoon stays -1.
        java.util.Arrays.fill(LANE_ROW, -1);
        for (RibbonLayout.Lane lane : RibbonLayout.Lane.values()) {
            for (RibbonLayout.Span sp : layout.spans()) {
                if (sp.lane() == lane) {
                    LANE_ROW[lane.ordinal()] = laneRows++;
                    break;
                }
            }
        }
        // Height of the three stacked buttons.
        int stack = 3 * BTN_H + 2;
        // Button stack is 35 px, so the minimum is 41; three lane rows give 3+21+1+16+3+3 = 47.
        height = Math.max(3 + stack + 3, 3 + laneRows * LANE_H + 1 + ICON + PAD + 3);

        // Horizontal space is the real gap between the two panels.
        btnW = 0;
        // All three buttons share the widest localised label width plus 8 px padding.
        for (String k : new String[]{"all", "view", "none"}) {
            btnW = Math.max(btnW, font.m_92895_(I18n.m_118938_("gui.tacz_sewv.map.ribbon." + k)) + 8);
        }
        // Never narrower than the buttons plus 60 px, even when the side panels leave less room.
        int avail = Math.max(btnW + 60, sw - right - left);
        int chrome = PAD + btnW + 4 + PAD;
        int want = chrome + contentWidth();
        if (want > avail) want = avail;
        // Centred in the space between the side panels.
        int mid = left + avail / 2;
        // Centred on the available gap but never left of the left panel edge nor past the right
        // end of the gap.
        x0 = Math.max(left, mid - want / 2);
        x1 = Math.min(left + avail, x0 + want);
        y0 = sh - BOTTOM - height;
        int y1 = y0 + height;
        XaeroTheme.panel(g, x0, y0, x1 - x0, height, false);

        int bx = x0 + PAD;
        // Centres the three buttons, each BTN_H high with 1 px between them, vertically in the
        // panel.
        int by = y0 + (height - 3 * BTN_H - 2) / 2;
        String[] labels = {
                I18n.m_118938_("gui.tacz_sewv.map.ribbon.all"),
                I18n.m_118938_("gui.tacz_sewv.map.ribbon.view"),
                I18n.m_118938_("gui.tacz_sewv.map.ribbon.none"),
        };
        for (int i = 0; i < 3; i++) {
            int cy = by + i * (BTN_H + 1);
            XaeroTheme.chip(g, font, bx, cy, btnW, BTN_H, labels[i],
                    inBox(mx, my, bx, cy, btnW, BTN_H), false);
        }

        listX0 = bx + btnW + 4;
        listX1 = x1 - PAD;
        int total = contentWidth();
        // Each arrow takes ARROW_W plus 2 px from its side of the list; a row that fits drops its
        // scroll so cellPositions can centre it.
        overflow = total > (listX1 - listX0);
        if (overflow) {
            listX0 += ARROW_W + 2;
            listX1 -= ARROW_W + 2;
        } else {
            offset = 0;
        }
        // Re-clamped every frame because the list width or unit count may have shrunk since the
        // offset was set.
        offset = Math.max(0, Math.min(offset, maxOffset()));
        // Computed only after the list bounds and offset are final; brackets, hit tests and the
        // tooltip all read cellX.
        cellX = cellPositions();

        g.m_280588_(listX0, y0, listX1, y1);
        // Bracket lines first, under the icons.
        drawBrackets(g, mx, my);

        // Icon row sits just below the lane rows plus a 1 px gap.
        int iconY = y0 + 3 + laneRows * LANE_H + 1;
        List<RibbonLayout.Unit> units = layout.units();
        for (int i = 0; i < units.size(); i++) {
            int cx = cellX[i];
            // Skips cells wholly outside the list area.
            if (cx + CELL < listX0 || cx > listX1) continue;
            VehicleMarker m = BY_VEHICLE.get(units.get(i).vehicleId());
            boolean sel = m != null && MapMarkers.isSelected(m);
            boolean hover = inBox(mx, my, cx, iconY - 1, CELL, CELL);

            if (hover) {
                g.m_280509_(cx, iconY - 1, cx + CELL, iconY + ICON + PAD, 0xFF323232);
            }
            if (sel) {
                XaeroTheme.outline(g, cx, iconY - 1, CELL, CELL, 0xFFFFFFFF);
            }
            if (m != null) {
                // Bar is CELL minus 2*PAD = 14 px wide; e.g. health 0.5 fills 7 px in yellow,
                // since it is above 0.33 but not above 0.66.
                float hp = Math.max(0f, Math.min(1f, m.healthFrac()));
                g.m_280509_(cx + PAD, iconY + ICON + 1, cx + CELL - PAD, iconY + ICON + 2, 0xFF202020);
                g.m_280509_(cx + PAD, iconY + ICON + 1, cx + PAD + Math.round((CELL - PAD * 2) * hp),
                        iconY + ICON + 2,
                        hp > 0.66f ? 0xFF55DD55 : hp > 0.33f ? 0xFFE6D34A : 0xFFC44536);
            }
        }
        g.m_280262_();
        // The icons and the glyph icons are two textures — one flush per pass,
        // not one per icon.
        drawBracketIcons(g, mx, my);
        VehicleMarkerPainter.prepareTextures();
        for (int i = 0; i < units.size(); i++) {
            int cx = cellX[i];
            if (cx + CELL < listX0 || cx > listX1) continue;
            VehicleMarker m = BY_VEHICLE.get(units.get(i).vehicleId());
            if (m != null) {
                VehicleMarkerPainter.paintIcon(g, m, cx + CELL / 2, iconY + ICON / 2, ICON);
            }
        }
        g.m_280618_();

        // Arrow chips sit just outside the list area, in the space taken from it above.
        if (overflow) {
            int ay = y0 + (height - 14) / 2;
            XaeroTheme.chip(g, font, listX0 - ARROW_W - 2, ay, ARROW_W, 14, "<",
                    inBox(mx, my, listX0 - ARROW_W - 2, ay, ARROW_W, 14), false);
            XaeroTheme.chip(g, font, listX1 + 2, ay, ARROW_W, 14, ">",
                    inBox(mx, my, listX1 + 2, ay, ARROW_W, 14), false);
        }

        // Drawn last so it lies over the rest of the ribbon.
        tooltip(g, font, mx, my, sw, sh);
    }

    public static boolean contains(double mx, double my) {
        return shown && mx >= x0 && mx < x1 && my >= y0 && my < y0 + height;
    }

    /** True when the pointer rests on a unit cell. */
    public static boolean hoveringUnit(double mx, double my) {
        return shown && cellAt(mx, my) >= 0;
    }

    /**
     * @return true if the event landed inside the ribbon and must not reach the map.
     */
    public static boolean mouseClicked(double mx, double my, int button, boolean shift,
                                       ResourceKey<Level> dim) {
        // Any click inside the panel is consumed; buttons other than the first do nothing but are
        // still swallowed.
        if (!contains(mx, my)) return false;
        if (button != 0) return true;

        // Button geometry is recomputed exactly as render laid it out.
        int by = y0 + (height - 3 * BTN_H - 2) / 2;
        int bx = x0 + PAD;
        for (int i = 0; i < 3; i++) {
            int cy = by + i * (BTN_H + 1);
            if (!inBox(mx, my, bx, cy, btnW, BTN_H)) continue;
            // The third button clears the selection whatever the shift state; the other two keep
            // the selection when shift is held.
            if (i == 2) {
                MapMarkers.clearSelection();
                return true;
            }
            if (!shift) MapMarkers.clearSelection();
            if (i == 0) {
                // The all button reads MapMarkers directly rather than the cached layout.
                for (VehicleMarker m : MapMarkers.markers()) {
                    if (own(m) && dim.equals(m.dimension())) MapMarkers.addSelected(m);
                }
            } else {
                // The view button uses the inView flag captured at the last refresh.
                for (RibbonLayout.Unit u : layout.units()) {
                    if (u.inView()) select(u, true);
                }
            }
            return true;
        }

        if (overflow) {
            // Scrolls a third of the list width, never less than one cell; e.g. a 150 px list
            // moves 50 px.
            int step = Math.max(CELL, (listX1 - listX0) / 3);
            // Any click left or right of the list area inside the panel counts as an arrow press,
            // not only clicks on the chip.
            if (mx < listX0) {
                offset = Math.max(0, offset - step);
                return true;
            }
            if (mx >= listX1) {
                offset = Math.min(maxOffset(), offset + step);
                return true;
            }
        }

        // Clicking a bracket selects every unit the span covers.
        RibbonLayout.Span span = spanAt(mx, my);
        if (span != null) {
            if (!shift) MapMarkers.clearSelection();
            for (RibbonLayout.Unit u : RibbonLayout.members(layout, span)) {
                select(u, true);
            }
            return true;
        }

        int i = cellAt(mx, my);
        if (i >= 0) {
            RibbonLayout.Unit u = layout.units().get(i);
            VehicleMarker m = BY_VEHICLE.get(u.vehicleId());
            if (m == null) return true;
            long now = System.currentTimeMillis();
            // A second click on the same vehicle inside the window requests a jump and leaves the
            // selection as the first click set it.
            if (u.vehicleId() == lastClickVehicle && now - lastClickAt < DOUBLE_CLICK_MS) {
                jump = m;
                lastClickVehicle = -1;
                return true;
            }
            lastClickVehicle = u.vehicleId();
            lastClickAt = now;
            if (shift) {
                MapMarkers.toggleSelected(m);
            } else {
                MapMarkers.clearSelection();
                MapMarkers.addSelected(m);
            }
        }
        // Clicks on gaps or empty panel space are still consumed.
        return true;
    }

    public static boolean mouseScrolled(double mx, double my, double delta) {
        if (!contains(mx, my)) return false;
        // Two cells per notch.
        if (overflow) {
            // Only the sign of delta counts: each notch moves 40 px, with a positive delta
            // scrolling towards the start.
            offset = Math.max(0, Math.min(maxOffset(), offset - (int) Math.signum(delta) * CELL * 2));
        }
        return true;
    }

    // --- Build --------------------------------------------------------------------

    private static void refresh(View v) {
        long now = System.currentTimeMillis();
        // View width, at least 1, is the threshold base for both axes.
        double spanX = Math.max(1, v.maxX() - v.minX());
        // Rebuilds at once on the first call (lastScale is 0), on a zoom change over 10%, or on a
        // pan beyond a quarter of the view width; e.g. with a 400-wide view, a 101-unit move
        // triggers it.
        boolean moved = Math.abs(v.camX() - lastCamX) > spanX * 0.25
                || Math.abs(v.camZ() - lastCamZ) > spanX * 0.25
                || lastScale == 0 || Math.abs(v.scale() / lastScale - 1) > 0.1;
        if (!moved && now - refreshedAt < REFRESH_MS) return;
        refreshedAt = now;
        lastCamX = v.camX();
        lastCamZ = v.camZ();
        lastScale = v.scale();

        BY_VEHICLE.clear();
        List<RibbonLayout.Unit> units = new ArrayList<>();
        for (VehicleMarker m : MapMarkers.markers()) {
            // Only own, driven markers in the viewed dimension enter the ribbon.
            if (!own(m) || !v.dim().equals(m.dimension())) continue;
            BY_VEHICLE.put(m.vehicleId(), m);
            boolean inView = m.x() >= v.minX() - VIEW_MARGIN && m.x() <= v.maxX() + VIEW_MARGIN
                    && m.z() >= v.minZ() - VIEW_MARGIN && m.z() <= v.maxZ() + VIEW_MARGIN;
            MarkerTags t = m.tags();
            // A unit counts as ordered when it is not idle or has an order.
            boolean ordered = !t.stance().idle()
                    || m.order().type() != MarkerOrder.Type.NONE;
            units.add(new RibbonLayout.Unit(
                    m.vehicleId(), m.driverId(), t.platoonId(), t.formationGroup(),
                    // Unordered units drop their leftover order batch so they stay grouped.
                    ordered ? t.orderBatch() : 0L,
                    m.kind().ordinal(), MapMarkers.isSelected(m), inView));
        }
        layout = RibbonLayout.build(units);
    }

    private static boolean own(VehicleMarker m) {
        // A driver id of 0 excludes the marker even when its allegiance is OWN.
        return m.allegiance() == VehicleMarker.Allegiance.OWN && m.driverId() != 0;
    }

    private static void select(RibbonLayout.Unit u, boolean add) {
        // With add false, or an id no longer in the lookup, nothing changes.
        VehicleMarker m = BY_VEHICLE.get(u.vehicleId());
        if (m != null && add) MapMarkers.addSelected(m);
    }

    // --- Geometry -------------------------------------------------------------------

    /** Per-cell x positions for the whole row (content coordinates). */
    private static int[] rawPositions() {
        // Cells are CELL wide and gaps open between neighbours; e.g. three units where the second
        // starts a new group and the third is idleStart give x = 0, 26, 58.
        List<RibbonLayout.Unit> units = layout.units();
        int[] xs = new int[units.size()];
        int x = 0;
        for (int i = 0; i < units.size(); i++) {
            if (i > 0) {
                RibbonLayout.Unit a = units.get(i - 1);
                RibbonLayout.Unit b = units.get(i);
                if (i == layout.idleStart()) {
                    x += IDLE_GAP;
                } else if (a.platoonId() != b.platoonId() || a.formation() != b.formation()
                        || a.order() != b.order()) {
                    x += GROUP_GAP;
                }
            }
            xs[i] = x;
            x += CELL;
        }
        return xs;
    }

    private static int contentWidth() {
        int[] xs = rawPositions();
        // Last cell start plus one cell, e.g. 58 + 20 = 78; 0 when there are no units.
        return xs.length == 0 ? 0 : xs[xs.length - 1] + CELL;
    }

    private static int maxOffset() {
        // Zero when the row fits, so scrolling then has no effect.
        return Math.max(0, contentWidth() - (listX1 - listX0));
    }

    private static int[] cellPositions() {
        int[] xs = rawPositions();
        int base = listX0 - offset;
        if (!overflow) {
            // Short rows are centred.
            base = listX0 + Math.max(0, ((listX1 - listX0) - contentWidth()) / 2);
        }
        for (int i = 0; i < xs.length; i++) xs[i] += base;
        return xs;
    }

    private static int cellAt(double mx, double my) {
        // The hit band matches the hover highlight: from one pixel above the icon down to the end
        // of the health bar padding.
        if (!shown || mx < listX0 || mx >= listX1) return -1;
        int iconY = y0 + 3 + laneRows * LANE_H + 1;
        if (my < iconY - 1 || my >= iconY + ICON + PAD) return -1;
        // Linear scan over cell positions; the first cell whose half-open range holds the pointer
        // wins.
        for (int i = 0; i < cellX.length; i++) {
            if (mx >= cellX[i] && mx < cellX[i] + CELL) return i;
        }
        return -1;
    }

    @Nullable
    private static RibbonLayout.Span spanAt(double mx, double my) {
        if (!shown || mx < listX0 || mx >= listX1) return null;
        for (RibbonLayout.Span s : layout.spans()) {
            // A span is hit within its lane row and between its bracket ends, which are inset 2 px
            // from the outer cells.
            int ly = y0 + 3 + LANE_ROW[s.lane().ordinal()] * LANE_H;
            if (my < ly || my >= ly + LANE_H) continue;
            if (mx >= cellX[s.first()] + 2 && mx < cellX[s.last()] + CELL - 2) return s;
        }
        return null;
    }

    // --- Glyphs -----------------------------------------------------------------------

    private static void drawBrackets(GuiGraphics g, int mx, int my) {
        // The span under the pointer is drawn white instead of its lane colour.
        RibbonLayout.Span hot = spanAt(mx, my);
        for (RibbonLayout.Span s : layout.spans()) {
            int ly = laneLine(s);
            int a = cellX[s.first()] + 2;
            int b = cellX[s.last()] + CELL - 2;
            int colour = spanColour(s, hot);
            int c = (a + b) / 2;
            // Gap for the lane icon, drawn separately.
            int gapL = c - LANE_ICON / 2 - 2;
            int gapR = c + LANE_ICON / 2 + 3;
            // Open ends are drawn dotted.
            int solidA = s.openLeft() ? a + 6 : a;
            int solidB = s.openRight() ? b - 6 : b;
            segment(g, solidA, Math.min(solidB, gapL), ly, colour);
            segment(g, Math.max(solidA, gapR), solidB, ly, colour);
            if (s.openLeft()) {
                for (int x = a; x < a + 6; x += 2) g.m_280509_(x, ly, x + 1, ly + 1, colour);
            } else {
                // Closed ends get a short vertical tick, half a glyph tall, down from the line.
                g.m_280509_(a, ly, a + 1, ly + LANE_ICON / 2, colour);
            }
            if (s.openRight()) {
                for (int x = b - 5; x < b; x += 2) g.m_280509_(x, ly, x + 1, ly + 1, colour);
            } else {
                g.m_280509_(b - 1, ly, b, ly + LANE_ICON / 2, colour);
            }
        }
    }

    /**
     * Draws each span's lane icon, tinted with the span colour.
     */
    private static void drawBracketIcons(GuiGraphics g, int mx, int my) {
        RibbonLayout.Span hot = spanAt(mx, my);
        // Blending is enabled before the loop so the glyphs' transparent areas show through.
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        for (RibbonLayout.Span s : layout.spans()) {
            int c = (cellX[s.first()] + 2 + cellX[s.last()] + CELL - 2) / 2;
            int ly = laneLine(s);

            int colour = spanColour(s, hot);
            // The icon art is white, so the shader colour tints it.
            g.m_280246_((colour >> 16 & 0xFF) / 255f, (colour >> 8 & 0xFF) / 255f,
                    (colour & 0xFF) / 255f, 1f);
            g.m_280411_(LANE_ICONS[s.lane().ordinal()],
                    c - LANE_ICON / 2, ly - LANE_ICON / 2, LANE_ICON, LANE_ICON,
                    0.0F, 0.0F, 16, 16, 16, 16);
        }
        g.m_280246_(1f, 1f, 1f, 1f);
    }

    private static void segment(GuiGraphics g, int a, int b, int y, int colour) {
        // Empty or inverted ranges are skipped, e.g. when a span is narrower than the glyph gap.
        if (b > a) g.m_280509_(a, y, b, y + 1, colour);
    }

    private static int laneLine(RibbonLayout.Span s) {
        // Vertical middle of the lane's row; e.g. row 1 gives y0 + 3 + 7 + 3.
        return y0 + 3 + LANE_ROW[s.lane().ordinal()] * LANE_H + LANE_H / 2;
    }

    private static int spanColour(RibbonLayout.Span s, @Nullable RibbonLayout.Span hot) {
        // Matched by lane and key, so any span sharing both with the hovered one also lights up.
        if (hot != null && hot.lane() == s.lane() && hot.key() == s.key()) {
            return 0xFFFFFFFF;
        }
        return laneColour(s);
    }

    private static int laneColour(RibbonLayout.Span s) {
        if (s.lane() == RibbonLayout.Lane.PLATOON) {
            // Platoon colour comes from the span's first unit; a missing marker or a zero colour
            // falls back to grey.
            VehicleMarker m = BY_VEHICLE.get(layout.units().get(s.first()).vehicleId());
            int rgb = m != null ? m.platoonColorRgb() : 0;
            return rgb != 0 ? (0xFF000000 | rgb) : 0xFFA0A0A0;
        }
        return LANE_COLOUR_DEFAULT[s.lane().ordinal()];
    }

    // --- Tooltip ------------------------------------------------------------------------

    private static void tooltip(GuiGraphics g, Font font, int mx, int my, int sw, int sh) {
        // A hovered bracket's tooltip takes precedence over the unit cell tooltip.
        List<String> lines = new ArrayList<>();
        RibbonLayout.Span span = spanAt(mx, my);
        if (span != null) {
            String lane = I18n.m_118938_("gui.tacz_sewv.map.ribbon.lane."
                    + span.lane().name().toLowerCase(Locale.ROOT));
            // Localised lane name followed by the span's index, then the member count.
            lines.add(lane + " " + span.index());
            lines.add(I18n.m_118938_("gui.tacz_sewv.map.ribbon.units",
                    RibbonLayout.members(layout, span).size()));
        } else {
            int i = cellAt(mx, my);
            if (i < 0) return;
            VehicleMarker m = BY_VEHICLE.get(layout.units().get(i).vehicleId());
            if (m == null) return;
            lines.add(I18n.m_118938_("gui.tacz_sewv.map.kind."
                    + m.kind().name().toLowerCase(Locale.ROOT)));
            lines.add(I18n.m_118938_("gui.tacz_sewv.map.ribbon.health",
                    Math.round(m.healthFrac() * 100)));
            lines.add(I18n.m_118938_("gui.tacz_sewv.map.stance."
                    + m.tags().stance().name().toLowerCase(Locale.ROOT)));
            if (m.tags().platoonId() != 0) {
                lines.add(I18n.m_118938_("gui.tacz_sewv.map.ribbon.platoon", m.tags().platoonId()));
            }
            lines.add(I18n.m_118938_("gui.tacz_sewv.map.ribbon.veterancy",
                    I18n.m_118938_("gui.tacz_sewv.veterancy." + Math.max(0, Math.min(3, m.tags().veterancy())))));
            if (m.tags().formationGroup() != 0L) {
                lines.add(I18n.m_118938_("gui.tacz_sewv.map.ribbon.in_formation"));
            }
        }
        XaeroTheme.tooltip(g, font, lines, mx, my, sw, sh);
    }

    private static boolean inBox(double mx, double my, int x, int y, int w, int h) {
        // Half-open box: the right and bottom edges are outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
