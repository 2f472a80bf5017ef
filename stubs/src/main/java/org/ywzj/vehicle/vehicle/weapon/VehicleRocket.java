// Stand-in for the ywzj vehicle mod's VehicleRocket (not served by any registry).
package org.ywzj.vehicle.vehicle.weapon;

import org.ywzj.vehicle.custom.weapon.data.VehicleWeaponData;
import org.ywzj.vehicle.vehicle.part.WeaponUnit;

/** A rocket pod: unguided explosive rounds. */
public class VehicleRocket extends AbstractVehicleWeapon<VehicleWeaponData> {
    public VehicleRocket(WeaponUnit unit, VehicleWeaponData data) {
        super(unit, data);
    }
}
