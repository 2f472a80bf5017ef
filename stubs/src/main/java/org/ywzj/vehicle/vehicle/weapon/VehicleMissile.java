// Stand-in for the ywzj vehicle mod's VehicleMissile (not served by any registry).
package org.ywzj.vehicle.vehicle.weapon;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.ywzj.vehicle.custom.weapon.data.VehicleMissileWeaponData;
import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;
import org.ywzj.vehicle.vehicle.part.WeaponUnit;

/** A missile; a homing one flies to the station's locked entity when it is alive and in range. */
public class VehicleMissile extends AbstractVehicleWeapon<VehicleMissileWeaponData> {
    public VehicleMissile(WeaponUnit unit, VehicleMissileWeaponData data) {
        super(unit, data);
    }

    @Override
    protected Vec3 impact(Level level, AbstractVehicle hull, @Nullable Entity shooter, Vec3 from, Vec3 to) {
        Entity locked = weaponUnit.getRootParentWeaponUnit().getLockedEntity();
        if (data.getGuidance() == VehicleMissileWeaponData.Guidance.HOMING && locked != null && locked.m_6084_()
                && locked.m_9236_() == level && locked.m_20238_(from) <= RANGE * RANGE) {
            locked.m_6469_(damageSource(level, hull, shooter), data.getDamage());
            return locked.m_20191_().m_82399_();
        }
        return super.impact(level, hull, shooter, from, to);
    }
}
