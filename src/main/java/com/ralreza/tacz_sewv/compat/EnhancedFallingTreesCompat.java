package com.ralreza.tacz_sewv.compat;

import net.minecraftforge.fml.ModList;

/** Enhanced Falling Trees ({@code efallingtrees}) support: whether tree felling can be used. */
public final class EnhancedFallingTreesCompat {

  public static final String MODID = "efallingtrees";

  private EnhancedFallingTreesCompat() {}

  /** The mod is loaded. */
  public static boolean present() {
    return ModList.get().isLoaded(MODID);
  }

  /** The mod is loaded, so hulls can fell trees through it. */
  public static boolean available() {
    return present();
  }
}
