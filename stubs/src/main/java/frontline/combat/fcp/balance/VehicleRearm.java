// Stand-in for the Frontline Combat Pack mod's VehicleRearm (not served by any registry).
package frontline.combat.fcp.balance;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

/** Rearming: a vehicle's combat load is every weapon's magazine full. */
public final class VehicleRearm {
    private VehicleRearm() {}

    public static void fillCombatLoad(VehicleEntity vehicle) {
        for (int seat = 0; seat < vehicle.getMaxPassengers(); seat++) {
            for (int slot = 0; ; slot++) {
                GunData gun = vehicle.getGunData(seat, slot);
                if (gun == null) break;
                gun.ammo.set(gun.getDefault().magazine);
            }
        }
    }
}
