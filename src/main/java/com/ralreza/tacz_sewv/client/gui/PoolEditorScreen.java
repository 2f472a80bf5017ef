/*
 * Edits, on the client, each faction's vehicle pools per category, with two tab strips choosing
 * the faction and then the category. The constructor copies every pool into mutable lists; rows()
 * returns the list for the current faction and category, and the inherited sheet, search bar and
 * pack applies edit that list in place. Search candidates come from catalog(), built once per
 * category and cached. Save sends the full faction and category map in one packet and closes the
 * screen.
 */
package com.ralreza.tacz_sewv.client.gui;

import com.ralreza.tacz_sewv.client.editor.PoolPresetApply;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineKinds;
import com.ralreza.tacz_sewv.invasion.MiscEditorAccess;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketUpdateVehiclePools;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.VehicleClassify;
import com.ralreza.tacz_sewv.util.VehiclePackPresets;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The per-world vehicle pool editor: faction → category → ids, with a faction {@link TabStrip},
 * a category strip, an id sheet, a search-to-add bar, remove, reset to the built-in pool, a vehicle
 * pack's curated pools (replace or append), and Save → {@link PacketUpdateVehiclePools}. Client-local until Save.
 */
public class PoolEditorScreen extends IdListEditorScreen {
    private static final TankSpawner.TankFaction[] FACTIONS = TankSpawner.TankFaction.values();
    private static final WorldVehiclePools.Category[] CATS = WorldVehiclePools.Category.values();

    /**
     * Working copy: faction to category to mutable id list, filled for every faction and category
     * in the constructor.
     */
    private final Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools =
            new EnumMap<>(TankSpawner.TankFaction.class);
    /**
     * Built-in pools as passed; only Reset reads them, and it expects an entry for the current
     * faction and category.
     */
    private final Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> defaults;
    /** Candidate ids per category, built on first use (vehicle probes touch the registries). */
    private final Map<WorldVehiclePools.Category, List<String>> catalogs = new EnumMap<>(WorldVehiclePools.Category.class);

    private final TabStrip factionStrip;
    private final TabStrip categoryStrip;
    /**
     * The screen opens on RU and GROUND; both fields outlive rebuilds so the strips can re-select
     * them.
     */
    private TankSpawner.TankFaction faction = TankSpawner.TankFaction.RU;
    private WorldVehiclePools.Category category = WorldVehiclePools.Category.GROUND;
    private int summaryY;

    public PoolEditorScreen(Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools,
                            Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> defaults) {
        super("gui.tacz_sewv.pool");
        // Working copies: edits stay here until Save.
        for (TankSpawner.TankFaction f : FACTIONS) {
            Map<WorldVehiclePools.Category, List<String>> byCat = new EnumMap<>(WorldVehiclePools.Category.class);
            // pools.get(f).get(c) is dereferenced directly, so the incoming map must hold every
            // faction and category.
            for (WorldVehiclePools.Category c : CATS) byCat.put(c, new ArrayList<>(pools.get(f).get(c)));
            this.pools.put(f, byCat);
        }
        this.defaults = defaults;

        // Both strips lead to switched(), so changing either axis rewinds the table and refreshes
        // the candidates.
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
    @Override
    List<String> rows() {
        return pools.get(faction).get(category);
    }

    /**
     * Drops the scroll and selection, which belonged to the previous list, and refreshes the
     * search candidates for the new one.
     */
    private void switched() {
        table.reset();
        refreshCandidates();
    }

    /** Mines: the mine kinds the engineers know how to lay; else the registered vehicles that fit the category
     *  and the LV catalogue's hulls of it. */
    @Override
    List<String> catalog() {
        // Cached per category for the screen's life, and independent of faction, so revisiting a
        // category reuses its list.
        return catalogs.computeIfAbsent(category, cat -> {
            List<String> out = new ArrayList<>();
            // Mine category: only mine kind ids, sorted in natural string order, with no vehicle
            // ids added.
            if (cat == WorldVehiclePools.Category.MINE) {
                for (ResourceLocation id : MineKinds.all().keySet()) out.add(id.toString());
                out.sort(null);
                return out;
            }
            // Other categories: armour-catalogue ids that fit the category, then LV ids crewable
            // in it, left unsorted.
            for (String id : MiscEditorAccess.armorCatalog()) {
                if (VehicleClassify.sbwIdFits(cat, id)) out.add(id);
            }
            for (String id : LvCompat.catalogIds()) {
                if (LvCompat.isCrewableId(id, cat)) out.add(id);
            }
            return out;
        });
    }

    /** An LV id's name and kind. */
    @Override
    String describe(String id) {
        String[] d = LvCompat.describe(id);
        // A null from LvCompat.describe means no description; otherwise a pair such as {"X",
        // "tank"} becomes "X (tank)".
        return d == null ? null : d[0] + " (" + d[1] + ")";
    }

    /** The pack's curated pools. */
    @Override
    void applyPreset(PoolPresetApply.Mode mode, VehiclePackPresets.Pack pack) {
        // Applies to every faction and category, not just the visible list.
        PoolPresetApply.apply(mode, pack, pools);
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
        // The summary line sits 2 px under the category strip, and the sheet starts 12 px below it
        // to leave room for renderHeader's text.
        summaryY = y + 2;
        int buttonsY = layoutSheet(summaryY + 12, "gui.tacz_sewv.target_stack.tip.filter");

        buttonRow(buttonsY, () -> {
            rows().clear();
            // Resets in place with clear and addAll so the map keeps its list object; defaults
            // must hold this faction and category.
            rows().addAll(defaults.get(faction).get(category));
            switched();
        }, this::save);
        refreshCandidates();
    }

    private void save() {
        // Sends every faction's pools, edited or not.
        NetworkHandler.CHANNEL.sendToServer(new PacketUpdateVehiclePools(pools));
        m_7379_();
    }

    @Override
    void renderHeader(GuiGraphics g) {
        // Shows the faction, the translated category and the row count, reading the size on each
        // call so it follows adds and removes.
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.pool.summary", faction.name(),
                Component.m_237115_("gui.tacz_sewv.pool.cat." + category.name().toLowerCase(Locale.ROOT)),
                rows().size()), left, summaryY, 0xFFA0A0A0, false);
    }
}
