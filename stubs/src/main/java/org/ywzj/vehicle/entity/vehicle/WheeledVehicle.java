// Stand-in for the ywzj vehicle mod's WheeledVehicle (not served by any registry).
package org.ywzj.vehicle.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A wheeled hull: steers only while rolling. */
public class WheeledVehicle extends AbstractVehicle {
    public WheeledVehicle(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void drive() {
        groundDrive(false, false);
    }
}
