// Stand-in for the ywzj vehicle mod's VehicleCannon (not served by any registry).
package org.ywzj.vehicle.vehicle.weapon;

import org.ywzj.vehicle.custom.weapon.data.VehicleCannonWeaponData;
import org.ywzj.vehicle.vehicle.part.WeaponUnit;

/** A gun or cannon firing straight rounds. */
public class VehicleCannon extends AbstractVehicleWeapon<VehicleCannonWeaponData> {
    public VehicleCannon(WeaponUnit unit, VehicleCannonWeaponData data) {
        super(unit, data);
    }
}
