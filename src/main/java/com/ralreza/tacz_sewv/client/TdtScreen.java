package com.ralreza.tacz_sewv.client;

import com.ralreza.tacz_sewv.client.gui.GuiFit;
import com.ralreza.tacz_sewv.client.skin.LogoPoolRegistry;
import com.ralreza.tacz_sewv.crew.NamePools;
import com.ralreza.tacz_sewv.crew.PmcVoices;
import com.ralreza.tacz_sewv.init.ModSounds;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketApplyPmcIdentity;
import com.ralreza.tacz_sewv.network.PacketFetchWebLogo;
import com.ralreza.tacz_sewv.network.PacketRequestPmcIdentity;
import com.ralreza.tacz_sewv.skin.WebLogoCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * PMC identity screen: company name, name category, logo and radio voice.
 *
 * <ul>
 *   <li><b>Dropdowns</b> for names, logo pool and voice.</li>
 *   <li><b>Logo</b> is a swatch button that opens an icon grid.</li>
 *   <li><b>Logo source</b> is a Library/Web segmented control; the Web rows hold a URL field,
 *       a Load button and a status line.</li>
 *   <li><b>Staged edits</b>: every control edits a draft and only Apply sends it. The footer holds
 *       Defaults / Revert / Apply. Escape with edits pending asks first.</li>
 * </ul>
 *
 * <p>Popups are drawn above the rest of the screen and are modal: while one is open nothing else
 * is interactive.
 */
public class TdtScreen extends Screen {

    private static final int PANEL_W_MIN = 300;
    private static final int PANEL_W_MAX = 360;

    private static final int PAD = 12;
    private static final int HEADER_H = 40;
    private static final int SECTION_H = 13;
    private static final int ROW_H = 18;
    private static final int ROW_GAP = 3;
    private static final int SECTION_GAP = 5;
    private static final int FOOTER_H = 28;

    private static final int PREVIEW = 28;  // logo preview in the header
    private static final int LIST_ROW = 13; // one popup list line
    private static final int ICON = 24;     // one icon in the grid
    private static final int ICON_GAP = 4;
    private static final int GRID_ROWS = 4; // grid height before it scrolls

    /** Hover time before a hint shows. */
    private static final long TIP_DELAY_MS = 450L;
    /**
     * Escape on a dirty panel only arms a discard; a second press within this window closes it.
     */
    private static final long DISCARD_WINDOW_MS = 3000L;
    /** Z offset that lifts popups above the panel and its widgets. */
    private static final float POP_Z = 300f;

    // Palette.
    private static final int COL_BG = 0xFF161815;
    private static final int COL_HEADER = 0xFF1C1F1B;
    private static final int COL_FIELD = 0xFF0E100E;
    private static final int COL_FIELD_HOVER = 0xFF1B1E1A;
    private static final int COL_LINE = 0xFF2D312B;
    private static final int COL_LINE_HI = 0xFF4C5247;
    private static final int COL_TEXT = 0xFFE6E2D3;
    private static final int COL_MUTED = 0xFF8E9184;
    private static final int COL_FAINT = 0xFF565A50;
    private static final int COL_ACCENT = 0xFFD9A441;
    private static final int COL_ACCENT_HI = 0xFFEBB955;
    private static final int COL_ON_ACCENT = 0xFF1B1406;
    private static final int COL_OK = 0xFF93C06E;
    private static final int COL_ERR = 0xFFE27A63;
    /** Logo plate behind icons, so they read against the dark panel. */
    private static final int COL_PLATE = 0xFFDCD7C5;

    // Applied values, as last synced from the server.
    private static String savedCompany = "";
    private static String savedNames = "RANDOM";
    private static String savedVoice = "pmc";
    private static String savedPool = "pmc_default";
    private static String savedLogo = "pmc_1";
    private static String savedUrl = "";

    // Staged edits. Nothing persists until Apply.
    private static String draftCompany = "";
    private static String draftNames = "RANDOM";
    /**
     * Name categories the server reported. Empty until the sync arrives; the local pools are
     * offered until then.
     */
    private static List<String> serverNameCategories = List.of();
    private static String draftVoice = "pmc";
    private static String draftPool = "pmc_default";
    private static String draftLogo = "pmc_1";
    private static String draftUrl = "";

    /** Whether the logo source shown is Web rather than Library. */
    private static boolean webView;
    /**
     * The library selection, kept apart from the draft so switching to Web and back to Library
     * returns to what you were browsing.
     */
    private static String libPool = "pmc_default";
    private static String libLogo = "pmc_1";
    /** Current URL field text. Committed to {@link #draftUrl} only once a logo loads for it. */
    private static String urlText = "";

    /** URL with a fetch in flight, so a second Load press cannot queue the same download. */
    @Nullable
    private static String pendingUrl;
    /** Last fetch error key, empty when there is none. Shown on the status line. */
    private static String webError = "";
    /**
     * Set by any player change and cleared only by revert() or apply(). Unlike dirty(), it stays
     * true when an edit is undone by hand, so it decides whether a server sync may overwrite the
     * draft.
     */
    private static boolean edited;

    private int panelW;
    private int panelLeft;
    private int panelTop;
    private int panelBottom;
    private int labelX;
    private int ctrlX;
    private int ctrlR;

    private int secIdentity;
    private int secInsignia;
    private int secRadio;

    private Rect company;
    private Rect names;
    private Rect source;
    /** Library: pool dropdown. Web: URL field (wide part of row 2). */
    private Rect pick;
    /** Web only: Load button beside the URL field. */
    private Rect load;
    /** Library: logo swatch button. Web: status line. Same slot, different job. */
    private Rect detail;
    private Rect voice;

    private Rect btnApply;
    private Rect btnRevert;
    private Rect btnDefaults;

    @Nullable
    private EditBox companyBox;
    @Nullable
    private EditBox urlBox;

    /** Applied logo pool. */
    public static String savedLogoPool() {
        return savedPool;
    }

    public static String savedLogoId() {
        return savedLogo;
    }

    /** Applied identity from the server, and a fresh draft base unless the player has unsaved edits. */
    public static void receiveIdentitySync(String company, String pool, String logo, String url,
                                           String names, String voice, List<String> nameCategories) {
        serverNameCategories = List.copyOf(nameCategories);
        savedCompany = company;
        savedPool = pool;
        savedLogo = logo;
        savedUrl = url;
        savedNames = names;
        savedVoice = PmcVoices.sanitize(voice);
        // A sync arriving mid-edit is not allowed to discard typing.
        if (!edited) revert();
    }

    /**
     * Server's answer to a fetch: the logo {@code id}, or the rejection {@code error} when the id is
     * empty. Only the request still pending may change the selection.
     */
    public static void receiveWebLogo(String url, String id, String error) {
        // Matched by exact string against the stripped URL that loadUrl() sent, so an answer for
        // any other text, or one arriving after revert() cleared pendingUrl, is dropped.
        if (pendingUrl == null || !pendingUrl.equals(url)) return; // superseded or never ours
        pendingUrl = null;

        // An empty id means the server rejected the fetch, and the draft stays as it was.
        if (id.isEmpty()) {
            webError = error;
            return;
        }
        // Once the player is back in the library view, the library choice is newer and stays.
        if (!webView) return;

        webError = "";
        draftPool = "pmc_web";
        draftLogo = id;
        // draftUrl changes only here, in loadUrl() and in setSource(), so it always names a logo
        // that loaded, while urlText may hold anything typed.
        draftUrl = url;
        // Marks the draft as edited so a sync arriving before Apply keeps this logo.
        edited = true;
    }

    /** Pushes the draft text back into the edit boxes. */
    public void onIdentitySynced() {
        // The responders' equality guards treat this as no edit, so pushing text here leaves
        // edited as it was.
        if (companyBox != null) companyBox.m_94144_(draftCompany);
        if (urlBox != null) urlBox.m_94144_(urlText);
    }

    private static void revert() {
        draftCompany = savedCompany;
        draftNames = savedNames;
        draftVoice = savedVoice;
        draftPool = savedPool;
        draftLogo = savedLogo;
        draftUrl = savedUrl;
        // The source view follows the applied pool, so an applied web logo reopens in Web mode.
        webView = "pmc_web".equals(savedPool);
        // Reopen the library on what is applied, unless the applied logo is a web one.
        if (!webView) {
            libPool = savedPool;
            libLogo = savedLogo;
        }
        urlText = savedUrl;
        // Any fetch in flight is forgotten, and receiveWebLogo() then ignores its answer.
        pendingUrl = null;
        webError = "";
        edited = false;
    }

    /**
     * Compares the draft with the applied values only; Apply and Revert are drawn disabled and
     * ignore clicks while this is false.
     */
    private static boolean dirty() {
        return !draftCompany.equals(savedCompany)
                || !draftNames.equals(savedNames)
                || !draftVoice.equals(savedVoice)
                || !draftPool.equals(savedPool)
                || !draftLogo.equals(savedLogo)
                || !draftUrl.equals(savedUrl);
    }

    /** Which popup is open. */
    private enum Pop {NONE, NAMES, POOL, LOGO, VOICE}

    private Pop pop = Pop.NONE;
    private int gridScroll;

    /** When Escape was first pressed on a dirty panel; negative until armed. */
    private long discardArmedAt = -1L;

    /** Tooltip delay state across frames. */
    @Nullable
    private String tipKey;
    private long tipSince;

    // -----------------------------------------------------------------------------------------
    //  Construction
    // -----------------------------------------------------------------------------------------

    private TdtScreen() {
        super(Component.m_237115_("gui.tacz_sewv.tdt.title"));
    }

    /** Opens the screen; no-op without a player and a world. */
    public static void open() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        mc.m_91152_(new TdtScreen());
    }

    @Override
    protected void m_7856_() {
        // Half the window width, clamped to the panel limits.
        panelW = GuiFit.panelW(f_96543_, 0.50f, PANEL_W_MIN, PANEL_W_MAX);

        // Fixed panel height. The rows end at 217 below panelTop (header 40, gap 5, then sections
        // and rows), which leaves 3 px above the footer line at 220.
        int contentH = 248;
        panelLeft = (f_96543_ - panelW) / 2;
        // Kept at least 4 px from the top on short windows, even when the panel then runs past the
        // bottom.
        panelTop = Math.max(4, (f_96544_ - contentH) / 2);
        panelBottom = panelTop + contentH;

        // Label column sized to the widest label.
        int labelW = 0;
        for (String k : new String[]{"pmc_company", "full_names", "logo_source", "logo_pool",
                "logo_icon", "web_url", "web_status", "voice"}) {
            labelW = Math.max(labelW, f_96547_.m_92895_(I18n.m_118938_("gui.tacz_sewv.tdt." + k)));
        }
        labelX = panelLeft + PAD;
        ctrlX = labelX + labelW + 12;
        ctrlR = panelLeft + panelW - PAD;
        int cw = ctrlR - ctrlX;

        int y = panelTop + HEADER_H + SECTION_GAP;
        secIdentity = y;
        y += SECTION_H;
        company = new Rect(ctrlX, y, cw, ROW_H);
        y += ROW_H + ROW_GAP;
        names = new Rect(ctrlX, y, cw, ROW_H);
        y += ROW_H + ROW_GAP + SECTION_GAP;

        secInsignia = y;
        y += SECTION_H;
        source = new Rect(ctrlX, y, cw, ROW_H);
        y += ROW_H + ROW_GAP;
        // Library and Web share these rows; which set is drawn depends on the logo source.
        int loadW = f_96547_.m_92895_(I18n.m_118938_("gui.tacz_sewv.tdt.web_load")) + 16;
        pick = new Rect(ctrlX, y, cw, ROW_H);
        // Load sits over the right end of pick. The URL box uses the rest of the row minus a 4 px
        // gap.
        load = new Rect(ctrlR - loadW, y, loadW, ROW_H);
        y += ROW_H + ROW_GAP;
        detail = new Rect(ctrlX, y, cw, ROW_H);
        y += ROW_H + ROW_GAP + SECTION_GAP;

        secRadio = y;
        y += SECTION_H;
        voice = new Rect(ctrlX, y, cw, ROW_H);

        // A footer 28 px tall with 18 px buttons leaves 5 px above and 5 px below them.
        int by = panelBottom - FOOTER_H + 5;
        // The buttons are laid out right to left from ctrlR, each 4 px left of the previous one.
        btnApply = button(ctrlR, by, "identity_apply");
        btnRevert = button(btnApply.x - 4, by, "identity_revert");
        btnDefaults = button(btnRevert.x - 4, by, "identity_reset");

        companyBox = box(company, 30, "gui.tacz_sewv.tdt.pmc_company.hint");
        companyBox.m_94144_(draftCompany);
        companyBox.m_94151_(v -> {
            // setValue re-fires the responder with identical text; that is not an edit.
            String s = v.strip();
            if (s.equals(draftCompany)) return;
            draftCompany = s;
            edited = true;
        });

        urlBox = box(new Rect(pick.x, pick.y, pick.w - load.w - 4, ROW_H), WebLogoCache.MAX_URL, "gui.tacz_sewv.tdt.web_url.hint");
        urlBox.m_94144_(urlText);
        urlBox.m_94151_(v -> {
            // setValue fires the responder too; unchanged text is not a keystroke.
            if (v.equals(urlText)) return;
            urlText = v;
            // Any new keystroke clears a stale fetch error from the status line.
            webError = "";
            edited = true;
        });

        // Every layout pass starts with no popup open.
        pop = Pop.NONE;

        // Ask the server for the applied identity.
        NetworkHandler.CHANNEL.sendToServer(new PacketRequestPmcIdentity());
    }

    private Rect button(int right, int y, String key) {
        // At least 48 px wide, otherwise the label width plus 8 px padding on each side.
        int w = Math.max(48, f_96547_.m_92895_(I18n.m_118938_("gui.tacz_sewv.tdt." + key)) + 16);
        return new Rect(right - w, y, w, ROW_H);
    }

    /** Borderless single-line box inset into a field row. */
    private EditBox box(Rect field, int maxLen, String hintKey) {
        // Inset 6 px from each side and 5 px from the top, so the box's own bounds are smaller
        // than its field row.
        EditBox b = new EditBox(f_96547_, field.x + 6, field.y + 5, field.w - 12, 10, Component.m_237119_());
        b.m_94182_(false);
        b.m_94199_(maxLen);
        b.m_94202_(COL_TEXT);
        // Same RGB as COL_FAINT; the hint style takes no alpha byte.
        b.m_257771_(Component.m_237115_(hintKey).m_130938_(s -> s.m_178520_(0x565A50)));
        m_142416_(b);
        return b;
    }

    /** The URL box's area: the pick row minus the Load button. */
    private Rect urlField() {
        return new Rect(pick.x, pick.y, pick.w - load.w - 4, ROW_H);
    }

    // -----------------------------------------------------------------------------------------
    //  Options
    // -----------------------------------------------------------------------------------------

    private record Opt(String key, String label) {}

    private static List<Opt> nameOptions() {
        List<Opt> out = new ArrayList<>();
        out.add(new Opt("RANDOM", I18n.m_118938_("gui.tacz_sewv.tdt.names.random")));
        List<String> keys = serverNameCategories.isEmpty()
                ? NamePools.active().categoryKeys()
                : serverNameCategories;
        for (String k : keys) out.add(new Opt(k, pretty(k)));
        return out;
    }

    private static List<Opt> poolOptions() {
        List<Opt> out = new ArrayList<>();
        for (String id : LogoPoolRegistry.poolIds()) {
            // Only pools whose ids start with "pmc_" are offered, labelled without the prefix, so
            // "pmc_night_ops" shows as "Night ops".
            if (id.startsWith("pmc_")) out.add(new Opt(id, pretty(id.substring("pmc_".length()))));
        }
        // Keeps at least one option even when the registry lists no pmc_ pool.
        if (out.isEmpty()) out.add(new Opt("pmc_default", pretty("default")));
        return out;
    }

    private static List<Opt> voiceOptions() {
        List<Opt> out = new ArrayList<>();
        for (PmcVoices.Voice v : PmcVoices.ALL) out.add(new Opt(v.key(), voiceName(v.key())));
        return out;
    }

    private static String voiceName(String key) {
        PmcVoices.Voice v = PmcVoices.of(key);
        // Falls back to the translated default label when the key is unknown or the voice has no
        // name.
        return v != null && v.name() != null ? v.name() : I18n.m_118938_("gui.tacz_sewv.tdt.voice.default");
    }

    /** Names are stored as a category key or RANDOM; random gets the translated label. */
    private static String nameLabel(String key) {
        return "RANDOM".equalsIgnoreCase(key) ? I18n.m_118938_("gui.tacz_sewv.tdt.names.random") : pretty(key);
    }

    /** Key to a readable label: underscores to spaces, lower case, first letter capitalised. */
    private static String pretty(String key) {
        String s = key.replace('_', ' ').toLowerCase(Locale.ROOT);
        // "DESERT_CAMO" becomes "Desert camo". An empty key stays empty.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private List<Opt> popOptions() {
        return switch (pop) {
            case NAMES -> nameOptions();
            case POOL -> poolOptions();
            case VOICE -> voiceOptions();
            default -> List.of();
        };
    }

    @Nullable
    private Rect popAnchor() {
        return switch (pop) {
            case NAMES -> names;
            case POOL -> pick;
            case VOICE -> voice;
            case LOGO -> detail;
            default -> null;
        };
    }

    private String popSelected() {
        return switch (pop) {
            case NAMES -> draftNames;
            case POOL -> libPool;
            case VOICE -> draftVoice;
            default -> "";
        };
    }

    private void choose(String key) {
        // Set even when the option chosen is the current one; dirty() still reports no change.
        edited = true;
        switch (pop) {
            case NAMES -> draftNames = key;
            case POOL -> {
                libPool = key;
                // Land on an icon that exists; the pool's first one is used when the old one is gone.
                List<String> icons = LogoPoolRegistry.iconsIn(key);
                // An empty pool keeps the old icon id, and logo() then draws the default texture
                // for it.
                if (!icons.contains(libLogo) && !icons.isEmpty()) libLogo = icons.get(0);
                draftPool = libPool;
                draftLogo = libLogo;
                // A library pick leaves web mode in the draft, so its URL must not be sent.
                draftUrl = "";
            }
            case VOICE -> draftVoice = key;
            default -> {
            }
        }
    }

    /** Anchors a popup under its select unless that pushes it off screen, then it flips above. */
    private Rect placePop(Rect anchor, int w, int h) {
        // Clamped to [4, width - w - 4]. The Math.max keeps the range valid when the popup is
        // wider than the screen.
        int x = Mth.m_14045_(anchor.x, 4, Math.max(4, f_96543_ - w - 4));
        int y = anchor.b() + 2;
        if (y + h > f_96544_ - 4) y = anchor.y - h - 2;
        // The top never goes above 4, even if the flipped popup then covers its anchor.
        return new Rect(x, Math.max(4, y), w, h);
    }

    /** Long lists are split into columns. */
    private int listCols(int n) {
        // Up to 10 options use 1 column, 11 to 24 use 2, and more use 3.
        return n <= 10 ? 1 : n <= 24 ? 2 : 3;
    }

    /** The list box the options fill in columns of. Width is the anchor's when that fits. */
    private Rect listBox(List<Opt> opts, Rect anchor) {
        int cols = listCols(opts.size());
        // Ceiling division: 13 options in 2 columns give 7 rows.
        int rows = (opts.size() + cols - 1) / cols;
        int colW = 0;
        for (Opt o : opts) colW = Math.max(colW, f_96547_.m_92895_(o.label()));
        // Adds 18 px for the selection bar and padding, and never makes the columns narrower than
        // the anchor divided among them.
        colW = Math.max(colW + 18, anchor.w / cols);
        return placePop(anchor, cols * colW + 4, rows * LIST_ROW + 4);
    }

    /** Index of the option row the pointer sits on, column-major to match how they are laid out. */
    private int listAt(List<Opt> opts, Rect box, double mx, double my) {
        if (!box.has(mx, my)) return -1;
        int cols = listCols(opts.size());
        int rows = (opts.size() + cols - 1) / cols;
        // Recomputed from the box width so hit tests use the same column width as renderList().
        int colW = (box.w - 4) / cols;
        int col = (int) (mx - box.x - 2) / colW;
        int row = (int) (my - box.y - 2) / LIST_ROW;
        if (col < 0 || col >= cols || row < 0 || row >= rows) return -1;
        // Column-major: with 13 options in 7 rows, column 1 row 0 is index 7, and the short last
        // column's empty slot gives 13, which is rejected.
        int idx = col * rows + row;
        return idx < opts.size() ? idx : -1;
    }

    /** Icon grid columns: one per icon, up to eight. */
    private int gridCols(int n) {
        // An empty pool still gets one column, which keeps the divisions below from dividing by
        // zero.
        return Mth.m_14045_(n, 1, 8);
    }

    private Rect gridBox(int n, Rect anchor) {
        int cols = gridCols(n);
        int rows = Math.min(GRID_ROWS, (n + cols - 1) / cols);
        int w = Math.max(anchor.w, cols * (ICON + ICON_GAP) + 4);
        // Title line, icon rows, then the name line.
        int h = 16 + rows * (ICON + ICON_GAP) + 4 + 12;
        return placePop(anchor, w, h);
    }

    /** Icon cell under the pointer, or -1. */
    private int gridAt(List<String> icons, Rect box, double mx, double my) {
        int cols = gridCols(icons.size());
        // Centres the icons; their span is cols * 28 - 4, because the trailing gap is left out.
        int x0 = box.x + (box.w - (cols * (ICON + ICON_GAP) - ICON_GAP)) / 2;
        int y0 = box.y + 16;
        int visible = Math.min(GRID_ROWS, (icons.size() + cols - 1) / cols);
        for (int r = 0; r < visible; r++) {
            for (int c = 0; c < cols; c++) {
                // gridScroll counts whole rows, so the first visible cell is gridScroll * cols.
                int idx = (r + gridScroll) * cols + c;
                // Cells fill row by row, so the first index past the end means no later cell
                // exists either.
                if (idx >= icons.size()) return -1;
                int ix = x0 + c * (ICON + ICON_GAP);
                int iy = y0 + r * (ICON + ICON_GAP);
                if (mx >= ix && mx < ix + ICON && my >= iy && my < iy + ICON) return idx;
            }
        }
        return -1;
    }

    // -----------------------------------------------------------------------------------------
    //  Actions
    // -----------------------------------------------------------------------------------------

    private void setSource(boolean web) {
        // Clicking the segment already shown changes nothing and does not mark an edit.
        if (web == webView) return;
        webView = web;
        edited = true;

        // Leaving Web restores the library selection only when the draft holds a web logo.
        // Otherwise the draft already is the library one.
        if (!web && "pmc_web".equals(draftPool)) {
            // Back to the library selection.
            draftPool = libPool;
            draftLogo = libLogo;
            draftUrl = "";
        } else if (web) {
            // Entering Web mode changes the draft only if the typed URL is already loaded.
            String url = urlText.strip();
            String id = WebLogoCache.idFor(url);
            // A texture registered under pmc_web means this URL loaded earlier, so no fetch is
            // needed.
            if (!url.isEmpty() && LogoPoolRegistry.texture("pmc_web", id) != null) {
                draftPool = "pmc_web";
                draftLogo = id;
                draftUrl = url;
            }
        }
    }

    private void loadUrl() {
        String url = urlText.strip();
        // While any fetch is pending, Load does nothing, even for a different URL.
        if (url.isEmpty() || pendingUrl != null) return;

        // Rejections that never touch the network are ours to phrase; the server owns the rest.
        String lower = url.toLowerCase(Locale.ROOT);
        // The scheme check ignores case. Anything other than http or https is refused here without
        // a request.
        if (!lower.startsWith("https://") && !lower.startsWith("http://")) {
            webError = "bad_url";
            return;
        }

        String id = WebLogoCache.idFor(url);
        webError = "";
        edited = true;

        // Already loaded: use it without fetching again.
        if (LogoPoolRegistry.texture("pmc_web", id) != null) {
            draftPool = "pmc_web";
            draftLogo = id;
            draftUrl = url;
            return;
        }

        // Recorded before sending so the reply can be matched in receiveWebLogo().
        pendingUrl = url;
        NetworkHandler.CHANNEL.sendToServer(new PacketFetchWebLogo(url));
    }

    /** Sends every draft field, if anything changed. */
    private void apply() {
        // A clean panel sends nothing.
        if (!dirty()) return;
        // With edited cleared, the next identity sync rebases the draft on what the server then
        // reports.
        edited = false;
        NetworkHandler.CHANNEL.sendToServer(new PacketApplyPmcIdentity(
                draftCompany, draftNames, draftVoice, draftPool, draftLogo, draftUrl));
    }

    /** Stages the default identity; Apply still has to send it. */
    private void defaults() {
        // Only the draft changes. The applied values are untouched until Apply, and urlText and
        // any pending fetch stay as they were.
        draftCompany = "";
        draftNames = "RANDOM";
        draftVoice = "pmc";
        libPool = "pmc_default";
        libLogo = "pmc_1";
        draftPool = libPool;
        draftLogo = libLogo;
        draftUrl = "";
        webView = false;
        webError = "";
        edited = true;
        // Puts the cleared company name back into its box. The URL box keeps its text.
        onIdentitySynced();
    }

    // -----------------------------------------------------------------------------------------
    //  Input
    // -----------------------------------------------------------------------------------------

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Any click cancels an armed discard, so Escape has to be pressed twice again.
        discardArmedAt = -1L;

        if (pop != Pop.NONE) {
            // Click-off dismisses, like every stock select. A click on an option picks it.
            if (button == 0 && clickPop(mx, my)) beep();
            pop = Pop.NONE;
            return true; // the popup owns the screen until it is gone
        }

        if (button != 0) return super.m_6375_(mx, my, button);

        // Focus the edit box under the pointer, if any.
        for (EditBox b : new EditBox[]{companyBox, urlBox}) {
            if (b == null) continue;
            // The hit test uses the whole field row, including the inset, rather than the box's
            // own bounds. A hidden URL box (Library mode) never takes focus.
            boolean hit = b.m_94213_() && (b == urlBox ? urlField() : this.company).has(mx, my);
            b.m_93692_(hit);
            if (hit) {
                m_7522_(b);
                // The x is clamped into the box, so a click in the inset lands on the nearest
                // character. The y is forced just inside the box's top.
                b.m_6375_(Mth.m_14008_(mx, b.m_252754_(), b.m_252754_() + b.m_5711_() - 1), b.m_252907_() + 1, button);
                return true;
            }
        }
        // A click anywhere else drops edit-box focus.
        m_7522_(null);

        if (clickControls(mx, my)) beep(); // quiet when a click lands on nothing
        return true;
    }

    /** Returns true when it did something worth a cue, false for a click on dead panel. */
    private boolean clickControls(double mx, double my) {
        if (names.has(mx, my)) return openPop(Pop.NAMES);
        if (voice.has(mx, my)) return openPop(Pop.VOICE);

        if (source.has(mx, my)) {
            // The right half of the segmented control selects Web.
            setSource(mx >= source.x + source.w / 2.0);
            return true;
        }

        if (webView) {
            // Matches canLoad in renderPanel(): Load does nothing while a fetch is pending or the
            // field is blank.
            if (load.has(mx, my) && pendingUrl == null && !urlText.isBlank()) {
                loadUrl();
                return true;
            }
        } else {
            if (pick.has(mx, my)) return openPop(Pop.POOL);
            // An empty pool has no grid to open. Otherwise the grid scrolls so the current icon is
            // visible.
            if (detail.has(mx, my) && !LogoPoolRegistry.iconsIn(libPool).isEmpty()) {
                gridScroll = scrollTo(LogoPoolRegistry.iconsIn(libPool), libLogo);
                return openPop(Pop.LOGO);
            }
        }

        if (btnApply.has(mx, my) && dirty()) {
            apply();
            return true;
        }
        if (btnRevert.has(mx, my) && dirty()) {
            revert();
            // revert() is static and only resets fields, so the boxes need their text pushed back
            // here.
            onIdentitySynced();
            return true;
        }
        if (btnDefaults.has(mx, my)) {
            defaults();
            return true;
        }
        return false;
    }

    /** Always true, so opening a popup counts as a handled click. */
    private boolean openPop(Pop p) {
        pop = p;
        return true;
    }

    private int scrollTo(List<String> icons, String icon) {
        int cols = gridCols(icons.size());
        int rows = (icons.size() + cols - 1) / cols;
        // An icon not in the list counts as index 0. With 50 icons in 8 columns (7 rows), index 45
        // is row 5, giving scroll 2, which shows rows 2 to 5.
        int row = Math.max(0, icons.indexOf(icon)) / cols;
        return Mth.m_14045_(row - GRID_ROWS + 1, 0, Math.max(0, rows - GRID_ROWS));
    }

    /** Answers whether an option was actually picked, so the cue can stay quiet on a miss. */
    private boolean clickPop(double mx, double my) {
        Rect anchor = popAnchor();
        if (anchor == null) return false;

        if (pop == Pop.LOGO) {
            List<String> icons = LogoPoolRegistry.iconsIn(libPool);
            // The box is rebuilt the same way renderGrid() builds it, so clicks match what was
            // drawn.
            int idx = gridAt(icons, gridBox(icons.size(), anchor), mx, my);
            if (idx < 0) return false;
            libLogo = icons.get(idx);
            edited = true;
            draftPool = libPool;
            draftLogo = libLogo;
            draftUrl = "";
            return true;
        }

        List<Opt> opts = popOptions();
        int idx = listAt(opts, listBox(opts, anchor), mx, my);
        if (idx < 0) return false;
        choose(opts.get(idx).key());
        return true;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (pop == Pop.LOGO) {
            List<String> icons = LogoPoolRegistry.iconsIn(libPool);
            int cols = gridCols(icons.size());
            int rows = (icons.size() + cols - 1) / cols;
            // Moves one row per wheel event whatever the delta's size, clamped to 0..rows - 4.
            gridScroll = Mth.m_14045_(gridScroll - (int) Math.signum(delta), 0, Math.max(0, rows - GRID_ROWS));
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (pop != Pop.NONE) {
                pop = Pop.NONE;
                return true;
            }
            long now = Util.m_137550_();
            // The first press on a dirty panel arms the discard. A second press within 3000 ms
            // closes, and a later press re-arms. A clean panel closes at once.
            if (dirty() && (discardArmedAt < 0 || now - discardArmedAt > DISCARD_WINDOW_MS)) {
                // On a dirty panel the first press arms the discard instead of leaving.
                discardArmedAt = now;
                return true;
            }
            m_7379_();
            return true;
        }
        // Enter loads the URL while its box is focused, otherwise applies.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter applies even while the company box has focus.
            if (urlBox != null && urlBox.m_93696_()) loadUrl();
            else apply();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    /** Closing discards staged edits; applied identity is untouched. */
    @Override
    public void m_7379_() {
        // The drafts are static, so without this revert the next open would start from the
        // discarded edits.
        revert();
        super.m_7379_();
    }

    private static void beep() {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119752_(ModSounds.INTERACT_BEEP.get(), 1.0F));
    }

    // -----------------------------------------------------------------------------------------
    //  Rendering
    // -----------------------------------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);

        // While a popup is open the widgets behind it are not interactive, so hover must not reach
        // them or the control under the pointer lights up through the dropdown.
        int mx = pop != Pop.NONE ? -1 : mouseX;
        int my = pop != Pop.NONE ? -1 : mouseY;

        // The URL box only shows in Web mode.
        if (urlBox != null) urlBox.m_94194_(webView);

        renderPanel(g, mx, my);
        // The widgets (EditBoxes) draw here, at base z, and may be covered by what follows.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        if (pop != Pop.NONE) {
            // Popups draw above everything else.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, POP_Z);
            // Popups get the real pointer, unlike the panel behind them.
            if (pop == Pop.LOGO) renderGrid(g, mouseX, mouseY);
            else renderList(g, mouseX, mouseY);
            g.m_280168_().m_85849_();
        } else {
            renderTip(g, mouseX, mouseY);
        }
    }

    private void renderPanel(GuiGraphics g, int mx, int my) {
        int l = panelLeft;
        int r = l + panelW;
        int t = panelTop;
        int b = panelBottom;

        g.m_280509_(l, t, r, b, COL_BG);
        g.m_280509_(l, t, r, t + HEADER_H, COL_HEADER);
        g.m_280509_(l, t + HEADER_H, r, t + HEADER_H + 1, COL_LINE);
        g.m_280509_(l, b - FOOTER_H, r, b - FOOTER_H + 1, COL_LINE);
        outline(g, new Rect(l, t, panelW, b - t), COL_LINE);

        renderHeader(g);

        section(g, secIdentity, "section.identity");
        label(g, company, "pmc_company");
        field(g, company, company.has(mx, my), companyBox != null && companyBox.m_93696_());

        label(g, names, "full_names");
        dropdown(g, names, nameLabel(draftNames), mx, my, pop == Pop.NAMES);

        section(g, secInsignia, "section.insignia");

        label(g, source, "logo_source");
        segmented(g, source, mx, my);

        if (webView) {
            label(g, pick, "web_url");
            Rect uf = urlField();
            field(g, uf, uf.has(mx, my), urlBox != null && urlBox.m_93696_());

            boolean canLoad = pendingUrl == null && !urlText.isBlank();
            drawButton(g, load, I18n.m_118938_("gui.tacz_sewv.tdt.web_load"),
                    false, canLoad, load.has(mx, my));

            label(g, detail, "web_status");
            renderStatus(g, detail);
        } else {
            label(g, pick, "logo_pool");
            // 4 is the length of "pmc_".
            dropdown(g, pick, pretty(libPool.startsWith("pmc_") ? libPool.substring(4) : libPool),
                    mx, my, pop == Pop.POOL);

            label(g, detail, "logo_icon");
            boolean hover = detail.has(mx, my);
            field(g, detail, hover, pop == Pop.LOGO);
            // A 14 px icon inset 3 and 2 px into the 18 px row. The id text starts 22 px in, after
            // it.
            logo(g, libPool, libLogo, detail.x + 3, detail.y + 2, 14);
            g.m_280056_(f_96547_, fit(libLogo, detail.w - 40),
                    detail.x + 18 + 4, detail.y + 5, COL_TEXT, false);
            caret(g, detail);
        }

        section(g, secRadio, "section.radio");
        label(g, voice, "voice");
        dropdown(g, voice, voiceName(draftVoice), mx, my, pop == Pop.VOICE);

        renderFooter(g, mx, my);
    }

    /** Logo preview, title, and the company name being drafted. */
    private void renderHeader(GuiGraphics g) {
        int x = panelLeft + PAD;
        // Centres the 28 px preview in the 40 px header: (40 - 28) / 2 + 1 = 7 px down.
        int y = panelTop + (HEADER_H - PREVIEW) / 2 + 1;
        g.m_280509_(x - 1, y - 1, x + PREVIEW + 1, y + PREVIEW + 1, COL_LINE_HI);
        logo(g, draftPool, draftLogo, x, y, PREVIEW);

        int tx = x + PREVIEW + 10;
        int tw = panelLeft + panelW - PAD - tx;
        g.m_280614_(f_96547_, f_96539_, tx, y + 3, COL_TEXT, false);

        String sub = draftCompany.isEmpty()
                ? I18n.m_118938_("gui.tacz_sewv.tdt.subtitle.none")
                : draftCompany;
        g.m_280056_(f_96547_, fit(sub, tw), tx, y + 16,
                draftCompany.isEmpty() ? COL_FAINT : COL_MUTED, false);
    }

    /** Web status line. Always words, never colour alone. */
    private void renderStatus(GuiGraphics g, Rect r) {
        boolean usingWeb = "pmc_web".equals(draftPool);
        String text;
        int color;

        if (pendingUrl != null) {
            text = I18n.m_118938_("gui.tacz_sewv.tdt.web.loading");
            color = COL_ACCENT;
        } else if (!webError.isEmpty()) {
            // The error is a lang key suffix, so it stays translatable.
            text = I18n.m_118938_("gui.tacz_sewv.tdt.web.error." + webError);
            color = COL_ERR;
        } else if (usingWeb && urlText.strip().equals(draftUrl)) {
            boolean have = LogoPoolRegistry.texture(draftPool, draftLogo) != null;
            // "In use" means the draft matches the applied logo, so Apply would change nothing
            // here.
            boolean applied = draftLogo.equals(savedLogo) && draftPool.equals(savedPool);
            text = I18n.m_118938_(!have ? "gui.tacz_sewv.tdt.web.missing"
                    : applied ? "gui.tacz_sewv.tdt.web.in_use" : "gui.tacz_sewv.tdt.web.ready");
            color = have ? COL_OK : COL_ERR;
        } else {
            text = I18n.m_118938_("gui.tacz_sewv.tdt.web.idle");
            color = COL_MUTED;
        }
        g.m_280056_(f_96547_, fit(text, r.w), r.x, r.y + 5, color, false);
    }

    /** Unsaved or discard-armed state on the left, Defaults / Revert / Apply on the right. */
    private void renderFooter(GuiGraphics g, int mx, int my) {
        boolean dirty = dirty();
        int ty = panelBottom - FOOTER_H + 10;

        // Checked each frame, so the discard warning falls back to the unsaved label once 3000 ms
        // pass.
        boolean discard = discardArmedAt >= 0 && Util.m_137550_() - discardArmedAt <= DISCARD_WINDOW_MS;
        if (dirty) {
            String state = I18n.m_118938_(discard
                    ? "gui.tacz_sewv.tdt.state.discard" : "gui.tacz_sewv.tdt.state.dirty");
            int x = panelLeft + PAD;
            g.m_280056_(f_96547_, fit(state, btnDefaults.x - x - 8), x, ty,
                    discard ? COL_ERR : COL_MUTED, false);
        }

        drawButton(g, btnDefaults, I18n.m_118938_("gui.tacz_sewv.tdt.identity_reset"),
                false, true, btnDefaults.has(mx, my));
        drawButton(g, btnRevert, I18n.m_118938_("gui.tacz_sewv.tdt.identity_revert"),
                false, dirty, btnRevert.has(mx, my));
        drawButton(g, btnApply, I18n.m_118938_("gui.tacz_sewv.tdt.identity_apply"),
                true, dirty, btnApply.has(mx, my));
    }

    // -----------------------------------------------------------------------------------------
    //  Popups
    // -----------------------------------------------------------------------------------------

    private void renderList(GuiGraphics g, int mx, int my) {
        Rect anchor = popAnchor();
        if (anchor == null) return;
        List<Opt> opts = popOptions();
        Rect box = listBox(opts, anchor);

        popFrame(g, box);
        int cols = listCols(opts.size());
        int rows = (opts.size() + cols - 1) / cols;
        int colW = (box.w - 4) / cols;
        int hovered = listAt(opts, box, mx, my);
        String selected = popSelected();

        for (int i = 0; i < opts.size(); i++) {
            int ex = box.x + 2 + i / rows * colW; // column-major so each column reads straight down
            int ey = box.y + 2 + i % rows * LIST_ROW;
            // Case-insensitive, matching nameLabel()'s handling of RANDOM.
            boolean sel = opts.get(i).key().equalsIgnoreCase(selected);

            if (i == hovered) g.m_280509_(ex, ey, ex + colW, ey + LIST_ROW, COL_FIELD_HOVER);
            if (sel) g.m_280509_(ex, ey + 2, ex + 2, ey + LIST_ROW - 2, COL_ACCENT);
            g.m_280056_(f_96547_, fit(opts.get(i).label(), colW - 12), ex + 7, ey + 3,
                    sel ? COL_ACCENT : COL_TEXT, false);
        }
    }

    private void renderGrid(GuiGraphics g, int mx, int my) {
        List<String> icons = LogoPoolRegistry.iconsIn(libPool);
        Rect box = gridBox(icons.size(), detail);

        popFrame(g, box);
        g.m_280056_(f_96547_, fit(pretty(libPool.startsWith("pmc_") ? libPool.substring(4) : libPool), box.w - 12),
                box.x + 6, box.y + 5, COL_ACCENT, false);

        // Row range indicator when the pool has more rows than fit.
        int cols = gridCols(icons.size());
        int totalRows = (icons.size() + cols - 1) / cols;
        if (totalRows > GRID_ROWS) {
            // With 7 rows and scroll 2 this reads "3-6/7".
            String page = (gridScroll + 1) + "-" + Math.min(totalRows, gridScroll + GRID_ROWS) + "/" + totalRows;
            g.m_280056_(f_96547_, page, box.r() - 6 - f_96547_.m_92895_(page), box.y + 5, COL_FAINT, false);
        }
        int x0 = box.x + (box.w - (cols * (ICON + ICON_GAP) - ICON_GAP)) / 2;
        int y0 = box.y + 16;
        int hovered = gridAt(icons, box, mx, my);
        int visible = Math.min(GRID_ROWS, totalRows);

        for (int r = 0; r < visible; r++) {
            for (int c = 0; c < cols; c++) {
                int idx = (r + gridScroll) * cols + c;
                // Breaks only this row. Later rows start past the end too and draw nothing.
                if (idx >= icons.size()) break;
                int ix = x0 + c * (ICON + ICON_GAP);
                int iy = y0 + r * (ICON + ICON_GAP);
                boolean sel = icons.get(idx).equals(libLogo);

                if (sel || idx == hovered) {
                    g.m_280509_(ix - 2, iy - 2, ix + ICON + 2, iy + ICON + 2,
                            sel ? COL_ACCENT : COL_LINE_HI);
                }
                logo(g, libPool, icons.get(idx), ix, iy, ICON);
            }
        }

        // Name of the hovered icon, else of the selected one.
        String name = hovered >= 0 ? icons.get(hovered) : libLogo;
        g.m_280056_(f_96547_, fit(name, box.w - 12), box.x + 6, box.b() - 11, COL_MUTED, false);
    }

    // -----------------------------------------------------------------------------------------
    //  Tooltips
    // -----------------------------------------------------------------------------------------

    /**
     * Hint for the row the pointer rests on its label. It appears only after the delay.
     */
    private void renderTip(GuiGraphics g, int mouseX, int mouseY) {
        String key = null;
        if (rowHit(company, mouseX, mouseY)) key = "pmc_company.tip";
        else if (rowHit(names, mouseX, mouseY)) key = "full_names.tip";
        else if (rowHit(detail, mouseX, mouseY) || rowHit(pick, mouseX, mouseY)
                || rowHit(source, mouseX, mouseY)) key = webView ? "web_url.tip" : "logo_icon.tip";
        else if (rowHit(voice, mouseX, mouseY)) key = "voice.tip";

        // A new row, or leaving all rows, restarts the hover timer.
        if (key == null || !key.equals(tipKey)) {
            tipKey = key;
            tipSince = Util.m_137550_();
            return;
        }
        if (Util.m_137550_() - tipSince < TIP_DELAY_MS) return;

        // Wrapped at 220 px.
        g.m_280245_(f_96547_, f_96547_.m_92923_(Component.m_237115_("gui.tacz_sewv.tdt." + key), 220), mouseX, mouseY);
    }

    /** Whether the pointer is on a row's label, between the label column and the control. */
    private boolean rowHit(Rect r, int mx, int my) {
        // Covers only the label area, from labelX up to the control's left edge; the control
        // itself shows no hint.
        return mx >= labelX && mx < r.x && my >= r.y && my < r.b();
    }

    // -----------------------------------------------------------------------------------------
    //  Drawing parts
    // -----------------------------------------------------------------------------------------

    private void section(GuiGraphics g, int y, String key) {
        g.m_280056_(f_96547_, I18n.m_118938_("gui.tacz_sewv.tdt." + key), panelLeft + PAD, y + 3, COL_TEXT, false);
    }

    private void label(GuiGraphics g, Rect row, String key) {
        g.m_280056_(f_96547_, I18n.m_118938_("gui.tacz_sewv.tdt." + key), labelX, row.y + 5, COL_MUTED, false);
    }

    private void field(GuiGraphics g, Rect r, boolean hover, boolean active) {
        g.m_280509_(r.x, r.y, r.r(), r.b(), hover && !active ? COL_FIELD_HOVER : COL_FIELD);
        outline(g, r, active ? COL_ACCENT : (hover ? COL_LINE_HI : COL_LINE));
    }

    private void dropdown(GuiGraphics g, Rect r, String text, int mx, int my, boolean open) {
        field(g, r, r.has(mx, my), open);
        g.m_280056_(f_96547_, fit(text, r.w - 22), r.x + 6, r.y + 5, COL_TEXT, false);
        caret(g, r);
    }

    private void caret(GuiGraphics g, Rect r) {
        int cx = r.r() - 10;
        int cy = r.y + ROW_H / 2 - 1;
        // Three lines 5, 3 and 1 px wide form a downward triangle.
        for (int i = 0; i < 3; i++) g.m_280509_(cx - 2 + i, cy + i, cx + 3 - i, cy + i + 1, COL_MUTED);
    }

    private void segmented(GuiGraphics g, Rect r, int mx, int my) {
        int half = r.w / 2;
        Rect left = new Rect(r.x, r.y, half, r.h);
        // The right half takes the leftover pixel on odd widths.
        Rect right = new Rect(r.x + half, r.y, r.w - half, r.h);
        segment(g, left, I18n.m_118938_("gui.tacz_sewv.tdt.logo_source.library"), !webView, left.has(mx, my));
        segment(g, right, I18n.m_118938_("gui.tacz_sewv.tdt.logo_source.web"), webView, right.has(mx, my));
    }

    private void segment(GuiGraphics g, Rect r, String text, boolean on, boolean hover) {
        if (on) {
            g.m_280509_(r.x, r.y, r.r(), r.b(), COL_ACCENT);
        } else {
            g.m_280509_(r.x, r.y, r.r(), r.b(), hover ? COL_FIELD_HOVER : COL_FIELD);
            outline(g, r, hover ? COL_LINE_HI : COL_LINE);
        }
        String s = fit(text, r.w - 8);
        g.m_280056_(f_96547_, s, r.x + (r.w - f_96547_.m_92895_(s)) / 2, r.y + 5,
                on ? COL_ON_ACCENT : COL_MUTED, false);
    }

    private void drawButton(GuiGraphics g, Rect r, String text, boolean primary, boolean enabled, boolean hover) {
        int fg;
        if (!enabled) {
            g.m_280509_(r.x, r.y, r.r(), r.b(), COL_FIELD);
            outline(g, r, COL_LINE);
            fg = COL_FAINT;
        } else if (primary) {
            g.m_280509_(r.x, r.y, r.r(), r.b(), hover ? COL_ACCENT_HI : COL_ACCENT);
            fg = COL_ON_ACCENT;
        } else {
            g.m_280509_(r.x, r.y, r.r(), r.b(), hover ? COL_FIELD_HOVER : COL_FIELD);
            outline(g, r, hover ? COL_MUTED : COL_LINE_HI);
            fg = COL_TEXT;
        }
        String s = fit(text, r.w - 6);
        g.m_280056_(f_96547_, s, r.x + (r.w - f_96547_.m_92895_(s)) / 2, r.y + 5, fg, false);
    }

    /** A popup is a flat panel with a highlighted edge. */
    private void popFrame(GuiGraphics g, Rect r) {
        g.m_280509_(r.x, r.y, r.r(), r.b(), COL_BG);
        outline(g, r, COL_LINE_HI);
    }

    private static void outline(GuiGraphics g, Rect r, int c) {
        g.m_280509_(r.x, r.y, r.r(), r.y + 1, c);
        g.m_280509_(r.x, r.b() - 1, r.r(), r.b(), c);
        g.m_280509_(r.x, r.y, r.x + 1, r.b(), c);
        g.m_280509_(r.r() - 1, r.y, r.r(), r.b(), c);
    }

    private void logo(GuiGraphics g, String pool, String icon, int x, int y, int size) {
        g.m_280509_(x, y, x + size, y + size, COL_PLATE);
        var tex = LogoPoolRegistry.texture(pool, icon);
        // A stale id must still show something, or Apply would bless an invisible change.
        if (tex == null) tex = LogoPoolRegistry.defaultTexture();
        if (tex == null) return;
        g.m_280246_(1f, 1f, 1f, 1f); // reset any tint left by earlier drawing
        g.m_280163_(tex, x, y, 0, 0, size, size, size, size);
    }

    private String fit(String s, int w) {
        if (f_96547_.m_92895_(s) <= w) return s;
        // Leaves room for "..." and never asks for a negative width.
        return f_96547_.m_92834_(s, Math.max(0, w - f_96547_.m_92895_("..."))) + "...";
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** Plain screen rectangle used for layout and hit tests. */
    private record Rect(int x, int y, int w, int h) {
        int r() {
            return x + w;
        }

        int b() {
            return y + h;
        }

        boolean has(double mx, double my) {
            // Half-open on the right and bottom, so adjacent rects never both claim one pixel.
            return mx >= x && mx < r() && my >= y && my < b();
        }
    }
}
