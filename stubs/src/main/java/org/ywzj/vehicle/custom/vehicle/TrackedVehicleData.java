// Stand-in for the ywzj vehicle mod's TrackedVehicleData (not served by any registry).
package org.ywzj.vehicle.custom.vehicle;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.ywzj.vehicle.entity.vehicle.TrackedVehicle;

/** A tracked ground vehicle model. */
public class TrackedVehicleData extends BaseVehicleData<TrackedVehicle> {
    public TrackedVehicleData(ResourceLocation id, String name, float maxHealth, float energyCapacity,
            float width, float height, float length, float maxSpeed, float turnRate) {
        super(id, name, maxHealth, energyCapacity, width, height, length, maxSpeed, turnRate);
    }

    @Override
    protected TrackedVehicle create(EntityType<TrackedVehicle> type, Level level) {
        return new TrackedVehicle(type, level);
    }
}
