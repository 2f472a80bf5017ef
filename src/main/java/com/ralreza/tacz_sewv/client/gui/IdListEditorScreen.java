package com.ralreza.tacz_sewv.client.gui;

import com.ralreza.tacz_sewv.client.editor.IdSearch;
import com.ralreza.tacz_sewv.client.editor.PoolPresetApply;
import com.ralreza.tacz_sewv.util.VehiclePackIndex;
import com.ralreza.tacz_sewv.util.VehiclePackPresets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * What the id list editors ({@link PoolEditorScreen}, {@link MiscEditorScreen}) share: an id sheet
 * over {@link #rows()}, a search-to-add bar with candidate lines from {@link #catalog()} under it,
 * remove, the vehicle packs' preset buttons with each installed pack's assessment, and the key and
 * mouse handling. The screens lay out their own tabs and buttons.
 */
abstract class IdListEditorScreen extends Screen {
    static final int PANEL_W_PREF = 380;
    static final int CAND_LINES = 3;
    static final int CAND_H = 10;
    static final int BELOW_GRID = 100;

    final SheetTable table;
    final HoverTips hoverTips = new HoverTips();
    private List<String> candidates = List.of();
    private PoolVehicleIdEditBox filterBox;
    int left;
    int panelW;
    private int candTop;
    /** The y of the installed packs' assessment lines; 0 until the preset buttons are laid out. */
    private int packsY;

    /** {@code keys}: the prefix of the title and column keys ({@code gui.tacz_sewv.pool}, ...). */
    IdListEditorScreen(String keys) {
        super(Component.m_237115_(keys + ".title"));
        table = new SheetTable(List.of(
                new SheetTable.Col("n", 24, true, Component.m_237113_("#"), Component.m_237115_(keys + ".col.n")),
                new SheetTable.Col("id", -1, false, Component.m_237115_(keys + ".col.id"),
                        Component.m_237115_(keys + ".col.id"))),
                new Model(), Component.m_237115_(keys + ".col.st"));
    }

    /** The list being edited. */
    abstract List<String> rows();

    /** The ids that may be added. */
    abstract List<String> catalog();

    /** Applies {@code pack}'s curated lists onto the working lists with {@code mode}. */
    abstract void applyPreset(PoolPresetApply.Mode mode, VehiclePackPresets.Pack pack);

    /** Hover text of a candidate id; null for none. */
    @Nullable
    String describe(String id) {
        return null;
    }

    /** The button row at {@code y}: Remove, Reset ({@code reset}), the two preset buttons and Save ({@code save}). */
    void buttonRow(int y, Runnable reset, Runnable save) {
        int bw = (panelW - 16) / 5;
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.remove"), b -> removeSelected())
                .m_252987_(left, y, bw, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.reset"), b -> reset.run())
                .m_252987_(left + bw + 4, y, bw, 20).m_253136_());
        m_142416_(preset(PoolPresetApply.Mode.REPLACE, left + 2 * (bw + 4), y, bw));
        m_142416_(preset(PoolPresetApply.Mode.APPEND, left + 3 * (bw + 4), y, bw));
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.save"), b -> save.run())
                .m_252987_(left + 4 * (bw + 4), y, panelW - 4 * (bw + 4), 20).m_253136_());
    }

    /** A button applying every installed vehicle pack's curated lists with {@code mode}; the packs'
     *  assessments show under the button row. */
    private Button preset(PoolPresetApply.Mode mode, int x, int y, int w) {
        String key = "gui.tacz_sewv.misc.preset." + mode.name().toLowerCase(Locale.ROOT);
        Button b = Button.m_253074_(Component.m_237115_(key), btn -> {
            for (VehiclePackIndex.Entry e : VehiclePackIndex.present()) applyPreset(mode, e.pack());
            table.clampScroll();
            refreshCandidates();
        }).m_252987_(x, y, w, 20).m_253136_();
        b.m_257544_(Tooltip.m_257550_(Component.m_237115_(key + ".tip")));
        packsY = y + 24;
        return b;
    }

    /** Lays the sheet out from {@code headY}, the search-to-add bar under it; gives the y of the button row. */
    int layoutSheet(int headY, String filterTip) {
        table.layout(left, headY, panelW, SheetTable.rowsFor(this.f_96544_, headY + 12, BELOW_GRID, 3, 14));
        int addY = table.bottom() + 4;
        candTop = addY + 22;
        String previous = filterBox == null ? "" : filterBox.m_94155_();
        filterBox = new PoolVehicleIdEditBox(this.f_96547_, left, addY, panelW - 64, 20,
                Component.m_237115_("gui.tacz_sewv.pool.filter"));
        filterBox.m_94199_(128);
        filterBox.m_94151_(s -> refreshCandidates());
        filterBox.setTabCompleter(this::complete);
        m_142416_(hoverTips.add(filterBox, Component.m_237115_(filterTip)));
        m_264313_(filterBox);
        filterBox.m_94144_(previous);
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.add"), b -> addFromFilter())
                .m_252987_(left + panelW - 60, addY, 60, 20).m_253136_());
        return candTop + CAND_LINES * CAND_H + 4;
    }

    void refreshCandidates() {
        if (filterBox == null) return;
        List<String> free = new ArrayList<>(catalog());
        free.removeAll(rows());
        candidates = IdSearch.match(filterBox.m_94155_(), free, id -> id, CAND_LINES);
    }

    private boolean complete() {
        if (candidates.isEmpty()) return false;
        filterBox.m_94144_(candidates.get(0));
        return true;
    }

    /** Adds the typed id, or the top candidate when the text names no catalogue id. */
    private void addFromFilter() {
        String typed = filterBox.m_94155_().trim();
        String id = catalog().contains(typed) ? typed : candidates.isEmpty() ? null : candidates.get(0);
        if (id == null || rows().contains(id)) return;
        rows().add(id);
        table.select(rows().size() - 1);
        filterBox.m_94144_("");
    }

    void removeSelected() {
        int sel = table.selected();
        if (sel < 0 || sel >= rows().size()) return;
        rows().remove(sel);
        table.clampScroll();
        refreshCandidates();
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

        /** 0 for an id of the catalogue, 3 for one no installed mod offers. */
        @Override
        public int state(int row) {
            return catalog().contains(rows().get(row)) ? 0 : 3;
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
        int i = candidateAt(mouseX, mouseY);
        if (i >= 0) {
            filterBox.m_94144_(candidates.get(i));
            m_7522_(filterBox);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /** The candidate line under the mouse, or -1. */
    private int candidateAt(double mouseX, double mouseY) {
        int i = (int) ((mouseY - candTop) / CAND_H);
        return mouseX >= left && mouseX < left + panelW && mouseY >= candTop && i < candidates.size() ? i : -1;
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

    /** Drawn between the title and the sheet; nothing by default. */
    void renderHeader(GuiGraphics g) {
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
        renderHeader(g);
        table.render(g, this.f_96547_, mouseX, mouseY);
        for (int i = 0; i < candidates.size(); i++) {
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(candidates.get(i), panelW), left + 2,
                    candTop + i * CAND_H, i == 0 ? 0xFFFFFF55 : 0xFFB0B0B0, false);
        }
        if (candidates.isEmpty() && !filterBox.m_94155_().isEmpty()) {
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.tacz_sewv.pool.no_match"), left + 2, candTop, 0xFFFF6666, false);
        }
        if (packsY > 0) {
            int y = packsY;
            for (VehiclePackIndex.Entry e : VehiclePackIndex.present()) {
                VehiclePackIndex.Assessment a = e.assessment();
                g.m_280614_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.misc.preset.pack", e.pack().modId,
                        a.ru(), a.us(), a.pmc(), a.live(), a.total()), left, y, 0xFFA0A0A0, false);
                y += 10;
            }
        }
        List<Component> tip = table.hoverTip(mouseX, mouseY);
        int c = candidateAt(mouseX, mouseY);
        String about = c < 0 ? null : describe(candidates.get(c));
        if (tip != null) SheetTable.drawTip(g, this.f_96547_, tip, mouseX, mouseY);
        else if (about != null) SheetTable.drawTip(g, this.f_96547_, List.of(Component.m_237113_(about)), mouseX, mouseY);
        else hoverTips.render(g, this.f_96547_, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
