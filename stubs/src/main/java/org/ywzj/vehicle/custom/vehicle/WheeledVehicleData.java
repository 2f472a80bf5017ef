// Stand-in for the ywzj vehicle mod's WheeledVehicleData (not served by any registry).
package org.ywzj.vehicle.custom.vehicle;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.ywzj.vehicle.entity.vehicle.WheeledVehicle;

/** A wheeled ground vehicle model. */
public class WheeledVehicleData extends BaseVehicleData<WheeledVehicle> {
    public WheeledVehicleData(ResourceLocation id, String name, float maxHealth, float energyCapacity,
            float width, float height, float length, float maxSpeed, float turnRate) {
        super(id, name, maxHealth, energyCapacity, width, height, length, maxSpeed, turnRate);
    }

    @Override
    protected WheeledVehicle create(EntityType<WheeledVehicle> type, Level level) {
        return new WheeledVehicle(type, level);
    }
}
