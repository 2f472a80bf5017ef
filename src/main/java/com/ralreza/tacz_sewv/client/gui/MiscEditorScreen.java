package com.ralreza.tacz_sewv.client.gui;

import com.ralreza.tacz_sewv.client.editor.IdSearch;
import com.ralreza.tacz_sewv.client.editor.MiscPresetApply;
import com.ralreza.tacz_sewv.client.editor.PoolPresetApply;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketUpdateVehicleClasses;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.VehiclePackIndex;
import com.ralreza.tacz_sewv.util.VehiclePackPresets;
import com.ralreza.tacz_sewv.util.WorldVehicleClasses;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Misc Cues / Advanced Armor editor: one tab per cue kind and one per faction's armour list, each
 * an id sheet with a search-to-add bar, remove, reset to default, a vehicle pack's curated tables
 * (replace or append), and Save → {@link PacketUpdateVehicleClasses}.
 */
public class MiscEditorScreen extends Screen {
    private static final int PANEL_W_PREF = 380;
    private static final int CAND_LINES = 3;
    private static final int CAND_H = 10;
    private static final int BELOW_GRID = 100;
    private static final WorldVehicleClasses.CueKind[] CUES = WorldVehicleClasses.CueKind.values();
    private static final TankSpawner.TankFaction[] FACTIONS = TankSpawner.TankFaction.values();

    private final Map<WorldVehicleClasses.CueKind, List<String>> cues = new EnumMap<>(WorldVehicleClasses.CueKind.class);
    private final Map<WorldVehicleClasses.CueKind, List<String>> cueDefaults;
    private final Map<TankSpawner.TankFaction, List<String>> armor = new EnumMap<>(TankSpawner.TankFaction.class);
    private final Map<TankSpawner.TankFaction, List<String>> armorDefaults;
    private final List<String> catalog;

    private final TabStrip tabs;
    private final SheetTable table;
    private final HoverTips hoverTips = new HoverTips();
    /** Tabs: the cue kinds, then the factions' armour lists. */
    private int tab;
    private List<String> candidates = List.of();
    private PoolVehicleIdEditBox filterBox;
    private int left;
    private int panelW;
    private int candTop;

    public MiscEditorScreen(Map<WorldVehicleClasses.CueKind, List<String>> cues,
                            Map<WorldVehicleClasses.CueKind, List<String>> cueDefaults,
                            Map<TankSpawner.TankFaction, List<String>> armor,
                            Map<TankSpawner.TankFaction, List<String>> armorDefaults,
                            List<String> armorCatalog) {
        super(Component.m_237115_("gui.tacz_sewv.misc.title"));
        // Working copies: edits (and pack applies, which work in place) stay here until Save.
        for (WorldVehicleClasses.CueKind k : CUES) this.cues.put(k, new ArrayList<>(cues.getOrDefault(k, List.of())));
        for (TankSpawner.TankFaction f : FACTIONS) this.armor.put(f, new ArrayList<>(armor.getOrDefault(f, List.of())));
        this.cueDefaults = cueDefaults;
        this.armorDefaults = armorDefaults;
        this.catalog = List.copyOf(armorCatalog);

        table = new SheetTable(List.of(
                new SheetTable.Col("n", 24, true, Component.m_237113_("#"), Component.m_237115_("gui.tacz_sewv.misc.col.n")),
                new SheetTable.Col("id", -1, false, Component.m_237115_("gui.tacz_sewv.misc.col.id"),
                        Component.m_237115_("gui.tacz_sewv.misc.col.id"))),
                new Model(), Component.m_237115_("gui.tacz_sewv.misc.col.st"));
        tabs = new TabStrip(60, i -> {
            tab = i;
            table.reset();
            refreshCandidates();
        });
        for (WorldVehicleClasses.CueKind k : CUES) {
            String key = "gui.tacz_sewv.misc.cue." + k.name().toLowerCase(Locale.ROOT);
            tabs.add(Component.m_237115_(key), Component.m_237115_(key + ".tip"));
        }
        for (TankSpawner.TankFaction f : FACTIONS) {
            tabs.add(Component.m_237113_(f.name()), Component.m_237115_("gui.tacz_sewv.misc.armor.tip"));
        }
    }

    /** The list of the open tab. */
    private List<String> rows() {
        return tab < CUES.length ? cues.get(CUES[tab]) : armor.get(FACTIONS[tab - CUES.length]);
    }

    private List<String> defaults() {
        List<String> d = tab < CUES.length ? cueDefaults.get(CUES[tab]) : armorDefaults.get(FACTIONS[tab - CUES.length]);
        return d == null ? List.of() : d;
    }

    @Override
    protected void m_7856_() {
        hoverTips.clear();
        panelW = GuiFit.panelW(PANEL_W_PREF, this.f_96543_);
        left = (this.f_96543_ - panelW) / 2;
        tabs.select(tab);
        int y = tabs.layout(this::m_142416_, left, 22, panelW);
        int rows = SheetTable.rowsFor(this.f_96544_, y + 12, BELOW_GRID, 3, 14);
        table.layout(left, y, panelW, rows);

        int addY = table.bottom() + 4;
        candTop = addY + 22;
        int buttonsY = candTop + CAND_LINES * CAND_H + 4;
        String previous = filterBox == null ? "" : filterBox.m_94155_();
        filterBox = new PoolVehicleIdEditBox(this.f_96547_, left, addY, panelW - 64, 20,
                Component.m_237115_("gui.tacz_sewv.pool.filter"));
        filterBox.m_94199_(128);
        filterBox.m_94151_(s -> refreshCandidates());
        filterBox.setTabCompleter(this::complete);
        m_142416_(hoverTips.add(filterBox, Component.m_237115_("gui.tacz_sewv.pool.filter")));
        m_264313_(filterBox);
        filterBox.m_94144_(previous);
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.add"), b -> addFromFilter())
                .m_252987_(left + panelW - 60, addY, 60, 20).m_253136_());

        int bw = (panelW - 16) / 5;
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.remove"), b -> removeSelected())
                .m_252987_(left, buttonsY, bw, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.reset"), b -> {
                    rows().clear();
                    rows().addAll(defaults());
                    table.reset();
                    refreshCandidates();
                }).m_252987_(left + bw + 4, buttonsY, bw, 20).m_253136_());
        m_142416_(preset(PoolPresetApply.Mode.REPLACE, left + 2 * (bw + 4), buttonsY, bw));
        m_142416_(preset(PoolPresetApply.Mode.APPEND, left + 3 * (bw + 4), buttonsY, bw));
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.save"), b -> save())
                .m_252987_(left + 4 * (bw + 4), buttonsY, panelW - 4 * (bw + 4), 20).m_253136_());
        refreshCandidates();
    }

    /** A button applying every installed vehicle pack's curated cues and armour with {@code mode}. */
    private Button preset(PoolPresetApply.Mode mode, int x, int y, int w) {
        String key = "gui.tacz_sewv.misc.preset." + mode.name().toLowerCase(Locale.ROOT);
        Button b = Button.m_253074_(Component.m_237115_(key), btn -> {
            for (VehiclePackPresets.Pack pack : VehiclePackPresets.packs()) {
                if (VehiclePackIndex.isPresent(pack)) MiscPresetApply.apply(mode, pack, cues, armor);
            }
            table.clampScroll();
            refreshCandidates();
        }).m_252987_(x, y, w, 20).m_253136_();
        b.m_257544_(Tooltip.m_257550_(Component.m_237115_(key + ".tip")));
        return b;
    }

    private void refreshCandidates() {
        if (filterBox == null) return;
        List<String> free = new ArrayList<>(catalog);
        free.removeAll(rows());
        candidates = IdSearch.match(filterBox.m_94155_(), free, id -> id, CAND_LINES);
    }

    private boolean complete() {
        if (candidates.isEmpty()) return false;
        filterBox.m_94144_(candidates.get(0));
        return true;
    }

    /** Adds the typed id, or the top candidate when the text names none. */
    private void addFromFilter() {
        String typed = filterBox.m_94155_().trim();
        String id = catalog.contains(typed) ? typed : candidates.isEmpty() ? null : candidates.get(0);
        if (id == null || rows().contains(id)) return;
        rows().add(id);
        table.select(rows().size() - 1);
        filterBox.m_94144_("");
    }

    private void removeSelected() {
        int sel = table.selected();
        if (sel < 0 || sel >= rows().size()) return;
        rows().remove(sel);
        table.clampScroll();
        refreshCandidates();
    }

    private void save() {
        NetworkHandler.CHANNEL.sendToServer(new PacketUpdateVehicleClasses(cues, armor));
        m_7379_();
    }

    private final class Model implements SheetTable.Model {
        @Override
        public int size() {
            return rows().size();
        }

        @Override
        public String text(int row, int col) {
            return col == 0 ? Integer.toString(row + 1) : rows().get(row);
        }

        /** 0 for a registered vehicle, 3 for an id no installed mod registers. */
        @Override
        public int state(int row) {
            return catalog.contains(rows().get(row)) ? 0 : 3;
        }

        @Override
        public List<Component> tip(int row) {
            List<Component> out = new ArrayList<>();
            out.add(Component.m_237113_(rows().get(row)).m_130940_(ChatFormatting.YELLOW));
            if (state(row) != 0) out.add(Component.m_237115_("gui.tacz_sewv.target_stack.note.missing"));
            return out;
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (filterBox != null && filterBox.m_93696_()
                && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            addFromFilter();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (table.mouseClicked(mouseX, mouseY)) return true;
        int i = (int) ((mouseY - candTop) / CAND_H);
        if (mouseX >= left && mouseX < left + panelW && mouseY >= candTop && i < candidates.size()) {
            filterBox.m_94144_(candidates.get(i));
            m_7522_(filterBox);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return table.mouseDragged(mouseY) || super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        table.mouseReleased();
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        table.mouseScrolled(delta);
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
        table.render(g, this.f_96547_, mouseX, mouseY);
        for (int i = 0; i < candidates.size(); i++) {
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(candidates.get(i), panelW), left + 2,
                    candTop + i * CAND_H, i == 0 ? 0xFFFFFF55 : 0xFFB0B0B0, false);
        }
        if (candidates.isEmpty() && !filterBox.m_94155_().isEmpty()) {
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.tacz_sewv.pool.no_match"), left + 2, candTop, 0xFFFF6666, false);
        }
        List<Component> tip = table.hoverTip(mouseX, mouseY);
        if (tip != null) SheetTable.drawTip(g, this.f_96547_, tip, mouseX, mouseY);
        else hoverTips.render(g, this.f_96547_, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
