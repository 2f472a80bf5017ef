// Stand-in for the ywzj vehicle mod's FixedWingVehicleData (not served by any registry).
package org.ywzj.vehicle.custom.vehicle;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.ywzj.vehicle.entity.vehicle.FixedWingVehicle;

/** An aeroplane model. */
public class FixedWingVehicleData extends BaseVehicleData<FixedWingVehicle> {
    public FixedWingVehicleData(ResourceLocation id, String name, float maxHealth, float energyCapacity,
            float width, float height, float length, float maxSpeed, float turnRate) {
        super(id, name, maxHealth, energyCapacity, width, height, length, maxSpeed, turnRate);
    }

    @Override
    protected FixedWingVehicle create(EntityType<FixedWingVehicle> type, Level level) {
        return new FixedWingVehicle(type, level);
    }
}
