package com.ralreza.tacz_sewv.compat;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-vehicle NPC overrides, kept in the hull's persistent data so a map maker can set them on any
 * vehicle, whichever mod it comes from: {@value #NO_NPC_RIDERS} keeps NPCs out of it, and
 * {@value #NPC_SPEED_SCALE} scales its speed while an NPC drives. Hulls without them are untouched.
 */
public final class NpcVehicleOverrides {

  public static final String NO_NPC_RIDERS = "tacz_sewv_no_npc_riders";
  public static final String NPC_SPEED_SCALE = "tacz_sewv_npc_speed_scale";

  private NpcVehicleOverrides() {}

  public static boolean refusesNpcRiders(VehicleEntity vehicle) {
    return vehicle.getPersistentData().m_128471_(NO_NPC_RIDERS);
  }

  /** NPC drive speed factor; 1 when unset. */
  public static float speedScale(VehicleEntity vehicle) {
    CompoundTag data = vehicle.getPersistentData();
    return data.m_128441_(NPC_SPEED_SCALE) ? data.m_128457_(NPC_SPEED_SCALE) : 1f;
  }
}
