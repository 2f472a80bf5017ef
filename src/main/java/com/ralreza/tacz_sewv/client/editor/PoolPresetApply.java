package com.ralreza.tacz_sewv.client.editor;

import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.VehiclePackPresets;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.List;
import java.util.Map;

/**
 * Applying a vehicle pack's curated pools in the editors; {@link MiscPresetApply} applies the
 * pack's Misc Cues / Advanced Armor tables with the same {@link Mode}.
 */
public final class PoolPresetApply {

  /** How a pack's curated ids meet the working lists. */
  public enum Mode {
    /** Leave the lists as they are. */
    NONE,
    /** Swap each curated list's contents for the pack's. */
    REPLACE,
    /** Keep the lists and add the pack's missing ids at the end. */
    APPEND
  }

  private PoolPresetApply() {}

  /**
   * Adds the {@code pack}'s curated pools into {@code pools} (faction → category → ids) per
   * {@code mode}. {@code NONE}, a null map, or a pool with no curated ids are no-ops.
   */
  public static void apply(
      Mode mode,
      VehiclePackPresets.Pack pack,
      Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools) {
    if (mode == Mode.NONE || pools == null) {
      return;
    }
    for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
      for (WorldVehiclePools.Category c : WorldVehiclePools.Category.values()) {
        List<String> curated = VehiclePackPresets.pool(pack, f, c);
        if (!curated.isEmpty()) {
          MiscPresetApply.merge(mode, pools.get(f).get(c), curated);
        }
      }
    }
  }
}
