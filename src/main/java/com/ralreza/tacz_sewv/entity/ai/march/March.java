package com.ralreza.tacz_sewv.entity.ai.march;

/**
 * One declared group movement: a {@link MarchRoute} plus group geometry bound to the hull and
 * infantry ids it recruited.
 *
 * <p>The anchor is analytic: it advances by {@code pace} blocks per tick, clamps at the route's
 * length and stands still while paused.
 */
public final class March {

    /** Which geometry the march gives its members. */
    public enum Kind {
        /** Vehicle column with foot squads trailing behind it. */
        IDLE_TRAVEL,
        /** Dismounted "form up and advance": hulls abreast with infantry in files. */
        COHESIVE_LINE
    }

    final int id;
    final Kind kind;
    /** Driver ids by slot. */
    int[] hulls;
    int[] infantry;
    final MarchRoute route;
    /** Radians, 0 = +Z (Minecraft yaw convention); columns orient along this bearing. */
    final double bearing;
    /** The longest the route may ever grow. */
    final double maxLength;
    /** Distance between slots, in blocks. */
    final double spacing;
    /** Anchor speed, blocks/tick. */
    final double pace;
    /** Tick the march was formed. */
    final long started;

    /**
     * progress and lastAdvance hold the anchor as of the last fold; anchorAt extrapolates from
     * them.
     */
    private double progress;
    private long lastAdvance;
    private boolean paused;

    /** Set once the route can grow no further; arrival requires it. */
    boolean routeClosed;

    /** Set the first time a pause clears: this group actually set out. Only such a march can be lost. */
    boolean formedUp;

    /** Behind fraction past which a formed-up march counts as lost. */
    static final double LOST_LIMITS = 3.0;

    /** Tick the current pause began. */
    private long pausedSince = Long.MIN_VALUE;

    /** Best worst lag seen while paused, and the tick it last improved. */
    private double bestWorst = Double.POSITIVE_INFINITY;
    private long improvedAt = Long.MIN_VALUE;

    /** Distance between successive foot squads trailing the column. */
    static final double SQUAD_GAP = 10.0;
    /** Lateral offset of the trailing foot squads. */
    static final double SQUAD_LATERAL = 4.0;

    March(int id, Kind kind, int[] hulls, int[] infantry, MarchRoute route,
          double bearing, double maxLength, double spacing, double pace, double startProgress, long now) {
        this.id = id;
        this.kind = kind;
        this.hulls = hulls;
        this.infantry = infantry;
        this.route = route;
        this.bearing = bearing;
        this.maxLength = maxLength;
        this.spacing = spacing;
        this.pace = pace;
        this.progress = startProgress;
        this.lastAdvance = now;
        this.started = now;
    }

    /** Blocks of progress along the route at {@code now} — never past the terminus. */
    public double anchorAt(long now) {
        if (paused) return progress;
        // Example: pace 0.2, progress 10 and 50 ticks since lastAdvance give 20, then capped at
        // the route length. Math.max keeps a now earlier than lastAdvance from moving the anchor
        // back.
        double s = progress + pace * Math.max(0, now - lastAdvance);
        return Math.min(s, route.length());
    }

    /** Pause/resume bookkeeping: folds paused time out of the clock so the anchor does not jump
     *  on resume. */
    void setPaused(boolean paused, long now) {
        // The fold must run before paused changes, because anchorAt reads the old state. Folding
        // while paused leaves progress unchanged.
        this.progress = anchorAt(now);
        this.lastAdvance = now;
        // pausedSince is set only on entering a pause, so repeated pause calls keep the original
        // start.
        if (paused && !this.paused) this.pausedSince = now;
        // Any resume call sets formedUp, even on a march that was not paused.
        if (!paused) {
            this.pausedSince = Long.MIN_VALUE;
            this.formedUp = true; // the column stepped off at least once
        }
        this.paused = paused;
    }

    public boolean paused() {
        return paused;
    }

    /**
     * Pause once the worst lag exceeds one slot; once paused, stay paused until it drops to
     * {@code resume} or below.
     */
    static boolean shouldPause(boolean paused, double worst, double resume) {
        // This is hysteresis with lag measured in slots. With resume 0.5, a lag of 1.2 pauses, 0.8
        // keeps an existing pause but starts none, and 0.4 resumes.
        if (worst > 1.0) return true;
        return paused && worst > resume;
    }

    /** A formed-up march whose members fall more than {@link #LOST_LIMITS} behind is lost. */
    boolean lost(double behindFraction) {
        return formedUp && behindFraction > LOST_LIMITS;
    }

    /** How long this group has been paused (0 = not paused). */
    long pausedFor(long now) {
        return paused ? now - pausedSince : 0;
    }

    /**
     * Stall classifier: while paused, how long the worst lag has failed to improve by a real
     * margin (5%).
     */
    long stalledFor(double worst, long now) {
        if (!paused) {
            bestWorst = Double.POSITIVE_INFINITY;
            improvedAt = Long.MIN_VALUE;
            return 0;
        }
        // Improvement needs a drop below 95% of the best seen: from 2.0 the lag must fall under
        // 1.9. The first paused call opens the window and returns 0.
        if (improvedAt == Long.MIN_VALUE || worst < bestWorst * 0.95) {
            bestWorst = Math.min(bestWorst, worst);
            improvedAt = now;
        }
        return now - improvedAt;
    }

    /** Start a fresh stall window. */
    void resetStall() {
        bestWorst = Double.POSITIVE_INFINITY;
        improvedAt = Long.MIN_VALUE;
    }

    /**
     * Whether to cut loose the slowest marcher: more than one member remains and the stall has
     * lasted over half the stall window.
     */
    static boolean releaseWorst(long stalledFor, int stallTicks, int members) {
        // This uses integer division: a 101-tick stall window releases after 51 stalled ticks. The
        // last remaining member is never released.
        return members > 1 && stalledFor > stallTicks / 2;
    }

    boolean arrived(long now) {
        // Arrived once the route is closed and the anchor has reached its end.
        return routeClosed
            && anchorAt(now) >= route.length() - 1e-6;
    }

    public int id() {
        return id;
    }

    public Kind kind() {
        return kind;
    }

    /** Defensive copies. */
    public int[] hullIds() {
        return hulls.clone();
    }

    public int[] infantryIds() {
        return infantry.clone();
    }

    /** Column slot (idle travel) or line slot (cohesive line) for hull slot {@code k} at {@code now}. */
    public double[] hullSlot(int k, long now) {
        double s = anchorAt(now);
        return kind == Kind.IDLE_TRAVEL
            ? MarchGeometry.column(route, s, k, spacing)
            : MarchGeometry.line(route, s, k, hulls.length, spacing);
    }

    /**
     * File slot (cohesive line) or alternating trail slot behind the column (idle travel) for
     * infantry slot {@code i} at {@code now}.
     */
    public double[] infantrySlot(int i, long now) {
        double s = anchorAt(now);
        if (kind == Kind.COHESIVE_LINE) {
            int n = hulls.length;
            return MarchGeometry.file(route, s, MarchGeometry.fileHull(i, n), n,
                spacing, MarchGeometry.fileRank(i, n));
        }
        // Foot squads trail the column, SQUAD_GAP apart, alternating sides.
        double behind = hulls.length * spacing + i * SQUAD_GAP;
        return MarchGeometry.trail(route, s, behind,
            MarchGeometry.alternate(i, SQUAD_LATERAL));
    }
}
