package com.ralreza.tacz_sewv.wing.control;

import com.ralreza.tacz_sewv.wing.avoid.TerrainGuard;
import com.ralreza.tacz_sewv.wing.guidance.WingModeSelector;
import com.ralreza.tacz_sewv.wing.guidance.WingProcedureStack;
import com.ralreza.tacz_sewv.wing.guidance.WingReference;
import com.ralreza.tacz_sewv.wing.guidance.WingSituation;
import com.ralreza.tacz_sewv.wing.physics.WingAirframe;
import com.ralreza.tacz_sewv.wing.physics.WingControl;
import com.ralreza.tacz_sewv.wing.physics.WingEnv;
import com.ralreza.tacz_sewv.wing.physics.WingPhysics;
import com.ralreza.tacz_sewv.wing.physics.WingState;

/**
 * The fixed-wing flight core: the airframe's dynamics
 * ({@link WingPhysics}) and its flight law ({@link WingController}),
 * wired with the procedure stack and the terrain guard.
 *
 * <p>{@link #fly} runs one tick: six 120 Hz steps of
 * reference → controller → physics.
 */
public final class WingCore {

    public final WingAirframe af;
    public final double g;
    public final WingPhysics physics;
    public final WingController ctl;
    /**
     * State and controls are mutated in place on every sub-step.
     */
    public final WingState s = new WingState();
    public final WingControl u = new WingControl();
    public final WingProcedureStack stack;
    public final TerrainGuard guard;
    /** Last reference flown. */
    public WingReference lastRef;

    public WingCore(WingAirframe af, double g, double rho, double energyCostRate) {
        this.af = af;
        this.g = g;
        this.physics = new WingPhysics(af, energyCostRate);
        this.ctl = new WingController(af, g, rho);
        this.stack = new WingProcedureStack(af, g);
        this.guard = new TerrainGuard(af, g, rho);
    }

    public void guide(WingModeSelector.Choice choice, WingSituation sit,
                      double t0, long tick) {
        // Only selects the procedure; nothing moves until fly.
        stack.request(choice, s, sit, t0, tick);
    }

    /**
     * Advance one tick: gear/flap/brake from the stack, then six
     * 120 Hz sub-steps flying the stack's reference filtered by the
     * {@link TerrainGuard}.
     */
    public void fly(WingEnv env, WingSituation sit, long tick) {
        // Gear, flap and brake are read once per tick and held for all six sub-steps.
        u.gearDown = stack.gearDown();
        u.flap = stack.flap();
        u.brakeCmd = stack.brake();
        // The guard sees each sub-step's own state, so its recovery latch can change mid-tick.
        integrate(env, (t, st) -> guard.apply(stack.refAt(t, st, sit), st, sit), tick);
    }

    @FunctionalInterface
    public interface ReferenceSource {
        WingReference at(double t, WingState s);
    }

    /**
     * Integration loop: six 120 Hz sub-steps of the given tick. Each
     * sub-step asks {@code source} for a reference, runs the controller
     * (or neutral controls and a controller reset when there is none),
     * then the physics. Records {@link #lastRef}.
     */
    public void integrate(WingEnv env, ReferenceSource source, long tick) {
        for (int k = 0; k < 6; k++) {
            // Example: tick 10, k 2 gives 62/120 ≈ 0.517 s.
            double t = (6.0 * tick + k) / 120.0;
            WingReference r = source.at(t, s);
            // Holds the last sub-step's reference, which may be null.
            lastRef = r;
            if (r != null) ctl.step(r, s, env, u);
            else { u.neutral(); ctl.reset(); }
            // Physics advances even with no reference.
            physics.step(s, u, env);
        }
    }
}
