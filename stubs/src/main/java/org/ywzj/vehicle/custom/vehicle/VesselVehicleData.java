// Stand-in for the ywzj vehicle mod's VesselVehicleData (not served by any registry).
package org.ywzj.vehicle.custom.vehicle;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.ywzj.vehicle.entity.vehicle.VesselVehicle;

/** A boat model. */
public class VesselVehicleData extends BaseVehicleData<VesselVehicle> {
    public VesselVehicleData(ResourceLocation id, String name, float maxHealth, float energyCapacity,
            float width, float height, float length, float maxSpeed, float turnRate) {
        super(id, name, maxHealth, energyCapacity, width, height, length, maxSpeed, turnRate);
    }

    @Override
    protected VesselVehicle create(EntityType<VesselVehicle> type, Level level) {
        return new VesselVehicle(type, level);
    }
}
