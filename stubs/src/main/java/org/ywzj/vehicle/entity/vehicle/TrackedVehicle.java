// Stand-in for the ywzj vehicle mod's TrackedVehicle (not served by any registry).
package org.ywzj.vehicle.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A tracked hull: turns on the spot. */
public class TrackedVehicle extends AbstractVehicle {
    public TrackedVehicle(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void drive() {
        groundDrive(true, false);
    }
}
