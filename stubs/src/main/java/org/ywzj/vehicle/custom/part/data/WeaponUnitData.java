// Stand-in for the ywzj vehicle mod's WeaponUnitData (not served by any registry).
package org.ywzj.vehicle.custom.part.data;

import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.ywzj.vehicle.custom.weapon.data.VehicleWeaponData;

/**
 * A weapon station: its pivot (offset from the hull origin, hull frame: x right, y up, z forward),
 * how many barrels fire per salvo, how fast it slews, and the weapons it carries.
 */
public class WeaponUnitData {

    /** How a station releases its barrels. */
    public enum FiringMode { RIPPLE, SALVO, FULL_SALVO }

    private final Vec3 pivot;
    private final int barrels;
    private final float slewDegPerTick;
    private final FiringMode firingMode;
    private final List<VehicleWeaponData> weapons;

    public WeaponUnitData(Vec3 pivot, int barrels, float slewDegPerTick, FiringMode firingMode, List<VehicleWeaponData> weapons) {
        this.pivot = pivot;
        this.barrels = barrels;
        this.slewDegPerTick = slewDegPerTick;
        this.firingMode = firingMode;
        this.weapons = List.copyOf(weapons);
    }

    public Vec3 getPivot() { return pivot; }
    public int getBarrels() { return barrels; }
    public float getSlewDegPerTick() { return slewDegPerTick; }
    public FiringMode getFiringMode() { return firingMode; }
    public List<VehicleWeaponData> getWeapons() { return weapons; }
}
