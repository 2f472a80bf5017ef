/*
 * Reads SimpleEnemyMod's ladder fallback setting by reflection, returning the first Boolean held
 * by a ForgeConfigSpec value named ENABLE_LADDER_FALLBACK in the listed classes.
 */
package com.ralreza.tacz_sewv.compat;

import net.minecraftforge.common.ForgeConfigSpec;

public final class SemConfigProbe {

  private static final String[] TACTICAL_AI_CONFIG_CLASSES = {
    "net.nekoyuni.SimpleEnemyMod.config.common.TacticalAiConfig"
  };

  private SemConfigProbe() {}

  public static boolean ladderFallbackEnabled() {
    for (String className : TACTICAL_AI_CONFIG_CLASSES) {
      try {
        Object holder =
            Class.forName(className).getField("ENABLE_LADDER_FALLBACK").get(null);
        if (holder instanceof ForgeConfigSpec.ConfigValue<?> value
            && value.get() instanceof Boolean flag) {
          return flag;
        }
      } catch (Throwable ignored) {
      }
    }
    // Defaults to true when no class loads, the field is missing or throws, or its value is not a
    // Boolean.
    return true;
  }
}
