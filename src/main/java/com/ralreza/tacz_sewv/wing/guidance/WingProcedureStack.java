package com.ralreza.tacz_sewv.wing.guidance;

import com.ralreza.tacz_sewv.heli.guidance.ModeSelector;
import com.ralreza.tacz_sewv.wing.physics.WingAirframe;
import com.ralreza.tacz_sewv.wing.physics.WingState;

/**
 * Procedure execution with the stack contract: different wish + (higher class | complete |
 * not sticky) → switch; same wish → refresh the class; otherwise stay.
 *
 * <p>A procedure that cannot begin is never installed: an orbit is installed in its place.
 */
public final class WingProcedureStack {

    /** Situations older than this many seconds are stale. */
    public static final double STALE_SECONDS = 1.0;

    private final WingAirframe af;
    private final double g;
    private WingProcedure active;
    /**
     * Class before the first install. The first request installs regardless of class.
     */
    private ModeSelector.Precedence activeClass = ModeSelector.Precedence.FREENAV;
    /** Tick when the active procedure began; {@link #complete} is ignored for that whole tick. */
    private long beganTick = Long.MIN_VALUE;

    /** Time when the active procedure began. */
    private double beganAt = Double.NaN;

    public WingProcedureStack(WingAirframe af, double g) {
        this.af = af;
        this.g = g;
    }

    public WingProcedureId activeId() {
        return active == null ? null : active.id();
    }

    public WingProcedure active() {
        return active;
    }

    public ModeSelector.Precedence activeClass() {
        return activeClass;
    }

    /** Time the active procedure began; NaN before any install. */
    public double beganAt() {
        return beganAt;
    }

    /** One selection step; {@code choice.precedence()} is the class of the wish. */
    public void request(WingModeSelector.Choice choice, WingState s, WingSituation sit, double t, long tick) {
        if (active == null) {
            install(resolve(choice.id(), s, sit), choice.precedence(), s, sit, t, tick);
            return;
        }
        // Completion is evaluated before the switch test and is always false on the install tick.
        boolean done = complete(s, sit, t, tick);
        boolean sticky = active.sticky();
        boolean differs = choice.id() != active.id();
        // Relies on Precedence ordinals rising with strength. A different wish that is blocked
        // changes nothing, not even the class.
        if (differs && (choice.precedence().ordinal() > activeClass.ordinal() || done || !sticky)) {
            install(resolve(choice.id(), s, sit), choice.precedence(), s, sit, t, tick);
        } else if (!differs) {
            // Same procedure: keep flying it, only the class refreshes.
            activeClass = choice.precedence();
        }
    }

    /** Install a procedure directly at FREENAV class. */
    public void switchTo(WingProcedureId id, WingState s, WingSituation sit, double t, long tick) {
        // Bypasses precedence and stickiness, and re-begins even when the id is unchanged.
        install(resolve(id, s, sit), ModeSelector.Precedence.FREENAV, s, sit, t, tick);
    }

    /** Create the procedure, falling back to an orbit if it cannot begin. */
    private WingProcedure resolve(WingProcedureId id, WingState s, WingSituation sit) {
        WingProcedure p = WingProcedures.create(id, af, g);
        // The substituted orbit is not checked with canBegin. Its id differs from the wish, so the
        // same wish is retried on later requests.
        return p.canBegin(s, sit) ? p : WingProcedures.create(WingProcedureId.ORBIT, af, g);
    }

    private void install(WingProcedure next, ModeSelector.Precedence cls, WingState s, WingSituation sit, double t, long tick) {
        // begin runs before the swap, so if it throws, the previous procedure stays active.
        next.begin(s, sit, t);
        active = next;
        activeClass = cls;
        // The tick is stored so complete returns false until a later tick. The initial value is
        // Long.MIN_VALUE, so any real tick is later than it.
        beganTick = tick;
        beganAt = t;
    }

    /** The active procedure's reference for this tick. */
    public WingReference refAt(double t, WingState s, WingSituation sit) {
        // Requires an installed procedure, so call this only after the first request or switchTo.
        return active.refAt(t, s, sit);
    }

    /** Same-tick guard: a procedure cannot report completion on the tick it was installed. */
    public boolean complete(WingState s, WingSituation sit, double t, long tick) {
        return active != null && tick > beganTick && active.isComplete(s, sit, t);
    }

    /** True when there is no situation or it is older than {@link #STALE_SECONDS}. */
    public static boolean stale(WingSituation sit, double t) {
        // Both times must use the same clock. A situation exactly 1.0 s old is not stale.
        return sit == null || t - sit.time > STALE_SECONDS;
    }

    public boolean fireWindow(WingState s, WingSituation sit) {
        return active == null || active.fireWindow(s, sit);
    }

    public boolean gearDown() {
        return active != null && active.gearDown();
    }

    public double flap() {
        return active == null ? 0.0 : active.flap();
    }

    public double brake() {
        return active == null ? 0.0 : active.brake();
    }
}
