/*
 * Lets a player edit, on the client, the ordered priority and excluded entry lists that each tank
 * faction keeps, then sends them to the server. The constructor copies the incoming stacks into
 * two per-faction maps, and every action edits the one list picked by `faction` and
 * `showExcluded`. The inner `Model` reads that same list through `rows()`, so the sheet always
 * shows what the actions just changed. `info` resolves each row's kind and display name once and
 * memoizes it. The lists cross the network only when `save()` sends them all in one packet.
 */
package com.ralreza.tacz_sewv.client.gui;

import com.ralreza.tacz_sewv.client.editor.IdSearch;
import com.ralreza.tacz_sewv.entity.ai.targeting.StackEntry;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketUpdateTargetStack;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.VehiclePoolCatalogSource;
import com.ralreza.tacz_sewv.util.WorldTargetStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

/**
 * The per-world target stack editor: a three-dimensional table
 * (faction → which list is being edited → entries) with add/up/down/top/bottom/move/
 * remove/reset/save. Each faction has two lists: the {@code priority} list and the
 * {@code excluded} list.
 *
 * <p>Built on the shared component framework: a faction {@link TabStrip} and a
 * priority/excluded list-switch strip, a striped {@code n | entry(id) | kind | name} sheet
 * (group keys shown translated), and {@link Component} notes. Client-local — only
 * {@link #save()} crosses the network. Selection is the sheet's, and the faction/list
 * switches reset it.
 */
public class TargetStackScreen extends Screen {

    /**
     * Preferred panel width, passed to `GuiFit.panelW` together with the screen width, which
     * decides the width actually used.
     */
    private static final int PANEL_W_PREF = 460;
    /**
     * The candidate area is CAND_LINES rows of CAND_H pixels each, so it is 30 pixels tall;
     * layout, rendering and click hit-testing all use this product.
     */
    private static final int CAND_LINES = 3;
    private static final int CAND_H = 10;
    /**
     * Vertical space kept below the sheet for the add bar, candidates and button rows, handed to
     * `SheetTable.rowsFor` when it works out how many rows fit.
     */
    private static final int BELOW_GRID = 118;
    /**
     * Maps a column index to its key for `Model.text`; the order must match the order in which the
     * constructor adds `cols`, or cells land under the wrong header.
     */
    private static final String[] COLS = {"n", "entry", "kind", "name"};

    /** The resolved columns of one row: kind label, name, line status, note tooltip. */
    private record Info(String kind, String name, int state, @Nullable Component note) {}

    /**
     * Working copies of the lists, keyed by faction; `rows()`, `tryAdd` and `moveAcross` reach
     * these same list objects through the maps, so edits to them are what `save()` sends.
     */
    private final Map<TankSpawner.TankFaction, List<String>> priority = new EnumMap<>(TankSpawner.TankFaction.class);
    private final Map<TankSpawner.TankFaction, List<String>> excluded = new EnumMap<>(TankSpawner.TankFaction.class);
    /**
     * Template that `resetCurrent` copies into whichever faction is being reset; every faction
     * resets to the same lists.
     */
    private final WorldTargetStack.Stack defaults;

    /**
     * Together with `showExcluded`, selects the list that the sheet and every action work on.
     */
    private TankSpawner.TankFaction faction = TankSpawner.TankFaction.RU;
    private boolean showExcluded;

    private final TabStrip factionStrip;
    private final TabStrip listStrip;
    private final SheetTable table;
    private final HoverTips hoverTips = new HoverTips();

    /** Name/kind resolution touches registries; memoized per entry. */
    private final Map<String, Info> infos = new HashMap<>();

    /**
     * Every id offered for completion, rebuilt each time the screen is initialised.
     */
    private List<String> catalog = List.of();
    /**
     * The filtered matches shown under the add bar; the first one is what Tab, Enter and the Add
     * button fall back to.
     */
    private List<String> candidates = List.of();
    @Nullable
    private Component note;

    private PoolVehicleIdEditBox filterBox;
    private Button moveButton;
    private int left;
    private int panelW;
    private int summaryY;
    private int labelY;
    /**
     * Y position where the candidate lines start, saved by layout so that click handling can map a
     * mouse position back to a candidate.
     */
    private int candTop;

    public TargetStackScreen(Map<TankSpawner.TankFaction, WorldTargetStack.Stack> stacks,
                             WorldTargetStack.Stack defaults) {
        super(Component.m_237115_("gui.tacz_sewv.target_stack.title"));
        // Copies each faction's lists into fresh `ArrayList`s so that edits never touch the
        // caller's stacks; a faction missing from `stacks` starts with two empty lists.
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
            WorldTargetStack.Stack s = stacks.get(f);
            priority.put(f, new ArrayList<>(s == null ? List.<String>of() : s.priority()));
            excluded.put(f, new ArrayList<>(s == null ? List.<String>of() : s.excluded()));
        }
        this.defaults = defaults;

        // The strip callback receives the tab index; because the tabs are added in `values()`
        // order, index i maps straight back to the faction with ordinal i.
        factionStrip = new TabStrip(50, i -> {
            faction = TankSpawner.TankFaction.values()[i];
            switched();
        });
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
            factionStrip.add(Component.m_237113_(f.name()), Component.m_237115_("gui.tacz_sewv.pool.tip.faction"));
        }

        // Index 1 means the excluded list because that tab is added second.
        listStrip = new TabStrip(80, i -> {
            showExcluded = i == 1;
            switched();
        });
        listStrip.add(Component.m_237115_("gui.tacz_sewv.target_stack.list.priority"),
                Component.m_237115_("gui.tacz_sewv.target_stack.tip.list.priority"));
        listStrip.add(Component.m_237115_("gui.tacz_sewv.target_stack.list.excluded"),
                Component.m_237115_("gui.tacz_sewv.target_stack.tip.list.excluded"));

        // Declared in the same order as COLS, since `Model.text` looks up the column key by index.
        List<SheetTable.Col> cols = new ArrayList<>();
        cols.add(col("n", 24, true));
        cols.add(col("entry", -3, false));
        cols.add(col("kind", 50, false));
        cols.add(col("name", -2, false));
        table = new SheetTable(cols, new Model(),
                Component.m_237115_("gui.tacz_sewv.target_stack.tip.col.st"));
    }

    private static SheetTable.Col col(String key, int width, boolean numeric) {
        return new SheetTable.Col(key, width, numeric,
                Component.m_237115_("gui.tacz_sewv.target_stack.col." + key),
                Component.m_237115_("gui.tacz_sewv.target_stack.tip.col." + key));
    }

    /** The list being edited for the current faction (priority or excluded). */
    private List<String> rows() {
        // Returns the live list from the map, so changes made through it show up in the sheet and
        // are saved.
        return (showExcluded ? excluded : priority).get(faction);
    }

    /** Switching faction or list swaps the sheet contents: reset selection/paging/notes. */
    private void switched() {
        // The sheet now shows a different list, so an old selection index would point at an
        // unrelated row; clearing it stops actions from hitting the wrong entry.
        table.reset();
        note = null;
        // The null check lets this run before `m_7856_` has created the button.
        if (moveButton != null) moveButton.m_93666_(moveLabel());
        // Candidates exclude entries already present in the current faction's lists, so they must
        // be recomputed for the newly selected faction.
        refreshCandidates();
    }

    @Override
    protected void m_7856_() {
        // This method runs again whenever the screen is rebuilt, so tooltips registered by the
        // earlier build are dropped before the widgets are recreated.
        hoverTips.clear();
        panelW = GuiFit.panelW(PANEL_W_PREF, this.f_96543_);
        // Centres the panel; for example, a 640-wide screen with `panelW` 460 gives `left` = (640
        // − 460) / 2 = 90.
        left = (this.f_96543_ - panelW) / 2;

        buildCatalog();

        // Restores the strips to the current state, because a rebuilt screen keeps `faction` and
        // `showExcluded`.
        factionStrip.select(faction.ordinal());
        listStrip.select(showExcluded ? 1 : 0);
        // Each strip's `layout` returns the next free y, which chains the faction strip, the list
        // strip and the summary line downward.
        int y = factionStrip.layout(this::m_142416_, left, 22, Math.min(176, panelW));
        y = listStrip.layout(this::m_142416_, left, y, Math.min(240, panelW));
        summaryY = y + 2;

        int headY = summaryY + 12;
        // The number of sheet rows depends on the screen height left after the header and the
        // reserved BELOW_GRID space.
        int rows = SheetTable.rowsFor(this.f_96544_, headY + 12, BELOW_GRID, 4, 16);
        table.layout(left, headY, panelW, rows);
        labelY = table.bottom() + 4;

        // Bottom add-bar: IdSearch filter + add-by-hand + order/remove/save.
        int addY = labelY + 10;
        candTop = addY + 24;
        // Stacks each band from `labelY`; for example, `labelY` 200 gives `addY` 210, `candTop`
        // 234, `orderY` 234 + 3·10 + 4 = 268 and `buttonsY` 292.
        int orderY = candTop + CAND_LINES * CAND_H + 4;
        int buttonsY = orderY + 24;

        // Keeps any typed filter text when the screen is rebuilt, because a new box replaces the
        // old one.
        String previous = filterBox == null ? "" : filterBox.m_94155_();
        filterBox = new PoolVehicleIdEditBox(this.f_96547_, left, addY, panelW - 88, 20,
                Component.m_237115_("gui.tacz_sewv.pool.filter"));
        filterBox.m_94199_(128);
        filterBox.m_257771_(Component.m_237115_("gui.tacz_sewv.target_stack.hint.search"));
        // Each edit of the filter text recomputes the candidates at once.
        filterBox.m_94151_(s -> refreshCandidates());
        filterBox.setTabCompleter(this::applyTabCompletion);
        m_142416_(hoverTips.add(filterBox, Component.m_237115_("gui.tacz_sewv.target_stack.tip.filter")));
        m_264313_(filterBox);
        // Restoring the text after the responder is set also recomputes the candidates from it.
        filterBox.m_94144_(previous);
        m_142416_(tip(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.add"), b -> addFromFilter())
                .m_252987_(left + panelW - 84, addY, 84, 20).m_253136_(), "add"));

        // Five order buttons with 4-pixel gaps; with `panelW` 460 each is (460 − 16) / 5 = 88
        // wide, at offsets 0, 92, 184, 276 and 368.
        int ow = (panelW - 16) / 5;
        m_142416_(tip(Button.m_253074_(Component.m_237113_("▲"), b -> move(-1))
                .m_252987_(left, orderY, ow, 20).m_253136_(), "up"));
        m_142416_(tip(Button.m_253074_(Component.m_237113_("▼"), b -> move(1))
                .m_252987_(left + ow + 4, orderY, ow, 20).m_253136_(), "down"));
        m_142416_(tip(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.target_stack.top"),
                        b -> moveTo(true)).m_252987_(left + 2 * (ow + 4), orderY, ow, 20).m_253136_(), "top"));
        m_142416_(tip(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.target_stack.bottom"),
                        b -> moveTo(false)).m_252987_(left + 3 * (ow + 4), orderY, ow, 20).m_253136_(), "bottom"));
        // The last button takes the remaining width (460 − 368 = 92), which absorbs the rounding
        // left by the division. It is kept in a field so that `switched` can relabel it.
        moveButton = tip(Button.m_253074_(moveLabel(), b -> moveAcross())
                .m_252987_(left + 4 * (ow + 4), orderY, panelW - 4 * (ow + 4), 20).m_253136_(), "move");
        m_142416_(moveButton);

        // Three buttons with 4-pixel gaps; with 460 each is 150 wide, and Save takes 460 − 308 =
        // 152 to close the rounding gap.
        int bw = (panelW - 8) / 3;
        m_142416_(tip(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.remove"),
                b -> removeSelected()).m_252987_(left, buttonsY, bw, 20).m_253136_(), "remove"));
        m_142416_(tip(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.reset"),
                b -> resetCurrent()).m_252987_(left + bw + 4, buttonsY, bw, 20).m_253136_(), "reset"));
        m_142416_(tip(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.save"),
                b -> save()).m_252987_(left + 2 * (bw + 4), buttonsY, panelW - 2 * (bw + 4), 20).m_253136_(), "save"));

        // Fills the candidates for the first frame, now that the filter box exists.
        refreshCandidates();
    }

    /** The move button swaps its destination when the list switches. */
    private Component moveLabel() {
        return Component.m_237115_(showExcluded
                ? "gui.tacz_sewv.target_stack.to_priority"
                : "gui.tacz_sewv.target_stack.to_excluded");
    }

    /**
     * Attaches the tooltip for the given key, then returns the button so that calls can be chained
     * inside `m_142416_`.
     */
    private static Button tip(Button b, String key) {
        b.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.tacz_sewv.target_stack.tip." + key)));
        return b;
    }

    // ---- Candidate catalog -----------------------------------------------------------

    private void buildCatalog() {
        // A `LinkedHashSet` keeps the order groups, categories, mods, entity types, tags, and
        // drops any later duplicate.
        Set<String> out = new LinkedHashSet<>();
        for (StackEntry.Group g : StackEntry.Group.values()) out.add("group:" + g.key);
        for (MobCategory c : MobCategory.values()) {
            String name = c.m_21607_();
            // Categories with a null or blank name are skipped, and the rest are lowercased with
            // `Locale.ROOT`.
            if (name != null && !name.isBlank()) out.add("cat:" + name.toLowerCase(Locale.ROOT));
        }
        List<String> mods = new ArrayList<>();
        // Collects the ids of all mods from every mod file, each with an "@" prefix.
        ModList.get().forEachModFile(f -> f.getModInfos().forEach(
                m -> mods.add("@" + m.getModId())));
        Collections.sort(mods);
        out.addAll(mods);
        List<String> types = new ArrayList<>();
        // Entity type ids are sorted within their own block, so the order between blocks stays
        // fixed.
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) types.add(id.toString());
        Collections.sort(types);
        out.addAll(types);
        List<String> tags = new ArrayList<>();
        // Adds each entity-type tag that the built-in registry lists, with a "#" prefix.
        BuiltInRegistries.f_256780_.m_203613_()
                .forEach(t -> tags.add("#" + t.f_203868_()));
        Collections.sort(tags);
        out.addAll(tags);
        // An immutable copy, so later filtering cannot change the catalog.
        catalog = List.copyOf(out);
    }

    /** Candidates: catalog entries not already in either list of this faction, best matches first. */
    private void refreshCandidates() {
        if (filterBox == null) return;
        // The taken set covers both lists of the faction, so an entry can never be offered for
        // either list while it sits in one of them.
        Set<String> taken = new LinkedHashSet<>(priority.get(faction));
        taken.addAll(excluded.get(faction));
        List<String> free = new ArrayList<>();
        for (String id : catalog) if (!taken.contains(id)) free.add(id);
        // The current filter text, the free ids and the display-name lookup are passed to
        // `IdSearch.match`, which also gets CAND_LINES.
        candidates = IdSearch.match(filterBox.m_94155_(), free, this::nameOf, CAND_LINES);
    }

    /** Tab: complete to the top candidate. */
    private boolean applyTabCompletion() {
        // Returns false when there is nothing to complete.
        if (candidates.isEmpty()) return false;
        String id = candidates.get(0);
        filterBox.m_94144_(id);
        // Places the cursor at the end of the completed id.
        filterBox.m_94196_(id.length());
        return true;
    }

    // ---- Actions ---------------------------------------------------------------------

    /** Add the filter box's entry to the current list (from a candidate as fallback). */
    private void addFromFilter() {
        String typed = filterBox.m_94155_().trim();
        StackEntry e = StackEntry.parse(typed);
        // Falls back to the top candidate only when the typed text does not parse as an entry.
        if (e == null && !candidates.isEmpty()) e = StackEntry.parse(candidates.get(0));
        if (e == null) return;
        // On rejection the typed text stays in the box, and `tryAdd` has already set a note
        // explaining why.
        if (!tryAdd(rows(), e)) return;
        filterBox.m_94144_("");
        refreshCandidates();
    }

    /** Add {@code e} to {@code list}, enforcing both lists' no-duplicate invariant and the
     *  excluded list's eligibility rule. The caller clears the filter box only on success. */
    private boolean tryAdd(List<String> list, StackEntry e) {
        String text = e.text();
        // Duplicates are checked across both lists of the current faction, not just the target
        // list.
        if (priority.get(faction).contains(text) || excluded.get(faction).contains(text)) {
            note = Component.m_237110_("gui.tacz_sewv.target_stack.note.duplicate", text);
            return false;
        }
        // An identity comparison: callers pass the very list object held in the map, so this tells
        // which list is being added to.
        if (list == excluded.get(faction) && !e.excludable(VehiclePoolCatalogSource::isVehicleId)) {
            // Only entries the stack entry accepts as excludable may go on this list.
            note = Component.m_237110_("gui.tacz_sewv.target_stack.note.not_excludable", text);
            return false;
        }
        list.add(text);
        // The entry was appended and duplicates are rejected above, so `indexOf` finds the new
        // last row and selects it.
        table.select(list.indexOf(text));
        note = null;
        return true;
    }

    /** Swap the selected row with its neighbour. */
    private void move(int step) {
        List<String> list = rows();
        int sel = table.selected();
        int to = sel + step;
        // Does nothing with no selection or at an edge; for example, `sel` 0 with `step` −1 gives
        // `to` −1 and returns.
        if (sel < 0 || sel >= list.size() || to < 0 || to >= list.size()) return;
        Collections.swap(list, sel, to);
        // The selection follows the moved row.
        table.select(to);
    }

    /** Jump the selected row to the top or the bottom. */
    private void moveTo(boolean top) {
        List<String> list = rows();
        int sel = table.selected();
        if (sel < 0 || sel >= list.size()) return;
        // Removing first and then inserting keeps the other rows in order; for example, [a, b, c]
        // with b to the top gives [b, a, c].
        String e = list.remove(sel);
        if (top) list.add(0, e);
        else list.add(e);
        table.select(top ? 0 : list.size() - 1);
    }

    /** Move the selected row to the other list (skipping rows the other list must reject). */
    private void moveAcross() {
        List<String> from = rows();
        int sel = table.selected();
        if (sel < 0 || sel >= from.size()) return;
        StackEntry e = StackEntry.parse(from.get(sel));
        // The destination is the other list of the same faction.
        List<String> to = (showExcluded ? priority : excluded).get(faction);
        if (e == null) return;
        // The eligibility rule is checked only when moving into the excluded list; moving into
        // priority has no such check.
        if (!showExcluded && !e.excludable(VehiclePoolCatalogSource::isVehicleId)) {
            note = Component.m_237110_("gui.tacz_sewv.target_stack.note.not_excludable", e.text());
            return;
        }
        from.remove(sel);
        // The moved entry is appended at the end of the destination list.
        to.add(e.text());
        // The list just shrank, so the scroll is brought back into range; the selection index is
        // left unchanged.
        table.clampScroll();
        note = null;
        refreshCandidates();
    }

    private void removeSelected() {
        List<String> list = rows();
        int sel = table.selected();
        if (sel < 0 || sel >= list.size()) return;
        list.remove(sel);
        table.clampScroll();
        refreshCandidates();
    }

    /** Reset both lists of the current faction to the defaults. */
    private void resetCurrent() {
        // Fresh copies, so that later edits cannot change `defaults`.
        priority.put(faction, new ArrayList<>(defaults.priority()));
        excluded.put(faction, new ArrayList<>(defaults.excluded()));
        // Both lists were replaced, so any old selection no longer applies.
        table.reset();
        note = null;
        refreshCandidates();
    }

    /** Save the whole three-dimensional table to the server and close. */
    private void save() {
        Map<TankSpawner.TankFaction, WorldTargetStack.Stack> out = new EnumMap<>(TankSpawner.TankFaction.class);
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
            // Sends every faction, not only the one on screen, so edits to other factions are kept
            // as well.
            out.put(f, new WorldTargetStack.Stack(priority.get(f), excluded.get(f)));
        }
        NetworkHandler.CHANNEL.sendToServer(new PacketUpdateTargetStack(out));
        // Closes the screen once the packet has been handed to the channel.
        m_7379_();
    }

    // ---- Name / kind resolution ------------------------------------------------------

    private Info info(String row) {
        // Each distinct row string is resolved once and kept in the cache while the screen exists.
        return infos.computeIfAbsent(row, TargetStackScreen::resolve);
    }

    private String nameOf(String row) {
        return info(row).name();
    }

    private static Info resolve(String row) {
        StackEntry e = StackEntry.parse(row);
        if (e == null) {
            // State 2 marks text that `StackEntry.parse` rejects; state 3 is used for entries that
            // parse but whose target cannot be found.
            return new Info("?", "?", 2,
                    Component.m_237115_("gui.tacz_sewv.target_stack.note.invalid"));
        }
        String kind = Component.m_237115_("gui.tacz_sewv.target_stack.kind."
                + e.kind().name().toLowerCase(Locale.ROOT)).getString();
        return switch (e.kind()) {
            case GROUP -> new Info(kind,
                    Component.m_237115_("gui.tacz_sewv.target_stack.group." + e.value()).getString(),
                    0,
                    Component.m_237115_("gui.tacz_sewv.target_stack.tip.group." + e.value()));
            case TYPE -> {
                // A value that does not form a valid resource location gives null here and ends as
                // a missing entry.
                ResourceLocation id = ResourceLocation.m_135820_(e.value());
                EntityType<?> type = id != null && ForgeRegistries.ENTITY_TYPES.containsKey(id)
                        ? ForgeRegistries.ENTITY_TYPES.getValue(id) : null;
                // For a registered type, its display name is resolved to a plain string once.
                yield type == null ? missing(kind)
                        : new Info(kind, type.m_20676_().getString(), 0, null);
            }
            // A mod that is not loaded falls back to `missing`.
            case MOD -> ModList.get().getModContainerById(e.value())
                    .map(c -> new Info(kind, c.getModInfo().getDisplayName(), 0, null))
                    .orElseGet(() -> missing(kind));
            case CATEGORY -> {
                boolean known = false;
                // Compares against each category's name exactly as given, with no lowercasing.
                for (MobCategory c : MobCategory.values()) {
                    if (e.value().equals(c.m_21607_())) known = true;
                }
                yield known ? new Info(kind, e.value(), 0, null) : missing(kind);
            }
            case TAG -> {
                ResourceLocation id = ResourceLocation.m_135820_(e.value());
                // Counts a tag as known only if the built-in entity-type registry has a tag set
                // for that key.
                boolean known = id != null && BuiltInRegistries.f_256780_.m_203431_(
                        TagKey.m_203882_(Registries.f_256939_, id)).isPresent();
                yield known ? new Info(kind, e.value(), 0, null) : missing(kind);
            }
        };
    }

    private static Info missing(String kind) {
        return new Info(kind, "?", 3,
                Component.m_237115_("gui.tacz_sewv.target_stack.note.missing"));
    }

    // ---- Input routing ------------------------------------------------------------------

    private final class Model implements SheetTable.Model {
        /**
         * Each method reads `rows()` on every call, so a faction or list switch shows up without
         * rebuilding the model.
         */
        @Override
        public int size() {
            return rows().size();
        }

        @Override
        public String text(int row, int col) {
            String entry = rows().get(row);
            Info i = info(entry);
            return switch (COLS[col]) {
                // Shows a 1-based position, so row index 0 appears as "1".
                case "n" -> Integer.toString(row + 1);
                case "entry" -> entry;
                case "kind" -> i.kind();
                case "name" -> i.name();
                default -> "";
            };
        }

        @Override
        public int state(int row) {
            return info(rows().get(row)).state();
        }

        @Override
        public List<Component> tip(int row) {
            String entry = rows().get(row);
            Info i = info(entry);
            List<Component> out = new ArrayList<>();
            // The tooltip is the name in yellow, then the raw entry in gray, then any note from
            // resolution.
            out.add(Component.m_237113_(i.name()).m_130940_(ChatFormatting.YELLOW));
            out.add(Component.m_237113_(entry).m_130940_(ChatFormatting.GRAY));
            if (i.note() != null) out.add(i.note());
            return out;
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The filter box keeps Enter (add the typed entry / the top candidate).
        if (filterBox != null && filterBox.m_93696_()
                && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            // Enter is handled only while the filter box has focus; any other key, or Enter
            // elsewhere, goes to the default handling.
            addFromFilter();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Sheet rows first, then the click-to-complete candidates.
        if (table.mouseClicked(mouseX, mouseY)) return true;
        // Maps a click in the candidate band to a line; for example, `mouseY` = `candTop` + 25
        // gives i = 25 / 10 = 2, the third candidate.
        if (mouseX >= left && mouseX < left + panelW
                && mouseY >= candTop && mouseY < candTop + CAND_LINES * CAND_H) {
            int i = (int) ((mouseY - candTop) / CAND_H);
            if (i >= 0 && i < candidates.size()) {
                // Clicking a candidate fills the filter box with its id and focuses the box; it
                // does not add the entry.
                filterBox.m_94144_(candidates.get(i));
                filterBox.m_94196_(filterBox.m_94155_().length());
                m_7522_(filterBox);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The sheet gets the drag first, and the default handling runs only if it declines.
        return table.mouseDragged(mouseY) || super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // The sheet is told about every release before the default handling runs.
        table.mouseReleased();
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Always reports the scroll as handled, wherever the pointer is.
        table.mouseScrolled(delta);
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);

        Component summary = Component.m_237110_("gui.tacz_sewv.target_stack.summary",
                faction.name(), priority.get(faction).size(), excluded.get(faction).size());
        g.m_280614_(this.f_96547_, summary, left, summaryY, 0xFFA0A0A0, false);
        if (note != null) {
            // The note is drawn right-aligned on the summary line, ending at the panel's right
            // edge.
            int w = this.f_96547_.m_92852_(note);
            g.m_280614_(this.f_96547_, note, left + panelW - w, summaryY, 0xFFFFC04D, false);
        }

        table.render(g, this.f_96547_, mouseX, mouseY);

        g.m_280614_(this.f_96547_, Component.m_237115_(showExcluded
                        ? "gui.tacz_sewv.target_stack.lbl.add_excluded"
                        : "gui.tacz_sewv.target_stack.lbl.add"),
                left, labelY, 0xFF909090, false);
        for (int i = 0; i < candidates.size(); i++) {
            String id = candidates.get(i);
            String name = nameOf(id);
            // Shows the bare id when the name is unknown ("?") or repeats the id; otherwise it
            // shows "id  -  name".
            String line = name.equals("?") || name.equals(id) ? id : id + "  -  " + name;
            // Trims each line to the panel width; the first line is drawn in yellow because it is
            // the one Tab, Enter and Add fall back to.
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(line, panelW),
                    left + 2, candTop + i * CAND_H,
                    i == 0 ? 0xFFFFFF55 : 0xFFB0B0B0, false);
        }
        // The no-match message appears only when the user has typed something, not when the box is
        // empty.
        if (candidates.isEmpty() && !filterBox.m_94155_().isEmpty()) {
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.tacz_sewv.pool.no_match"),
                    left + 2, candTop, 0xFFFF6666, false);
        }

        // Table tooltips win over button hovers; never stacked.
        List<Component> tip = table.hoverTip(mouseX, mouseY);
        // Only one tooltip is drawn per frame, and a sheet tooltip takes precedence over the
        // button hover tips.
        if (tip != null) SheetTable.drawTip(g, this.f_96547_, tip, mouseX, mouseY);
        else hoverTips.render(g, this.f_96547_, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
