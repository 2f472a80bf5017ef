package com.ralreza.tacz_sewv.client.editor;

import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.MiscPackPresets;
import com.ralreza.tacz_sewv.util.VehiclePackPresets;
import com.ralreza.tacz_sewv.util.WorldVehicleClasses;

import java.util.List;
import java.util.Map;

/**
 * Applies a {@link VehiclePackPresets.Pack}'s <b>Misc Cues</b> + <b>Advanced Armor</b> onto a command's working maps,
 * using that pack's tables from {@link com.ralreza.tacz_sewv.util.MiscPackPresets} — the Misc Cues / Advanced
 * Armor analogue of {@link PoolPresetApply}.
 */
public final class MiscPresetApply {

  /**
   * Static helper only; never instantiated.
   */
  private MiscPresetApply() {}

  /**
   * Adds the {@code pack}'s curated misc cues + armor into {@code cues}/{@code armor} per {@code mode}.
   * {@code NONE}, nulls, or a slot with no curated set are no-ops.
   */
  public static void apply(
      PoolPresetApply.Mode mode,
      VehiclePackPresets.Pack pack,
      Map<WorldVehicleClasses.CueKind, List<String>> cues,
      Map<TankSpawner.TankFaction, List<String>> armor) {
    // An early return here leaves both maps untouched.
    if (mode == PoolPresetApply.Mode.NONE || cues == null || armor == null) {
      return;
    }
    MiscPackPresets.Tables tbl = MiscPackPresets.tables(pack);
    for (WorldVehicleClasses.CueKind kind : WorldVehicleClasses.CueKind.values()) {
      List<String> curated = tbl.cues().get(kind);
      // An empty curated slot is skipped even under REPLACE, so REPLACE clears only the slots the
      // pack actually curates.
      if (!curated.isEmpty()) {
        // Requires cues and armor to hold a mutable list for every enum constant, because the list
        // is edited in place.
        merge(mode, cues.get(kind), curated);
      }
    }
    for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
      List<String> curated = tbl.armor().get(f);
      if (!curated.isEmpty()) {
        merge(mode, armor.get(f), curated);
      }
    }
  }

  /**
   * REPLACE swaps {@code dest}'s contents for {@code curated}; otherwise the missing curated ids are appended.
   */
  static void merge(
      PoolPresetApply.Mode mode, List<String> dest, List<String> curated) {
    // Clearing before adding makes dest an exact copy of curated, in curated order.
    if (mode == PoolPresetApply.Mode.REPLACE) {
      dest.clear();
      dest.addAll(curated);
    } else {
      // Existing entries keep their order and curated extras go at the end. Since each added id is
      // then in dest, a repeat inside curated is added only once.
      for (String id : curated) {
        if (!dest.contains(id)) {
          dest.add(id);
        }
      }
    }
  }
}
