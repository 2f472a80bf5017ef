package com.ralreza.tacz_sewv.client.editor;

import com.ralreza.tacz_sewv.client.gui.PoolEditorScreen;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Opens the client-side vehicle pool editor carrying the world's pools; see {@link #openScreen}.
 */
public final class PoolEditorClient {

  /**
   * Static entry point only; never instantiated.
   */
  private PoolEditorClient() {}

  /**
   * Opens the pool editor with the world's pools and the built-in pools its Reset restores.
   */
  public static void openScreen(
      Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools,
      Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> defaults) {
    Minecraft.m_91087_().m_91152_(new PoolEditorScreen(pools, defaults));
  }
}
