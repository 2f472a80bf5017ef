// Stand-in for the ywzj vehicle mod's VehicleAerialBomb (not served by any registry).
package org.ywzj.vehicle.vehicle.weapon;

import org.ywzj.vehicle.custom.weapon.data.VehicleWeaponData;
import org.ywzj.vehicle.vehicle.part.WeaponUnit;

/** A free-fall bomb. */
public class VehicleAerialBomb extends AbstractVehicleWeapon<VehicleWeaponData> {
    public VehicleAerialBomb(WeaponUnit unit, VehicleWeaponData data) {
        super(unit, data);
    }
}
