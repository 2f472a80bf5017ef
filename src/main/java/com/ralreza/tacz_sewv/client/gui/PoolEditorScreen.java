package com.ralreza.tacz_sewv.client.gui;

import com.ralreza.tacz_sewv.client.editor.IdSearch;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineKinds;
import com.ralreza.tacz_sewv.invasion.MiscEditorAccess;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketUpdateVehiclePools;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.VehicleClassify;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.glfw.GLFW;

/**
 * The per-world vehicle pool editor: faction → category → ids, with a faction {@link TabStrip},
 * a category strip, an id sheet, a search-to-add bar, remove, reset to the built-in pool, and
 * Save → {@link PacketUpdateVehiclePools}. Client-local until Save.
 */
public class PoolEditorScreen extends Screen {
    private static final int PANEL_W_PREF = 380;
    private static final int CAND_LINES = 3;
    private static final int CAND_H = 10;
    private static final int BELOW_GRID = 100;
    private static final TankSpawner.TankFaction[] FACTIONS = TankSpawner.TankFaction.values();
    private static final WorldVehiclePools.Category[] CATS = WorldVehiclePools.Category.values();

    private final Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools =
            new EnumMap<>(TankSpawner.TankFaction.class);
    private final Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> defaults;
    /** Candidate ids per category, built on first use (vehicle probes touch the registries). */
    private final Map<WorldVehiclePools.Category, List<String>> catalogs = new EnumMap<>(WorldVehiclePools.Category.class);

    private final TabStrip factionStrip;
    private final TabStrip categoryStrip;
    private final SheetTable table;
    private final HoverTips hoverTips = new HoverTips();
    private TankSpawner.TankFaction faction = TankSpawner.TankFaction.RU;
    private WorldVehiclePools.Category category = WorldVehiclePools.Category.GROUND;
    private List<String> candidates = List.of();
    private PoolVehicleIdEditBox filterBox;
    private int left;
    private int panelW;
    private int summaryY;
    private int candTop;

    public PoolEditorScreen(Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools,
                            Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> defaults) {
        super(Component.m_237115_("gui.tacz_sewv.pool.title"));
        // Working copies: edits stay here until Save.
        for (TankSpawner.TankFaction f : FACTIONS) {
            Map<WorldVehiclePools.Category, List<String>> byCat = new EnumMap<>(WorldVehiclePools.Category.class);
            for (WorldVehiclePools.Category c : CATS) byCat.put(c, new ArrayList<>(pools.get(f).get(c)));
            this.pools.put(f, byCat);
        }
        this.defaults = defaults;

        table = new SheetTable(List.of(
                new SheetTable.Col("n", 24, true, Component.m_237113_("#"), Component.m_237115_("gui.tacz_sewv.pool.col.n")),
                new SheetTable.Col("id", -1, false, Component.m_237115_("gui.tacz_sewv.pool.col.id"),
                        Component.m_237115_("gui.tacz_sewv.pool.col.id"))),
                new Model(), Component.m_237115_("gui.tacz_sewv.pool.col.st"));
        factionStrip = new TabStrip(50, i -> {
            faction = FACTIONS[i];
            switched();
        });
        for (TankSpawner.TankFaction f : FACTIONS) {
            factionStrip.add(Component.m_237113_(f.name()), Component.m_237115_("gui.tacz_sewv.pool.tip.faction"));
        }
        categoryStrip = new TabStrip(52, i -> {
            category = CATS[i];
            switched();
        });
        for (WorldVehiclePools.Category c : CATS) {
            String key = "gui.tacz_sewv.pool.cat." + c.name().toLowerCase(Locale.ROOT);
            categoryStrip.add(Component.m_237115_(key), Component.m_237115_(key + ".tip"));
        }
    }

    /** The pool being edited. */
    private List<String> rows() {
        return pools.get(faction).get(category);
    }

    private void switched() {
        table.reset();
        refreshCandidates();
    }

    /** Mines: the mine kinds the engineers know how to lay; else the registered vehicles that fit the category. */
    private List<String> catalog() {
        return catalogs.computeIfAbsent(category, cat -> {
            List<String> out = new ArrayList<>();
            if (cat == WorldVehiclePools.Category.MINE) {
                for (ResourceLocation id : MineKinds.all().keySet()) out.add(id.toString());
                out.sort(null);
                return out;
            }
            for (String id : MiscEditorAccess.armorCatalog()) {
                if (VehicleClassify.sbwIdFits(cat, id) || LvCompat.categoryOf(id) == cat) out.add(id);
            }
            return out;
        });
    }

    @Override
    protected void m_7856_() {
        hoverTips.clear();
        panelW = GuiFit.panelW(PANEL_W_PREF, this.f_96543_);
        left = (this.f_96543_ - panelW) / 2;
        factionStrip.select(faction.ordinal());
        categoryStrip.select(category.ordinal());
        int y = factionStrip.layout(this::m_142416_, left, 22, panelW);
        y = categoryStrip.layout(this::m_142416_, left, y, panelW);
        summaryY = y + 2;
        int headY = summaryY + 12;
        table.layout(left, headY, panelW, SheetTable.rowsFor(this.f_96544_, headY + 12, BELOW_GRID, 3, 14));

        int addY = table.bottom() + 4;
        candTop = addY + 22;
        int buttonsY = candTop + CAND_LINES * CAND_H + 4;
        String previous = filterBox == null ? "" : filterBox.m_94155_();
        filterBox = new PoolVehicleIdEditBox(this.f_96547_, left, addY, panelW - 64, 20,
                Component.m_237115_("gui.tacz_sewv.pool.filter"));
        filterBox.m_94199_(128);
        filterBox.m_94151_(s -> refreshCandidates());
        filterBox.setTabCompleter(this::complete);
        m_142416_(hoverTips.add(filterBox, Component.m_237115_("gui.tacz_sewv.target_stack.tip.filter")));
        m_264313_(filterBox);
        filterBox.m_94144_(previous);
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.add"), b -> addFromFilter())
                .m_252987_(left + panelW - 60, addY, 60, 20).m_253136_());

        int bw = (panelW - 8) / 3;
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.remove"), b -> removeSelected())
                .m_252987_(left, buttonsY, bw, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.reset"), b -> {
                    rows().clear();
                    rows().addAll(defaults.get(faction).get(category));
                    switched();
                }).m_252987_(left + bw + 4, buttonsY, bw, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.pool.save"), b -> save())
                .m_252987_(left + 2 * (bw + 4), buttonsY, panelW - 2 * (bw + 4), 20).m_253136_());
        refreshCandidates();
    }

    private void refreshCandidates() {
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

    private void removeSelected() {
        int sel = table.selected();
        if (sel < 0 || sel >= rows().size()) return;
        rows().remove(sel);
        table.clampScroll();
        refreshCandidates();
    }

    private void save() {
        NetworkHandler.CHANNEL.sendToServer(new PacketUpdateVehiclePools(pools));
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

        /** 0 for an id of the category's catalogue, 3 for one no installed mod offers. */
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
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.pool.summary", faction.name(),
                Component.m_237115_("gui.tacz_sewv.pool.cat." + category.name().toLowerCase(Locale.ROOT)),
                rows().size()), left, summaryY, 0xFFA0A0A0, false);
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
