// Stand-in for the ywzj vehicle mod's VesselVehicle (not served by any registry).
package org.ywzj.vehicle.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A boat: steers while moving, floats in water. */
public class VesselVehicle extends AbstractVehicle {
    public VesselVehicle(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void drive() {
        groundDrive(false, true);
    }
}
