// Stand-in for the ywzj vehicle mod's VehicleGrenade (not served by any registry).
package org.ywzj.vehicle.vehicle.weapon;

import org.ywzj.vehicle.custom.weapon.data.VehicleWeaponData;
import org.ywzj.vehicle.vehicle.part.WeaponUnit;

/** An automatic grenade launcher. */
public class VehicleGrenade extends AbstractVehicleWeapon<VehicleWeaponData> {
    public VehicleGrenade(WeaponUnit unit, VehicleWeaponData data) {
        super(unit, data);
    }
}
