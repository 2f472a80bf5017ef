package com.ralreza.tacz_sewv.client.editor;

import com.ralreza.tacz_sewv.client.gui.MiscEditorScreen;
import com.ralreza.tacz_sewv.invasion.MiscEditorAccess;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WorldVehicleClasses;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Opens the client-side Misc Cues / Advanced Armor editor carrying the current tables; see {@link #openScreen}.
 */
public final class MiscEditorClient {

  /**
   * Static entry point only; never instantiated.
   */
  private MiscEditorClient() {}

  /**
   * Opens the Misc Cues / Advanced Armor editor with the given current and default tables.
   */
  public static void openScreen(
      Map<WorldVehicleClasses.CueKind, List<String>> cues,
      Map<WorldVehicleClasses.CueKind, List<String>> cueDefaults,
      Map<TankSpawner.TankFaction, List<String>> armor,
      Map<TankSpawner.TankFaction, List<String>> armorDefaults) {
    // The armor catalog is read fresh on each open, while the four tables go to the screen as
    // passed, with no null check here.
    Minecraft.m_91087_()
        .m_91152_(
            new MiscEditorScreen(
                cues, cueDefaults, armor, armorDefaults, MiscEditorAccess.armorCatalog()));
  }
}
