package com.ralreza.tacz_sewv.wing;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.ralreza.tacz_sewv.debug.SewvDiag;
import com.ralreza.tacz_sewv.flight.HullStateBridge;
import com.ralreza.tacz_sewv.heli.WorldObstacleField;
import com.ralreza.tacz_sewv.wing.control.WingController;
import com.ralreza.tacz_sewv.wing.control.WingCore;
import com.ralreza.tacz_sewv.wing.data.WingAirframes;
import com.ralreza.tacz_sewv.wing.guidance.WingModeSelector;
import com.ralreza.tacz_sewv.wing.guidance.WingProcedureId;
import com.ralreza.tacz_sewv.wing.guidance.WingProcedureStack;
import com.ralreza.tacz_sewv.wing.guidance.WingProcedures;
import com.ralreza.tacz_sewv.wing.guidance.WingSituation;
import com.ralreza.tacz_sewv.wing.physics.WingAirframe;
import com.ralreza.tacz_sewv.wing.physics.WingEnv;
import com.ralreza.tacz_sewv.wing.physics.WingPhysics;
import com.ralreza.tacz_sewv.wing.physics.WingState;

import java.util.Locale;

import org.joml.Vector3d;
import org.slf4j.Logger;

/** One mounted fixed-wing flight session. Owns the state (WingState),
 *  drives it each tick and publishes the result to the SBW hull. */
public final class WingRuntime {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int HEARTBEAT_TICKS = 20;

    /** Plane-break value published at full brake. */
    private static final float SBW_PLANE_BREAK_MAX = 60.0f;

    final WingAirframe af;
    final int pilotId;
    /**
     * This is captured at construction; attach compares it with the current generation to decide
     * on reuse.
     */
    final int generation = WingAirframes.generation();
    final double g;
    final WingCore core;
    final WingState s;
    private final HullStateBridge bridge = new HullStateBridge();
    private final double orbitRadius;

    private WingSituation sit;
    private WingModeSelector.Choice requested;

    private boolean seated;
    private boolean warnedNaN;
    private double energyDebt;

    WingRuntime(WingAirframe af, int pilotId, VehicleEntity hull) {
        this.af = af;
        this.pilotId = pilotId;
        // Scales the hull's gravity by 400; a gravity of 0.08 gives g = 32.0.
        this.g = 400.0 * hull.computed().getGravity();
        // RHO0 is the air density. tick passes the same value to WingEnv, so keep the two equal.
        this.core = new WingCore(af, g, WingAirframe.RHO0, energyCostRate(hull));
        // This aliases the controller core's state; it is not a copy.
        this.s = core.s;
        this.orbitRadius = WingProcedures.orbitRadius(af, g);
    }

    boolean ownedBy(VehicleEntity hull) {
        return !hull.isWreck() && hull.m_146895_() != null
                && hull.m_146895_().m_19879_() == pilotId;
    }

    public WingAirframe airframe() { return af; }

    public WingState state() { return s; }

    public WingProcedureId activeId() { return core.stack.activeId(); }

    /** Orbit radius for this airframe. */
    public double orbitRadius() { return orbitRadius; }

    public boolean recovering() { return core.guard.recovering(); }

    public boolean fireWindow() {
        // With no situation received yet, firing is always allowed.
        return sit == null || core.stack.fireWindow(s, sit);
    }

    /** The controls model's hook: the situation of the current tick and its
     *  control decision. */
    public void setGuidance(WingSituation situation, WingModeSelector.Choice choice) {
        this.sit = situation;
        this.requested = choice;
    }

    /** One server tick. Returns the redirector outcome: 0 while on the
     *  ground, 2 once the wing model has flown the tick. */
    int tick(VehicleEntity hull) {
        long gameTick = hull.m_9236_().m_46467_();
        // Converts ticks to seconds at 20 ticks per second; tick 100 gives t = 5.0.
        double t = gameTick / 20.0;

        // The first tick takes the full state from the hull. After that the hull is re-seated only
        // when the bridge reports the hull has diverged from the model.
        if (!seated) {
            seatFull(hull);
        } else if (bridge.reconcile(hull, s.p, s.v)) {
            reseat(hull);
        }

        // On the ground the hull is left parked.
        if (hull.m_20096_()) {
            bridge.parked(hull);
            return 0;
        }

        // Fuel taken from SBW's energy; the amount burned is consumed in publish.
        double fuelBefore = hull.getEnergy();
        s.fuel = fuelBefore;

        // Below 10% health the airframe is flagged as degraded.
        float max = hull.getMaxHealth();
        // Only set here, never cleared here. With max health 20, any health below 2.0 marks the
        // airframe degraded.
        if (max > 0f && hull.getHealth() < 0.1f * max) s.degraded = true;

        // Fresh guidance drives the model; stale or absent guidance switches
        // to the safety hold.
        WingSituation guidance = sit != null ? sit : new WingSituation();
        guidance.orbitRadius = orbitRadius;
        if (!WingProcedureStack.stale(sit, t) && requested != null) {
            core.guide(requested, guidance, t, gameTick);
        } else {
            // The switch happens once, not every tick. The warning is skipped when no procedure
            // was active yet.
            if (core.stack.activeId() != WingProcedureId.SAFETY_HOLD) {
                if (core.stack.activeId() != null) {
                    LOGGER.warn("[sewv wing] #{} guidance went stale; holding", hull.m_19879_());
                }
                core.stack.switchTo(WingProcedureId.SAFETY_HOLD, s, guidance, t, gameTick);
            }
        }

        WingEnv env = new WingEnv(g, WingAirframe.RHO0, new Vector3d(),
                WorldObstacleField.groundUnder(hull), false);
        Vector3d prevPos = new Vector3d(s.p);
        core.fly(env, guidance, gameTick);
        // A non-finite state restores the previous position, re-seats from
        // the hull and switches to the safety hold.
        if (!finite()) {
            // Logged once per runtime; later non-finite ticks recover silently.
            if (!warnedNaN) {
                LOGGER.error("[sewv wing] #{} state went non-finite; re-seating and holding", hull.m_19879_());
            }
            warnedNaN = true;
            s.p.set(prevPos);
            reseat(hull);
            core.stack.switchTo(WingProcedureId.SAFETY_HOLD, s, guidance, t, gameTick);
        }

        publish(hull, fuelBefore, gameTick);

        // Telemetry shares the 20-tick heartbeat with the pose publish.
        if (gameTick % HEARTBEAT_TICKS == 0L && SewvDiag.planeVerbose()) {
            telemetry(hull);
        }
        return 2;
    }

    /** First seat: take the state from the hull, including engine, throttle
     *  and gear. */
    private void seatFull(VehicleEntity hull) {
        reseat(hull);
        // A zero-energy hull starts with the engine OFF.
        boolean fuelled = hull.getEnergy() > 0;
        s.engine = fuelled ? WingState.Engine.RUN : WingState.Engine.OFF;
        // Inverse of publish: power 0..3 maps to throttle 0..1, so power 1.5 gives 0.5.
        s.throttle = Math.max(0, Math.min(1, hull.getPower() / WingPhysics.SBW_FULL_POWER));
        // Synced gear rotation is stored inverted; publish writes 1 - gear back.
        s.gear = 1.0 - Math.max(0, Math.min(1, hull.getSynchedGearRot()));
        s.brake = 0;
        s.flap = 0;
        seated = true;
    }

    private void reseat(VehicleEntity hull) {
        bridge.reseat(hull, s.p, s.v, s.q, s.w);
        core.ctl.reset();
    }

    private void publish(VehicleEntity hull, double fuelBefore, long gameTick) {
        bridge.publishPose(hull, s.p, s.q, gameTick % HEARTBEAT_TICKS == 0L);

        // Synced data mirrors the model state: power holds the throttle,
        // plus engine, gear and brake.
        boolean running = s.engine == WingState.Engine.RUN;
        hull.setPower((float) (WingPhysics.SBW_FULL_POWER * s.throttle));
        hull.setEngineStart(running);
        hull.setEngineStartOver(running);
        hull.setGearUp(s.gear < 0.5);
        hull.setSynchedGearRot((float) (1.0 - s.gear));
        // A full brake of 1.0 publishes 60.
        hull.setPlaneBreak((float) (SBW_PLANE_BREAK_MAX * s.brake));
        // Fractional burn accumulates until a whole unit of energy can be consumed.
        double burned = fuelBefore - s.fuel;
        if (burned > 0 && Double.isFinite(burned)) {
            energyDebt += burned;
            // Clamped so a huge debt cannot overflow the int cast.
            int whole = (int) Math.min(Integer.MAX_VALUE, Math.floor(energyDebt));
            if (whole > 0) {
                hull.consumeEnergy(whole);
                energyDebt -= whole;
            }
        }
    }

    private static double energyCostRate(VehicleEntity hull) {
        JsonObject info = hull.computed().getEngineInfo();
        return info != null && info.has("EnergyCostRate")
                ? info.get("EnergyCostRate").getAsDouble() : 1.0;
    }

    private void telemetry(VehicleEntity hull) {
        WingController c = core.ctl;
        LOGGER.info(String.format(Locale.ROOT,
                "[sewv wing] #%d %s %s V=%.1f y=%.1f thr=%.2f alpha=%.1f beta=%.1f nz=%.2f | cmd V=%.1f phi=%.0f gamma=%.1f | lim alpha=%b n=%b slow=%b gcas=%b",
                hull.m_19879_(), af.name, core.stack.activeId(),
                s.airspeed, s.p.y, s.throttle,
                Math.toDegrees(s.alpha), Math.toDegrees(s.beta), s.nz,
                c.speedCmd, Math.toDegrees(c.phiCmd), Math.toDegrees(c.gammaCmd),
                c.alphaLimited, c.nLimited, c.underspeed, core.guard.recovering()));
    }

    private boolean finite() {
        // One NaN or infinite component makes the sum non-finite. Finite values large enough to
        // overflow the sum are also caught.
        return Double.isFinite(s.p.x + s.p.y + s.p.z + s.v.x + s.v.y + s.v.z
                + s.q.x + s.q.y + s.q.z + s.q.w + s.w.x + s.w.y + s.w.z);
    }

}
