// Stand-in for the ywzj vehicle mod's VehicleMissileWeaponData (not served by any registry).
package org.ywzj.vehicle.custom.weapon.data;

import org.ywzj.vehicle.vehicle.part.WeaponUnit;
import org.ywzj.vehicle.vehicle.weapon.AbstractVehicleWeapon;
import org.ywzj.vehicle.vehicle.weapon.VehicleMissile;

/** A missile: unguided, or homing on the station's locked entity. */
public class VehicleMissileWeaponData extends VehicleWeaponData {

    public enum Guidance { NONE, HOMING }

    private final Guidance guidance;

    public VehicleMissileWeaponData(Guidance guidance) {
        super(null);
        this.guidance = guidance;
    }

    public Guidance getGuidance() { return guidance; }

    @Override
    public AbstractVehicleWeapon<?> createWeapon(WeaponUnit unit) {
        return new VehicleMissile(unit, this);
    }
}
