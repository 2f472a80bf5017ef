// Stand-in for the ywzj vehicle mod's VehicleDecoyFlare (not served by any registry).
package org.ywzj.vehicle.vehicle.weapon;

import org.ywzj.vehicle.custom.weapon.data.VehicleWeaponData;
import org.ywzj.vehicle.vehicle.part.WeaponUnit;

/** Decoy flares: draw homing missiles, hurt nothing. */
public class VehicleDecoyFlare extends AbstractVehicleWeapon<VehicleWeaponData> {
    public VehicleDecoyFlare(WeaponUnit unit, VehicleWeaponData data) {
        super(unit, data);
    }
}
