package com.ralreza.tacz_sewv.client.editor;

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
}
