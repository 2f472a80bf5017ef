// Stand-in for the Frontline Combat Pack mod's VehicleInventory (not served by any registry).
package frontline.combat.fcp.entity.vehicle;

import net.minecraft.world.SimpleContainer;

/** A vehicle with a hold. */
public interface VehicleInventory {
    boolean hasVehicleInventory();

    SimpleContainer getVehicleInventory();
}
