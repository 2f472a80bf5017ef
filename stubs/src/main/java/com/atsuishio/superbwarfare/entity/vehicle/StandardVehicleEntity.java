// Stand-in for the SBW mod's ordinary vehicles (not served by any registry).
package com.atsuishio.superbwarfare.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A vehicle that is all its data says: tanks, cars, boats, helicopters, planes. */
public class StandardVehicleEntity extends VehicleEntity {

    public StandardVehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
