// Stand-in for the ywzj vehicle mod's public API entry point (not served by any registry).
package org.ywzj.vehicle.api;

import org.ywzj.vehicle.custom.VehicleDataManager;

/** Entry point other mods use to read the vehicle catalogue. */
public final class YwzjVehicleAPI {
    private YwzjVehicleAPI() {}

    public static VehicleDataManager getVehicleDataManager() {
        return VehicleDataManager.INSTANCE;
    }
}
