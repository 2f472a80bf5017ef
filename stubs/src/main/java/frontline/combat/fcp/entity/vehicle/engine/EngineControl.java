// Stand-in for the Frontline Combat Pack mod's EngineControl (not served by any registry).
package frontline.combat.fcp.entity.vehicle.engine;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

/**
 * The pack's engine start sequence: a vehicle's engine must be started (taking
 * {@link #START_TICKS}) before its driver's inputs move it.
 */
public final class EngineControl {
    public static final byte OFF = 0;
    public static final byte STARTING = 1;
    public static final byte RUNNING = 2;
    public static final int START_TICKS = 60;

    private EngineControl() {}

    /** Does the start sequence govern this vehicle? */
    public static boolean appliesTo(VehicleEntity vehicle) {
        return vehicle instanceof EngineControlled;
    }

    /** Inputs are ignored until the engine runs. */
    public static boolean blocksInput(VehicleEntity vehicle) {
        return vehicle instanceof EngineControlled c && c.fcp$getEngineState() != RUNNING;
    }

    /** Begins (or keeps) the start sequence of a stopped engine. */
    public static void holdStart(VehicleEntity vehicle) {
        if (!(vehicle instanceof EngineControlled c) || vehicle.isWreck()) return;
        if (c.fcp$getEngineState() == OFF) {
            c.fcp$setEngineState(STARTING);
            c.fcp$setStartTicks(START_TICKS);
        }
    }

    /** One tick of the sequence: a starting engine runs once its start ticks are spent. */
    public static void tick(VehicleEntity vehicle) {
        if (!(vehicle instanceof EngineControlled c)) return;
        if (vehicle.isWreck()) {
            c.fcp$setEngineState(OFF);
        } else if (c.fcp$getEngineState() == STARTING) {
            int left = c.fcp$getStartTicks() - 1;
            c.fcp$setStartTicks(left);
            if (left <= 0) c.fcp$setEngineState(RUNNING);
        }
    }
}
