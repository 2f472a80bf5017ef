/*
 * Runs an action on a player while First Aid's entity-data wrapper is flagged as being revived,
 * reaching the wrapper's toggleBeingRevived method by reflection. The method is looked up once and
 * cached in a volatile field. Any failure while looking it up or calling it sets broken, after
 * which the flag is never set again and actions simply run.
 */
package com.ralreza.tacz_sewv.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

public final class FirstAidCompat {

  public static final String MODID = "firstaid";
  private static final Logger LOGGER = LogUtils.getLogger();

  private static final String WRAPPER_CLASS =
      "ichttt.mods.firstaid.common.SynchedEntityDataWrapper";

  private static volatile Method toggleBeingRevived;
  private static volatile boolean broken;

  private FirstAidCompat() {}

  public static boolean isLoaded() {
    return ModList.get().isLoaded(MODID);
  }

  // Runs the action with First Aid's "being revived" flag set, so its entity data wrapper
  // lets the health writes through untouched.
  public static void withHealthWritesIgnored(Player player, Runnable action) {
    // toggled is false when the mod is absent, the data is not the wrapper, or reflection failed;
    // the action then runs without the flag.
    boolean toggled = isLoaded() && setBeingRevived(player, true);
    try {
      action.run();
    } finally {
      // Clears only a flag this call set, inside finally so an exception from the action still
      // resets it.
      if (toggled) {
        setBeingRevived(player, false);
      }
    }
  }

  private static boolean setBeingRevived(Player player, boolean status) {
    if (broken) {
      return false;
    }
    SynchedEntityData data = player.m_20088_();
    // Matched by class name, so the wrapper class never has to be loadable here.
    if (!WRAPPER_CLASS.equals(data.getClass().getName())) {
      return false;
    }
    try {
      Method m = toggleBeingRevived;
      if (m == null) {
        // Cached from the first wrapper instance seen and reused for every later player.
        m = data.getClass().getMethod("toggleBeingRevived", boolean.class);
        toggleBeingRevived = m;
      }
      m.invoke(data, status);
      return true;
    } catch (Throwable t) {
      broken = true;
      LOGGER.warn("First Aid revive compat disabled, wrapper API changed", t);
      return false;
    }
  }
}
