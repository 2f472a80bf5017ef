// Stand-in for the SBW mod's Type63Entity (not served by any registry).
package com.atsuishio.superbwarfare.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A towed multiple rocket launcher. */
public class Type63Entity extends VehicleEntity {

    public Type63Entity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
