// Stand-in for the SBW mod's DroneEntity (not served by any registry).
package com.atsuishio.superbwarfare.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A small remote-controlled drone; it hovers where it is left. */
public class DroneEntity extends VehicleEntity {

    public DroneEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }
}
