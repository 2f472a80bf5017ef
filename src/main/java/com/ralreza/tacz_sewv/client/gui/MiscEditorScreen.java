/*
 * Edits, on the client, the per-world misc cue lists and each faction's armour id list as one
 * tabbed id sheet. The tab indexes cover every cue kind in enum order and then every faction. The
 * constructor copies the incoming maps into mutable working lists, and rows() and defaults() pick
 * the open tab's list by that index, so the shared sheet, the candidate search and pack applies
 * all act on the same lists in place. Nothing leaves the client until save() sends the whole cue
 * and armour maps in one packet and closes the screen.
 */
package com.ralreza.tacz_sewv.client.gui;

import com.ralreza.tacz_sewv.client.editor.MiscPresetApply;
import com.ralreza.tacz_sewv.client.editor.PoolPresetApply;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketUpdateVehicleClasses;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.VehiclePackPresets;
import com.ralreza.tacz_sewv.util.WorldVehicleClasses;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Misc Cues / Advanced Armor editor: one tab per cue kind and one per faction's armour list, each
 * an id sheet with a search-to-add bar, remove, reset to default, a vehicle pack's curated tables
 * (replace or append), and Save → {@link PacketUpdateVehicleClasses}.
 */
public class MiscEditorScreen extends IdListEditorScreen {
    /**
     * Enum order fixes the tab order: an index below CUES.length is cue CUES[i], and any later
     * index is faction FACTIONS[i - CUES.length].
     */
    private static final WorldVehicleClasses.CueKind[] CUES = WorldVehicleClasses.CueKind.values();
    private static final TankSpawner.TankFaction[] FACTIONS = TankSpawner.TankFaction.values();

    private final Map<WorldVehicleClasses.CueKind, List<String>> cues = new EnumMap<>(WorldVehicleClasses.CueKind.class);
    /**
     * Held as passed, not copied, and only read by defaults(); a kind or faction with no entry
     * resets to an empty list.
     */
    private final Map<WorldVehicleClasses.CueKind, List<String>> cueDefaults;
    private final Map<TankSpawner.TankFaction, List<String>> armor = new EnumMap<>(TankSpawner.TankFaction.class);
    private final Map<TankSpawner.TankFaction, List<String>> armorDefaults;
    /**
     * Frozen copy of the armour catalogue, returned by catalog() on every tab alike.
     */
    private final List<String> catalog;

    private final TabStrip tabs;
    /** Tabs: the cue kinds, then the factions' armour lists. */
    private int tab;

    public MiscEditorScreen(Map<WorldVehicleClasses.CueKind, List<String>> cues,
                            Map<WorldVehicleClasses.CueKind, List<String>> cueDefaults,
                            Map<TankSpawner.TankFaction, List<String>> armor,
                            Map<TankSpawner.TankFaction, List<String>> armorDefaults,
                            List<String> armorCatalog) {
        super("gui.tacz_sewv.misc");
        // Working copies: edits (and pack applies, which work in place) stay here until Save.
        for (WorldVehicleClasses.CueKind k : CUES) this.cues.put(k, new ArrayList<>(cues.getOrDefault(k, List.of())));
        // A kind or faction missing from the incoming maps starts as an empty list, so rows()
        // never returns null.
        for (TankSpawner.TankFaction f : FACTIONS) this.armor.put(f, new ArrayList<>(armor.getOrDefault(f, List.of())));
        this.cueDefaults = cueDefaults;
        this.armorDefaults = armorDefaults;
        this.catalog = List.copyOf(armorCatalog);

        // The strip marks the clicked tab active before calling this; the old scroll and selection
        // are dropped and candidates rebuilt for the new list.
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
            // Faction tabs use the raw enum name as a literal label and all share one tooltip key.
            tabs.add(Component.m_237113_(f.name()), Component.m_237115_("gui.tacz_sewv.misc.armor.tip"));
        }
    }

    /** The list of the open tab. */
    @Override
    List<String> rows() {
        // Example: with three cue kinds, tab 2 is CUES[2] and tab 4 is FACTIONS[1].
        return tab < CUES.length ? cues.get(CUES[tab]) : armor.get(FACTIONS[tab - CUES.length]);
    }

    /** The registered vehicles. */
    @Override
    List<String> catalog() {
        return catalog;
    }

    private List<String> defaults() {
        List<String> d = tab < CUES.length ? cueDefaults.get(CUES[tab]) : armorDefaults.get(FACTIONS[tab - CUES.length]);
        // A null default becomes an empty list, so Reset on such a tab clears the sheet.
        return d == null ? List.of() : d;
    }

    @Override
    protected void m_7856_() {
        hoverTips.clear();
        panelW = GuiFit.panelW(PANEL_W_PREF, this.f_96543_);
        left = (this.f_96543_ - panelW) / 2;
        // Re-applies the remembered tab after a rebuild, so the strip's disabled button matches
        // tab.
        tabs.select(tab);
        int y = tabs.layout(this::m_142416_, left, 22, panelW);
        int buttonsY = layoutSheet(y, "gui.tacz_sewv.pool.filter");

        // The first action resets the open list in place with clear then addAll, so the map keeps
        // the same list object, then rewinds the table.
        buttonRow(buttonsY, () -> {
            rows().clear();
            rows().addAll(defaults());
            table.reset();
            refreshCandidates();
        }, this::save);
        refreshCandidates();
    }

    /** The pack's curated cues and armour. */
    @Override
    void applyPreset(PoolPresetApply.Mode mode, VehiclePackPresets.Pack pack) {
        // Acts on the whole cue and armour maps, not only the open tab, which is why every working
        // list must be mutable.
        MiscPresetApply.apply(mode, pack, cues, armor);
    }

    private void save() {
        // Sends every tab's list at once, untouched ones included.
        NetworkHandler.CHANNEL.sendToServer(new PacketUpdateVehicleClasses(cues, armor));
        m_7379_();
    }
}
