// Stand-in for the Frontline Combat Pack mod's EngineControlled (not served by any registry).
package frontline.combat.fcp.entity.vehicle.engine;

/** A vehicle whose engine goes through the pack's start sequence: 0 off, 1 starting, 2 running. */
public interface EngineControlled {
    byte fcp$getEngineState();

    void fcp$setEngineState(byte state);

    /** Ticks left of the current start sequence. */
    int fcp$getStartTicks();

    void fcp$setStartTicks(int ticks);
}
