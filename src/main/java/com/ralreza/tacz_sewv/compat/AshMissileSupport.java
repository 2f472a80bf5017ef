package com.ralreza.tacz_sewv.compat;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Drives the missile-pod hull of the Ash vehicles pack ({@code ashvehicle}, an SBW add-on) for AI
 * crews: the pod is toggled up, swings to upright over some ticks, and launches ballistic missiles
 * at a point. With the pack absent no hull is a pod, so no unit engages.
 */
public final class AshMissileSupport {

  public static final String MODID = "ashvehicle";

  // Matched by class name, so nothing of the pack is needed to compile.
  private static final String POD_CLASS = "Aru.Aru.ashvehicle.entity.vehicle.SapsanEntity";

  /** Pod angle (degrees, 90 = upright) from which a launch is allowed. */
  private static final float RAISED_DEG = 85.0F;

  private static final SoftApi API = new SoftApi("Ash vehicles missile pod");

  private AshMissileSupport() {}

  /** The unit rides a missile pod and has something to shoot at. */
  public static boolean shouldEngage(AbstractUnit unit) {
    return unit.m_20202_() instanceof VehicleEntity hull && isPod(hull) && aimpoint(unit) != null;
  }

  /** Where to send missiles: the unit's live target's position; null without one. */
  @Nullable
  public static Vec3 aimpoint(AbstractUnit unit) {
    LivingEntity target = unit.m_5448_();
    return target != null && target.m_6084_() ? target.m_20182_() : null;
  }

  /** Releases the drive inputs and stops sliding, keeping any fall. */
  public static void stopMovement(VehicleEntity hull) {
    hull.setForwardInputDown(false);
    hull.setBackInputDown(false);
    hull.setLeftInputDown(false);
    hull.setRightInputDown(false);
    hull.m_20334_(0.0, hull.m_20184_().f_82480_, 0.0);
  }

  public static boolean isPodToggled(VehicleEntity hull) {
    return isPod(hull) && API.isTrue(hull, "getPodToggled");
  }

  /** Starts raising the pod. */
  public static void arm(VehicleEntity hull) {
    if (isPod(hull)) {
      API.run(hull, "setPodToggled", true);
    }
  }

  /** Starts lowering the pod. */
  public static void disarm(VehicleEntity hull) {
    if (isPod(hull)) {
      API.run(hull, "setPodToggled", false);
    }
  }

  public static boolean isPodRaised(VehicleEntity hull) {
    return isPodToggled(hull)
        && API.call(hull, "getPodRot") instanceof Float rot && rot >= RAISED_DEG;
  }

  /** Launches one missile at {@code aim}; false when the pod is not up or the launch failed. */
  public static boolean fire(VehicleEntity hull, Vec3 aim) {
    if (!isPodRaised(hull)) {
      return false;
    }
    // The pod takes the launching player; an AI-crewed pod has none.
    Player player = hull.m_146895_() instanceof Player p ? p : null;
    return API.run(hull, "shootMissileTo", player, aim);
  }

  private static boolean isPod(VehicleEntity hull) {
    return ModList.get().isLoaded(MODID) && POD_CLASS.equals(hull.getClass().getName());
  }
}
