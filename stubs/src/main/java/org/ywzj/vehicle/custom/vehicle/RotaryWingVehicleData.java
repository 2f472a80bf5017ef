// Stand-in for the ywzj vehicle mod's RotaryWingVehicleData (not served by any registry).
package org.ywzj.vehicle.custom.vehicle;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.ywzj.vehicle.entity.vehicle.RotaryWingVehicle;

/** A helicopter (or rotor drone) model. */
public class RotaryWingVehicleData extends BaseVehicleData<RotaryWingVehicle> {
    public RotaryWingVehicleData(ResourceLocation id, String name, float maxHealth, float energyCapacity,
            float width, float height, float length, float maxSpeed, float turnRate) {
        super(id, name, maxHealth, energyCapacity, width, height, length, maxSpeed, turnRate);
    }

    @Override
    protected RotaryWingVehicle create(EntityType<RotaryWingVehicle> type, Level level) {
        return new RotaryWingVehicle(type, level);
    }
}
