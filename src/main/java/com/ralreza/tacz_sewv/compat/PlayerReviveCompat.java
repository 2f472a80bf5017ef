package com.ralreza.tacz_sewv.compat;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

/**
 * PlayerRevive ({@code playerrevive}) bridge: a downed player is one bleeding out there, and a
 * revive gets them up. With the mod absent no player is ever downed.
 */
public final class PlayerReviveCompat {

  public static final String MODID = "playerrevive";

  private static final String SERVER = "team.creative.playerrevive.server.PlayerReviveServer";

  private static final SoftApi API = new SoftApi("PlayerRevive");

  private PlayerReviveCompat() {}

  public static boolean isDowned(Player player) {
    return ModList.get().isLoaded(MODID)
        && Boolean.TRUE.equals(API.callStatic(SERVER, "isBleeding", player));
  }

  /** Gets a downed player back up; does nothing for a player who is not downed. The revive's
   * health writes pass First Aid's wrapper untouched. */
  public static void revive(Player player) {
    if (isDowned(player)) {
      FirstAidCompat.withHealthWritesIgnored(player, () -> API.callStatic(SERVER, "revive", player));
    }
  }
}
