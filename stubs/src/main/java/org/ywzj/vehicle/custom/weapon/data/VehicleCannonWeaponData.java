// Stand-in for the ywzj vehicle mod's VehicleCannonWeaponData (not served by any registry).
package org.ywzj.vehicle.custom.weapon.data;

import org.ywzj.vehicle.vehicle.part.WeaponUnit;
import org.ywzj.vehicle.vehicle.weapon.AbstractVehicleWeapon;
import org.ywzj.vehicle.vehicle.weapon.VehicleCannon;

/** A gun or cannon; artillery pieces fire indirectly. */
public class VehicleCannonWeaponData extends VehicleWeaponData {
    private final boolean artillery;

    public VehicleCannonWeaponData(boolean artillery) {
        super(null);
        this.artillery = artillery;
    }

    public boolean isArtillery() { return artillery; }

    @Override
    public AbstractVehicleWeapon<?> createWeapon(WeaponUnit unit) {
        return new VehicleCannon(unit, this);
    }
}
