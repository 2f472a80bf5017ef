package com.ralreza.tacz_sewv.client.xaero;

import com.ralreza.tacz_sewv.client.radial.OrderScales;
import com.ralreza.tacz_sewv.client.radial.WheelUi;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

/**
 * The side flyout of the map right-click menu: hovering a category row
 * opens its entries after a short dwell, clicking the row pins it open.
 * Value entries show their live value and take scroll steps; holding
 * Ctrl over a row shows the wheel's detail card.
 */
public final class OrderFlyout {
    private OrderFlyout() {}

    /** Where Xaero's menu rendered, its width and its scroll offset. */
    public record Menu(int x, int y, int w, int scroll) {}

    private static final long HOVER_OPEN_MS = 120L;
    private static final long LEAVE_GRACE_MS = 300L;
    private static final long DETAIL_DELAY_MS = 200L;
    private static final float DETAIL_FADE_S = 0.22F;

    /**
     * All flyout state is static, so one flyout is shared. prepare() must run before each menu
     * opens.
     */
    private static List<MapOrderCatalog.Category> categories = List.of();
    /** Menu slot of the first category row. */
    private static int firstSlot = -1;
    /**
     * Null until prepare(); without it, mouseClicked issues nothing.
     */
    @Nullable private static UnitOrderOption.MapClick click;

    @Nullable private static MapOrderCatalog.Category open; // the displayed flyout
    private static boolean pinned; // opened by a click: stays until closed
    private static int px, py, pw, ph; // current flyout panel
    private static int hoverCat = -1; // category row under pointer while previewing
    private static boolean needPlace;
    private static int anchorX; // last category row's x
    private static int anchorW; // last category row's width
    private static int anchorY; // last category row's screen y

    private static long hoverSince;
    private static long leftAt;
    // Detail-card clock: restarts whenever the hovered row changes, and
    // draws only past the dwell.
    private static int hotRow = -1;
    private static long hotSince;
    /** A flyout click issued an order; the host checks consumeFired to
     *  skip its own click handling. */
    private static boolean fired;

    /** Hands over the categories, the menu slot where their rows start,
     *  and the click context; closes any open flyout. */
    public static void prepare(List<MapOrderCatalog.Category> cats, int firstCategorySlot,
                               UnitOrderOption.MapClick at) {
        categories = cats;
        firstSlot = firstCategorySlot;
        click = at;
        close();
    }

    /**
     * Placement waits for render, which knows the font and screen size. The leave timer is reset.
     */
    public static void pin(MapOrderCatalog.Category cat) {
        open = cat;
        pinned = true;
        needPlace = true;
        leftAt = 0L;
    }

    public static boolean active() { return open != null; }

    public static void close() {
        open = null;
        pinned = false;
        hoverCat = -1;
        hotRow = -1;
    }

    /** Per-frame update: preview on hover, leave handling, then the
     *  flyout draw. */
    public static void render(GuiGraphics g, Font font, int mx, int my, int sw, int sh,
                              @Nullable Menu menu) {
        long now = System.currentTimeMillis();
        // 1 — read the menu: a hovered category row opens after the dwell
        if (menu != null) {
            // Rows are 11 px. Pointer 25 px below the menu top gives rel 2.
            int rel = (my - menu.y()) / 11; // 11px menu rows
            int slot = rel + menu.scroll();
            boolean onMenu = mx >= menu.x() && mx < menu.x() + menu.w() && my >= menu.y();
            // Negative for rows above the first category.
            int cat = onMenu ? slot - firstSlot : -1;
            if (cat >= 0 && cat < categories.size()) {
                anchorX = menu.x();
                anchorW = menu.w();
                // Uses the visible slot. With slot 5, scroll 2 and menu y 40, the anchor is 73.
                anchorY = menu.y() + (slot - menu.scroll()) * 11;
                // Moving to a new row restarts the dwell.
                if (cat != hoverCat) {
                    hoverCat = cat;
                    hoverSince = now;
                }
                // This is an identity check, so staying on the open category does not re-place it.
                // A hover-open also unpins.
                if (now - hoverSince >= HOVER_OPEN_MS
                        && open != categories.get(cat)) {
                    open = categories.get(cat);
                    pinned = false;
                    place(font, sw, sh, anchorX, anchorW, anchorY);
                }
            } else {
                hoverCat = -1;
            }
        } else if (!pinned) {
            // Without a menu only a pinned flyout survives.
            open = null;
        }
        if (open == null) return;

        // 2 — placement / leave / draw
        if (needPlace) {
            // Pinned without a hovered category row: fall back to a
            // centred anchor.
            if (anchorW == 0) {
                // anchorW is still 0 only if no category row was ever hovered. The flyout then
                // opens from a point 60 px left of centre.
                anchorX = sw / 2 - 60;
                anchorY = sh / 3;
            }
            place(font, sw, sh, anchorX, anchorW, anchorY);
            needPlace = false;
        }
        boolean inside = inside(mx, my);
        // The leave timer runs only for an unpinned preview, with the menu shown and the pointer
        // neither in the flyout nor on a category row.
        if (!pinned && menu != null && !inside && hoverCat < 0) {
            if (leftAt == 0L) leftAt = now;
            // Closing needs both the 300 ms grace and the pointer outside the corridor.
            if (now - leftAt > LEAVE_GRACE_MS && !corridor(mx, my, menu)) {
                open = null;
                return;
            }
        } else {
            leftAt = 0L;
        }
        draw(g, font, mx, my, now, sw, sh);
    }

    /** Left-click on an enabled entry issues it; a click outside a pinned
     *  flyout closes it and is consumed. */
    public static boolean mouseClicked(double mx, double my, int button) {
        if (open == null) return false;
        if (!inside(mx, my)) {
            if (pinned) {
                close();
                return true;
            }
            return false;
        }
        MapOrderCatalog.Entry e = entryAt(my);
        // Only the left button issues orders. Clicks on disabled rows are swallowed.
        if (e != null && button == 0 && e.enabled() && click != null) {
            // The click is kept before close(), so the action runs with the flyout already shut.
            // fired is set before the run.
            final UnitOrderOption.MapClick at = click;
            close();
            fired = true;
            e.run().run(at);
            return true;
        }
        return true; // clicks inside the flyout never reach the menu
    }

    /** Scrolling over a value row steps its {@linkplain OrderScales
     *  scale}; any scroll over the flyout is consumed. */
    public static boolean mouseScrolled(double mx, double my, double delta) {
        if (open == null || !inside(mx, my)) return false;
        MapOrderCatalog.Entry e = entryAt(my);
        if (e != null && e.scale() != null) {
            // One step per scroll event, whatever the size of delta.
            OrderScales.step(e.scale(), delta > 0 ? 1 : -1,
                    Screen.m_96638_());
        }
        return true;
    }

    /** Esc closes the flyout. Returns false when there was no flyout,
     *  so the screen owns the key. */
    public static boolean escape() {
        if (open == null) return false;
        close();
        return true;
    }

    // ---- placement + draw ------------------------------------------

    private static void place(Font font, int sw, int sh, int anchorX, int anchorW,
                              int rowY) {
        // Width is the widest label plus any value text, and at least the title plus 8, then 11 px
        // of padding. Height is an 11 px title, 12 px per entry and 2 more. Three entries give 49.
        int w = 0;
        for (MapOrderCatalog.Entry e : open.entries()) {
            // Value rows reserve room for their number.
            int vw = e.scale() != null
                    ? font.m_92895_(formatScale(e)) + 8 : 0;
            w = Math.max(w, font.m_92895_(e.label()) + vw);
        }
        w = Math.max(w, font.m_92895_(open.label()) + 8) + 8 + 3;
        int h = 11 + open.entries().size() * 12 + 2;

        // open right of the parent row, flip to its left on overflow
        int x = anchorX + anchorW;
        // When flipped left past the screen edge, x is clamped to 2 below.
        if (x + w > sw - 2) x = anchorX - w;
        // Anchored at the row, but kept on screen.
        int y = Math.max(2, Math.min(rowY, sh - h - 2));
        px = Math.max(2, x);
        py = y;
        pw = w;
        ph = h;
    }

    private static void draw(GuiGraphics g, Font font, int mx, int my, long now, int sw, int sh) {
        g.m_280168_().m_85836_();
        // The push and pop must stay paired around the whole flyout draw.
        g.m_280168_().m_252880_(0.0F, 0.0F, 400.0F); // above the menu

        XaeroTheme.panel(g, px, py, pw, ph, true);
        XaeroTheme.titleRow(g, font, px + 1, py + 1, pw - 2, 10, open.glyph() + " " + open.label());

        List<MapOrderCatalog.Entry> entries = open.entries();
        int row = inside(mx, my) ? rowAt(my) : -1;
        // Resets the detail-card clock whenever the hovered row changes, including leaving all
        // rows.
        if (row != hotRow) { hotRow = row; hotSince = now; }
        for (int i = 0; i < entries.size(); i++) {
            MapOrderCatalog.Entry e = entries.get(i);
            // Rows start after the 11 px title and a 1 px gap, 12 px apart. rowAt() inverts this.
            int y = py + 11 + 1 + i * 12;
            // Disabled rows never highlight.
            boolean hot = i == row && e.enabled();
            XaeroTheme.row(g, px + 1, y, pw - 2, 12, hot, false);
            if (i > 0) XaeroTheme.separator(g, px + 3, y, pw - 6);
            // accent pip: the entry's colour, grey while disabled
            g.m_280509_(px + 2, y + 2, px + 3, y + 12 - 2,
                    e.enabled() ? 0xFF000000 | e.accent() : 0xFF555555);
            XaeroTheme.text(g, font, e.label(), px + 4 + 3, y + 2,
                    e.enabled() ? 0xFFFFFFFF : 0xFF555555);
            // Value rows: the live number right-aligned.
            if (e.scale() != null) {
                String v = formatScale(e);
                XaeroTheme.text(g, font, v,
                        px + pw - 4 - font.m_92895_(v), y + 2,
                        e.enabled() ? 0xFFFFD700 : 0xFF555555);
            }
        }
        g.m_280168_().m_85849_();

        // Detail card: the wheel's own, while Ctrl is held over a row
        // that has a description.
        MapOrderCatalog.Entry hot = row >= 0 && row < entries.size()
                ? entries.get(row) : null;
        if (hot != null && !hot.wheelId().isEmpty()
                && Screen.m_96637_() && now - hotSince >= DETAIL_DELAY_MS) {
            // t runs from 0 at the dwell to 1 after another 0.22 s. At 310 ms since hover, t is
            // 0.5.
            float t = Math.min(1.0F, ((now - hotSince) - DETAIL_DELAY_MS) / 1000.0F / DETAIL_FADE_S);
            if (!WheelUi.description(hot.wheelId()).isEmpty()) {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0.0F, 0.0F, 450.0F); // on top of the flyout
                WheelUi.detail(g, font, sw, sh, WheelUi.ease(t), hot.label(), hot.wheelId());
                g.m_280168_().m_85849_();
            }
        }
    }

    /** The value entry's live rendering: blocks, or seconds with 0 shown
     *  as "forever". */
    private static String formatScale(MapOrderCatalog.Entry e) {
        // The switch expression must cover every scale, so a new scale won't compile until it has
        // a case here.
        int v = OrderScales.get(e.scale());
        return switch (e.scale()) {
            case PATROL, SEARCH, ALTITUDE -> I18n.m_118938_("gui.tacz_sewv.map.flyout.blocks", v);
            case HOLD, CEASE_FIRE -> v == 0
                    ? I18n.m_118938_("gui.tacz_sewv.map.flyout.forever")
                    : I18n.m_118938_("gui.tacz_sewv.map.flyout.seconds", v);
        };
    }

    // ---- hit testing -------------------------------------------------

    private static boolean inside(double mx, double my) {
        // False with no flyout open. The right and bottom edges are exclusive.
        return open != null && mx >= px && mx < px + pw && my >= py && my < py + ph;
    }

    /** The area between the menu and the flyout, so moving across it
     *  doesn't close the flyout. */
    private static boolean corridor(double mx, double my, Menu menu) {
        // Spans horizontally between the menu and the flyout on whichever side it opened, and
        // vertically from the higher top to the flyout's bottom.
        int left = Math.min(menu.x() + menu.w(), px);
        int right = Math.max(menu.x(), px + pw);
        return mx >= left && mx < right
                && my >= Math.min(menu.y(), py) && my < py + ph;
    }

    private static int rowAt(double my) {
        // Floor makes the title bar negative. A pointer 30 px below py gives floor(18 / 12) = 1.
        int r = (int) Math.floor((my - py - 11.0 - 1.0) / 12.0);
        return r >= 0 && r < open.entries().size() ? r : -1;
    }

    @Nullable
    private static MapOrderCatalog.Entry entryAt(double my) {
        int r = rowAt(my);
        // Needs an open flyout. Callers check inside() first.
        return r < 0 ? null : open.entries().get(r);
    }

    /** Whether the pointer is over a value row, where scrolling belongs
     *  to the flyout. */
    public static boolean hoveringValue(double mx, double my) {
        if (!inside(mx, my)) return false;
        MapOrderCatalog.Entry e = entryAt(my);
        return e != null && e.scale() != null;
    }

    /** Returns and clears whether a flyout click issued an order. */
    public static boolean consumeFired() {
        boolean f = fired;
        fired = false;
        return f;
    }

    /** Whether a pinned flyout is open. */
    public static boolean pinnedOpen() {
        return pinned && open != null;
    }
}
