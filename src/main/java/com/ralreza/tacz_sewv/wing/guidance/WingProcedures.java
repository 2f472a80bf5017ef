package com.ralreza.tacz_sewv.wing.guidance;

import com.ralreza.tacz_sewv.wing.avoid.TerrainGuard;
import com.ralreza.tacz_sewv.wing.physics.AeroModel;
import com.ralreza.tacz_sewv.wing.physics.WingAirframe;
import com.ralreza.tacz_sewv.wing.physics.WingState;

import org.joml.Vector3d;

/**
 * The tactical procedure catalogue. Each procedure builds its reference from
 * {@code WingState} plus the facts in {@link WingSituation}, and signals what comes
 * next through {@code isComplete}/{@code canBegin}.
 *
 * <p>Non-attack geometry is fixed-radius / fixed-altitude circles and straight legs;
 * the dive run aims at the current target position every tick.
 */
public final class WingProcedures {

	/**
	 * Declared here but not read by anything in this class.
	 */
	private static final double DIVE_SECONDS = 4.0;

	/** The run dive's entry angle, used to derive the dive entry height. */
	private static final double DIVE_ENTRY_ANGLE = StrictMath.toRadians(28.0);
	/**
	 * These bounds clamp diveEntryAgl. With tan(28°) ≈ 0.532, an engage range of 192 gives about
	 * 102, which lies inside the bounds, while 300 gives about 160 and is cut to 140.
	 */
	private static final double DIVE_ENTRY_MIN = 40.0;
	private static final double DIVE_ENTRY_MAX = 140.0;

	/** Engage range for a run: the configured range, floored at four times the run speed. */
	public static double runEngageRange(final WingAirframe af, final double configured) {
		// The configured range is only ever raised. With runSpeed 60, a configured 192 becomes
		// 240.
		return Math.max(configured, 4.0 * af.runSpeed);
	}

	/** Where the run dive roughly meets its proper release height: clamp(tan(angle)·engageRange). */
	public static double diveEntryAgl(final double engageRange) {
		return Math.max(DIVE_ENTRY_MIN, Math.min(DIVE_ENTRY_MAX,
				StrictMath.tan(DIVE_ENTRY_ANGLE) * engageRange));
	}

	private WingProcedures() {}

	/** Factory the planner uses to activate a procedure id. */
	public static WingProcedure create(final WingProcedureId id, final WingAirframe af, final double g) {
		// Switches on the enum: ORBIT and any id not listed here reach the default branch.
		return switch (id) {
			case TRANSIT -> new Transit(af, false);
			case RTB -> new Transit(af, true);
			case PATROL -> new Patrol(af, g);
			case SAFETY_HOLD -> new SafetyHold(af, g);
			case INGRESS -> new Ingress(af, g);
			case ATTACK_DIVE -> new AttackDive(af, g);
			case ATTACK_LEVEL -> new AttackLevel(af, g, false);
			case ATTACK_MARK -> new AttackLevel(af, g, true);
			case BREAK -> new Break(af, g);
			default -> new Orbit(af, g);    // anything else orbits
		};
	}

	/** The loiter radius for this airframe at its level-turn bank. */
	public static double orbitRadius(final WingAirframe af, final double g) {
		// Takes the bank that the maximum turn rate needs at cruise speed, capped at bankMax. The
		// radius is then figured at 85% of that bank, which widens it. Example: cruise 50, g 9.81,
		// bank 30° gives 2500 / (9.81 · tan 25.5°) ≈ 534, floored at patternRadius.
		final double bank = Math.min(af.bankMax, StrictMath.atan(af.turnRateMax * af.cruiseSpeed / g));
		return Math.max(af.patternRadius, af.cruiseSpeed * af.cruiseSpeed / (g * StrictMath.tan(0.85 * bank)));
	}

	// ----- primitives -------------------------------------------------------

	/** Circle pattern: center c=(cx,cz), speed v, radius r, at altitude y. */
	static WingReference circle(final double t, final WingState s, final double cx, final double cz,
							final double r, final double y, final double v, final boolean clockwise) {
		// Projects the aircraft radially onto the circle, so radial error steers it back onto the
		// circle. Exactly at the center the +x radial is picked.
		double dx = s.p.x - cx;
		double dz = s.p.z - cz;
		final double d = StrictMath.sqrt(dx * dx + dz * dz);
		if (d > 1e-3) { dx /= d; dz /= d; } else { dx = 1.0; dz = 0.0; }
		// The velocity is the radial unit rotated a quarter turn. With the radial at +x, clockwise
		// gives +z and counter-clockwise gives -z.
		final double dir = clockwise ? 1.0 : -1.0;
		// Centripetal feed-forward v²/r points at the center. r must be non-zero.
		final double ac = v * v / r;
		return WingReference.flypath(t,
				new Vector3d(cx + r * dx, y, cz + r * dz),
				new Vector3d(-dir * v * dz, 0.0, dir * v * dx),
				new Vector3d(-ac * dx, 0.0, -ac * dz));
	}

	/** Head-to-waypoint leg at constant altitude (speed v), no acceleration feed-forward. */
	static WingReference toward(final double t, final WingState s, final double x, final double z,
								final double y, final double v) {
		double dx = x - s.p.x;
		double dz = z - s.p.z;
		final double d = StrictMath.sqrt(dx * dx + dz * dz);
		if (d > 1e-3) { dx /= d; dz /= d; } else {
			// On top of the waypoint: hold the current heading instead of jinking.
			final double vh = StrictMath.sqrt(s.v.x * s.v.x + s.v.z * s.v.z);
			// With no horizontal velocity the fallback heading is +z.
			dx = vh > 1e-3 ? s.v.x / vh : 0.0;
			dz = vh > 1e-3 ? s.v.z / vh : 1.0;
		}
		// The reference position is the aircraft's own x/z, so only altitude and the velocity
		// direction steer. The leg never builds cross-track error.
		return WingReference.flypath(t,
				new Vector3d(s.p.x, y, s.p.z),
				new Vector3d(dx * v, 0.0, dz * v), new Vector3d());
	}

	/** The assigned cruise altitude (NaN = hold current altitude), capped by the ceiling —
	 *  every non-attack procedure's altitude source. */
	static double altitude(final WingState s, final WingSituation sit) {
		// NaN means hold the current altitude. The default ceiling of +infinity leaves the value
		// uncapped.
		final double y = Double.isNaN(sit.cruiseY) ? s.p.y : sit.cruiseY;
		return Math.min(y, sit.ceilingY);
	}

	/** Horizontal distance to (x, z). */
	static double distance(final WingState s, final double x, final double z) {
		final double dx = x - s.p.x;
		final double dz = z - s.p.z;
		return StrictMath.sqrt(dx * dx + dz * dz);
	}

	// ==== basic duties ========================================================

	static final class Orbit implements WingProcedure {
		private final WingAirframe af;

		Orbit(final WingAirframe af, final double g) {
			this.af = af;
		}

		@Override
		public WingProcedureId id() {
			return WingProcedureId.ORBIT;
		}

		@Override
		public void begin(final WingState s, final WingSituation sit, final double t) {
		}

		@Override
		public WingReference refAt(final double t, final WingState s, final WingSituation sit) {
			// With no destination the orbit circles the hold point. The radius comes from the
			// situation, not from orbitRadius().
			final double cx = sit.hasDestination ? sit.destX : sit.holdX;
			final double cz = sit.hasDestination ? sit.destZ : sit.holdZ;
			return circle(t, s, cx, cz, sit.orbitRadius, altitude(s, sit), af.cruiseSpeed, sit.clockwise);
		}

		@Override
		public boolean isComplete(final WingState s, final WingSituation sit, final double t) {
			return false;   // terminal
		}
	}

	/** Straight leg to the destination, or home to the anchor (RTB), where it circles. */
	static final class Transit implements WingProcedure {
		private final WingAirframe af;
		private final boolean home;

		Transit(final WingAirframe af, final boolean home) {
			this.af = af;
			this.home = home;
		}

		@Override
		public WingProcedureId id() {
			return home ? WingProcedureId.RTB : WingProcedureId.TRANSIT;
		}

		@Override
		public boolean canBegin(final WingState s, final WingSituation sit) {
			return home ? sit.hasAnchor : sit.hasDestination;
		}

		@Override
		public void begin(final WingState s, final WingSituation sit, final double t) {
		}

		@Override
		public WingReference refAt(final double t, final WingState s, final WingSituation sit) {
			final double x = home ? sit.anchorX : sit.destX;
			final double z = home ? sit.anchorZ : sit.destZ;
			final double y = altitude(s, sit);
			// RTB starts circling the anchor within 1.2 × orbitRadius, which is 96 at radius 80.
			// TRANSIT uses the same threshold to complete.
			if (home && distance(s, x, z) < WingModeSelector.ARRIVE * sit.orbitRadius) {
				return circle(t, s, x, z, sit.orbitRadius, y, af.cruiseSpeed, sit.clockwise);
			}
			return toward(t, s, x, z, y, af.cruiseSpeed);
		}

		@Override
		public boolean isComplete(final WingState s, final WingSituation sit, final double t) {
			if (home) return false;     // RTB never completes on its own
			return !sit.hasDestination || distance(s, sit.destX, sit.destZ) < WingModeSelector.ARRIVE * sit.orbitRadius;
		}
	}

	/**
	 * Waypoint cycling around the hold point. Waypoints are derived deterministically
	 * from pilot id + leg counter (hash), so no list is stored.
	 */
	static final class Patrol implements WingProcedure {
		private final WingAirframe af;
		private int leg;
		private double wx;
		private double wz;

		Patrol(final WingAirframe af, final double g) {
			this.af = af;
		}

		@Override
		public WingProcedureId id() {
			return WingProcedureId.PATROL;
		}

		@Override
		public void begin(final WingState s, final WingSituation sit, final double t) {
			leg = 0;
			waypoint(sit);
		}

		private void waypoint(final WingSituation sit) {
			// The pilot id fills the high 32 bits and the leg the low 32, so the same pilot and
			// leg always yield the same waypoint. A leg that wraps negative still maps to a
			// distinct unsigned key.
			final long h = mix((java.lang.Integer.toUnsignedLong(sit.pilotId) << 32)
					^ java.lang.Integer.toUnsignedLong(leg));
			// The top 53 bits scale to [0, 1), which gives an angle in [0, 2π).
			final double angle = (h >>> 11) * (1.0 / (1L << 53)) * 2.0 * StrictMath.PI;
			// Bits 3–10 give 0..255, so the radius runs from 1.0 to 2.5 × orbitRadius, that is
			// 80..200 at radius 80.
			final double r = sit.orbitRadius * (1.0 + 1.5 * ((h >>> 3 & 255L) / 255.0));
			wx = sit.holdX + r * StrictMath.cos(angle);
			wz = sit.holdZ + r * StrictMath.sin(angle);
		}

		@Override
		public WingReference refAt(final double t, final WingState s, final WingSituation sit) {
			// begin must run first, because until then the waypoint is (0, 0). The waypoint stays
			// fixed until reached, so a moved hold point only shapes the next leg.
			if (distance(s, wx, wz) < sit.orbitRadius) {
				leg++;
				waypoint(sit);
			}
			return toward(t, s, wx, wz, altitude(s, sit), af.cruiseSpeed);
		}

		@Override
		public boolean isComplete(final WingState s, final WingSituation sit, final double t) {
			return false;   // terminal
		}
	}

	/**
	 * Spatial safety hold: fixed-wing has no hover, so the circle is the hold. The
	 * circle is computed only on activation, next to wherever the hold was entered.
	 */
	static final class SafetyHold implements WingProcedure {
		private final WingAirframe af;
		private final double g;
		private double cx;
		private double cz;
		private double y;

		SafetyHold(final WingAirframe af, final double g) {
			this.af = af;
			this.g = g;
		}

		@Override
		public WingProcedureId id() {
			return WingProcedureId.SAFETY_HOLD;
		}

		@Override
		public void begin(final WingState s, final WingSituation sit, final double t) {
			// Uses the airframe radius, not sit.orbitRadius, both here and in refAt.
			final double r = orbitRadius(af, g);
			final double vh = StrictMath.sqrt(s.v.x * s.v.x + s.v.z * s.v.z);
			final double ux = vh > 1e-3 ? s.v.x / vh : 0.0;
			final double uz = vh > 1e-3 ? s.v.z / vh : 1.0;
			// Center abeam on the side of the commanded turn direction.
			final double side = sit.clockwise ? 1.0 : -1.0;
			// The center sits one radius abeam, so the circle passes through the current position
			// with its tangent along the current heading for either turn direction. This holds
			// only while sit.clockwise keeps the value it had at begin.
			cx = s.p.x + side * (-uz) * r;
			cz = s.p.z + side * ux * r;
			// Never descend into the hold.
			y = Math.max(s.p.y, Double.isNaN(sit.cruiseY) ? s.p.y : sit.cruiseY);
		}

		@Override
		public WingReference refAt(final double t, final WingState s, final WingSituation sit) {
			return circle(t, s, cx, cz, orbitRadius(af, g), y, af.cruiseSpeed, sit.clockwise);
		}

		@Override
		public boolean isComplete(final WingState s, final WingSituation sit, final double t) {
			return false;   // terminal
		}
	}

	// ==== attack machinery ====================================================

	/** Above-ground height; POSITIVE_INFINITY when no terrain was sampled. */
	static double agl(final WingState s, final WingSituation sit) {
		// The default groundBelow of -infinity counts as unsampled. The +infinity result then
		// passes every height gate in Break.
		return Double.isInfinite(sit.groundBelow)
				? Double.POSITIVE_INFINITY : s.p.y - sit.groundBelow;
	}

	/** Ground reference for the pull-out check: the highest of the ground below and the
	 *  floor samples that lie within {@code range} (plus one sample step). */
	static double groundRef(final WingSituation sit, final double range) {
		double g = sit.groundBelow;
		// Includes sample i while i · floorStep ≤ range. With step 16 and range 24 that is samples
		// 0 and 1. With an empty floor and unsampled ground the result is -infinity, so clearance
		// is infinite.
		for (int i = 0; i < sit.floor.length && (i + 1) * sit.floorStep <= range + sit.floorStep; i++) {
			g = Math.max(g, sit.floor[i]);
		}
		return g;
	}

	/** Unsigned heading error (rad) between velocity and the bearing to a point. */
	static double headingError(final WingState s, final double x, final double z) {
		final double vh = StrictMath.sqrt(s.v.x * s.v.x + s.v.z * s.v.z);
		final double dx = x - s.p.x;
		final double dz = z - s.p.z;
		final double d = StrictMath.sqrt(dx * dx + dz * dz);
		// Returns 0 when there is no horizontal speed or the aircraft is on the point, so those
		// cases count as aligned.
		if (vh < 1e-3 || d < 1e-3) return 0.0;
		final double c = (s.v.x * dx + s.v.z * dz) / (vh * d);
		// Clamped because rounding can push the cosine past ±1, and acos would then return NaN.
		return StrictMath.acos(Math.max(-1.0, Math.min(1.0, c)));
	}

	/** Altitude to fly a run at: the run altitude (NaN = hold current), capped by the ceiling. */
	static double runAltitude(final WingState s, final WingSituation sit) {
		return Math.min(Double.isNaN(sit.runY) ? s.p.y : sit.runY, sit.ceilingY);
	}

	/**
	 * Ingress to the target: fly at it; if caught inside the engage range before the
	 * run is established, fly straight out along the current heading until past 1.5x
	 * engage range, then turn back in.
	 */
	static final class Ingress implements WingProcedure {
		private final WingAirframe af;
		private boolean outbound;
		private double ox;
		private double oz;

		Ingress(final WingAirframe af, final double g) {
			this.af = af;
		}

		@Override
		public WingProcedureId id() {
			return WingProcedureId.INGRESS;
		}

		@Override
		public boolean canBegin(final WingState s, final WingSituation sit) {
			return sit.targetValid;
		}

		@Override
		public void begin(final WingState s, final WingSituation sit, final double t) {
			outbound = false;
		}

		@Override
		public WingReference refAt(final double t, final WingState s, final WingSituation sit) {
			final double y = runAltitude(s, sit);
			final double d = distance(s, sit.targetX, sit.targetZ);
			if (outbound) {
				// Outbound leg ends once far enough out to turn back in.
				if (d > 1.5 * sit.engageRange) outbound = false;
			}
			if (!outbound && d < sit.engageRange && !sit.established) {
				final double vh = StrictMath.sqrt(s.v.x * s.v.x + s.v.z * s.v.z);
				// The outbound heading is frozen when the leg starts.
				ox = vh > 1e-3 ? s.v.x / vh : 0.0;
				oz = vh > 1e-3 ? s.v.z / vh : 1.0;
				outbound = true;
			}
			if (outbound) {
				final double out = 2.0 * sit.engageRange;
				// The goal is recomputed 2 × engageRange ahead of the current position each tick,
				// so it acts as a heading hold and is never reached.
				return toward(t, s, s.p.x + ox * out, s.p.z + oz * out, y, af.cruiseSpeed);
			}
			// Once established inside engage range, the aircraft circles the target until the
			// planner switches procedure.
			if (d < sit.engageRange) {
				return circle(t, s, sit.targetX, sit.targetZ, sit.orbitRadius, y, af.cruiseSpeed, sit.clockwise);
			}
			return toward(t, s, sit.targetX, sit.targetZ, y, af.cruiseSpeed);
		}

		@Override
		public boolean isComplete(final WingState s, final WingSituation sit, final double t) {
			return false;
		}
	}

	/**
	 * Run common: hold the run axis fixed at begin, and complete on overfly (past the
	 * target along the axis plus margin), on reaching the pull-out clearance, or when
	 * the run length is used up.
	 */
	abstract static class Run implements WingProcedure {
		final WingAirframe af;
		final double g;
		double axisX;
		double axisZ;
		double startX;
		double startZ;
		private double lastTx;
		private double lastTz;

		Run(final WingAirframe af, final double g) {
			this.af = af;
			this.g = g;
		}

		@Override
		public boolean sticky() {
			return true;
		}

		@Override
		public boolean canBegin(final WingState s, final WingSituation sit) {
			return sit.targetValid;
		}

		/** The axis aim point. */
		abstract double axisX(WingSituation sit);

		abstract double axisZ(WingSituation sit);

		@Override
		public void begin(final WingState s, final WingSituation sit, final double t) {
			double dx = axisX(sit) - s.p.x;
			double dz = axisZ(sit) - s.p.z;
			final double d = StrictMath.sqrt(dx * dx + dz * dz);
			final double vh = StrictMath.sqrt(s.v.x * s.v.x + s.v.z * s.v.z);
			// The committed axis toward the aim point, falling back to the current heading.
			axisX = d > 1e-3 ? dx / d : (vh > 1e-3 ? s.v.x / vh : 0.0);
			axisZ = d > 1e-3 ? dz / d : (vh > 1e-3 ? s.v.z / vh : 1.0);
			startX = s.p.x;
			startZ = s.p.z;
			lastTx = sit.targetX;
			lastTz = sit.targetZ;
		}

		@Override
		public boolean isComplete(final WingState s, final WingSituation sit, final double t) {
			// isComplete has a side effect: it updates the last valid target position, so it must
			// be polled every tick.
			if (sit.targetValid) {
				lastTx = sit.targetX;
				lastTz = sit.targetZ;
			}
			// Overfly: past the last valid target position (plus margin) along the axis.
			final double plane = (s.p.x - startX) * axisX + (s.p.z - startZ) * axisZ;
			// Both values are projections on the axis from the run start. Example: a target 150
			// along the axis with margin 16 ends the run past 166.
			final double target = (lastTx - startX) * axisX + (lastTz - startZ) * axisZ;
			if (plane > target + sit.overflyMargin) return true;
			// Pull-out point: clearance no longer covers the sink plus the pull-out drop.
			final double clearance = s.p.y - groundRef(sit, PULLUP_PROBE);
			// The larger of sink over pullupLead seconds and the pull-out drop. Example: sinking
			// 20 per second gives 14 with lead 0.7.
			final double drop = Math.max(
					Math.max(0.0, -s.v.y) * sit.pullupLead,
					TerrainGuard.pullOutDrop(af, g, s.v.length(), s.v.y));
			if (clearance <= sit.minAttackClearance + drop) return true;
			// Hard track-length budget.
			return StrictMath.hypot(s.p.x - startX, s.p.z - startZ) >= sit.runLength;
		}
	}

	static final class AttackDive extends Run {
		AttackDive(final WingAirframe af, final double g) {
			super(af, g);
		}

		@Override
		public WingProcedureId id() {
			return WingProcedureId.ATTACK_DIVE;
		}

		@Override
		double axisX(final WingSituation sit) {
			return sit.targetX;
		}

		@Override
		double axisZ(final WingSituation sit) {
			return sit.targetZ;
		}

		/** The current aim direction: the supplied aim direction when valid, else the
		 *  live direction to the target. */
		Vector3d aim(final WingState s, final WingSituation sit) {
			final Vector3d a = sit.hasAimDir
					? new Vector3d(sit.aimDirX, sit.aimDirY, sit.aimDirZ)
					: new Vector3d(sit.targetX - s.p.x, sit.targetY - s.p.y, sit.targetZ - s.p.z);
			// A near-zero aim falls back to the run axis before normalizing, which keeps NaN out
			// of the result.
			if (a.lengthSquared() < 1e-9) a.set(axisX, 0.0, axisZ);
			a.normalize();
			// Cap the dive angle.
			final double h = StrictMath.sqrt(a.x * a.x + a.z * a.z);
			final double el = StrictMath.atan2(a.y, h);
			// Rebuilds the aim at exactly -maxDive while keeping its bearing. cos² + sin² keeps it
			// unit length. Climbing aims are not capped.
			if (el < -sit.maxDive && h > 1e-6) {
				final double c = StrictMath.cos(sit.maxDive);
				a.set(a.x / h * c, -StrictMath.sin(sit.maxDive), a.z / h * c);
			}
			return a;
		}

		@Override
		public WingReference refAt(final double t, final WingState s, final WingSituation sit) {
			final Vector3d a = aim(s, sit);
			// The velocity reference is level along the frozen axis at runSpeed, while attitude
			// follows the aim.
			return WingReference.noseAim(t, new Vector3d(s.p),
					new Vector3d(axisX * af.runSpeed, 0.0, axisZ * af.runSpeed), a);
		}

		@Override
		public boolean fireWindow(final WingState s, final WingSituation sit) {
			// Fire while the nose is within the cone width (at least 4°) of the aim direction.
			final Vector3d nose = s.q.transform(new Vector3d(0.0, 0.0, 1.0));
			// The nose is the body +z axis. Cone widths under 4° are widened to 4°.
			return nose.angle(aim(s, sit))
					< Math.max(af.coneHi - af.coneLo, StrictMath.toRadians(4.0));
		}
	}

	static final class AttackLevel extends Run {
		private final boolean mark;
		private final double vSlow;

		AttackLevel(final WingAirframe af, final double g, final boolean mark) {
			super(af, g);
			this.mark = mark;
			// The slow delivery speed: at least 30% above 1 g stall at sea-level density
			// and at least 85% of the run speed.
			vSlow = Math.max(1.3 * AeroModel.stallSpeed(af, g, WingAirframe.RHO0, 0.0), 0.85 * af.runSpeed);
		}

		@Override
		public WingProcedureId id() {
			return mark ? WingProcedureId.ATTACK_MARK : WingProcedureId.ATTACK_LEVEL;
		}

		@Override
		double axisX(final WingSituation sit) {
			return sit.levelDelivery ? sit.bombAimX : sit.targetX;
		}

		@Override
		double axisZ(final WingSituation sit) {
			return sit.levelDelivery ? sit.bombAimZ : sit.targetZ;
		}

		@Override
		public WingReference refAt(final double t, final WingState s, final WingSituation sit) {
			// Ride the run axis through the aim point at run altitude; slow while a level
			// delivery's stick is not yet complete, cruise speed otherwise.
			final double lx = axisX(sit);
			final double lz = axisZ(sit);
			// axisX(sit)/axisZ(sit) give the live aim point, while the axisX/axisZ fields are the
			// unit direction frozen at begin. The reference is the aircraft's foot point on that
			// line, so cross-track error steers it back.
			final double along = (s.p.x - lx) * axisX + (s.p.z - lz) * axisZ;
			// Mark runs and runs without level delivery always fly cruise speed.
			final double speed = (!mark && !sit.stickComplete && sit.levelDelivery) ? vSlow : af.cruiseSpeed;
			return WingReference.flypath(t,
					new Vector3d(lx + axisX * along, runAltitude(s, sit), lz + axisZ * along),
					new Vector3d(axisX * speed, 0.0, axisZ * speed), new Vector3d());
		}
	}

	/**
	 * Break: extend straight away until past the engage range and high enough (or a
	 * timeout), then turn back toward the last-known target position.
	 */
	static final class Break implements WingProcedure {
		private static final double EXTEND_MAX = 15.0;
		private static final double EXTEND = 1.1;   // break range = 1.1x engage

		private final WingAirframe af;
		private double began;
		private double tx;
		private double tz;
		private double ex;
		private double ez;
		private boolean turning;

		Break(final WingAirframe af, final double g) {
			this.af = af;
		}

		@Override
		public WingProcedureId id() {
			return WingProcedureId.BREAK;
		}

		@Override
		public boolean sticky() {
			return true;
		}

		@Override
		public void begin(final WingState s, final WingSituation sit, final double t) {
			began = t;
			tx = sit.targetX;
			tz = sit.targetZ;
			final double vh = StrictMath.sqrt(s.v.x * s.v.x + s.v.z * s.v.z);
			ex = vh > 1e-3 ? s.v.x / vh : 0.0;
			ez = vh > 1e-3 ? s.v.z / vh : 1.0;
			turning = false;
		}

		/** Recovery altitude: the cruise altitude, raised to the entry height above ground
		 *  when terrain is known, capped by the ceiling. */
		private double recoverY(final WingSituation sit) {
			// A NaN cruise altitude becomes -infinity, so only the terrain term or the current
			// altitude can set the result.
			double y = Double.isNaN(sit.cruiseY) ? Double.NEGATIVE_INFINITY : sit.cruiseY;
			if (!Double.isInfinite(sit.groundBelow)) y = Math.max(y, sit.groundBelow + sit.entryAgl);
			return Math.min(y, sit.ceilingY);
		}

		@Override
		public WingReference refAt(final double t, final WingState s, final WingSituation sit) {
			if (sit.targetValid) {
				tx = sit.targetX;
				tz = sit.targetZ;
			}
			// Never ask for less than the current altitude (below the ceiling).
			final double y = Math.max(recoverY(sit), Math.min(s.p.y, sit.ceilingY));
			if (!turning) {
				// Distance and altitude both gate the turn, with a timeout.
				final boolean far = distance(s, tx, tz) >= EXTEND * sit.engageRange;
				final boolean climbed = agl(s, sit) >= 0.5 * sit.entryAgl
						|| s.p.y >= sit.ceilingY - 2.0;
				// The turn latch is reset only by begin. A timeout of 15 seconds after begin
				// forces the turn even when low or near.
				turning = (far && climbed) || (t - began) > EXTEND_MAX;
			}
			if (!turning) {
				// The goal stays 500 ahead on the frozen extend heading and is never reached.
				return toward(t, s, s.p.x + ex * 500.0, s.p.z + ez * 500.0, y, af.cruiseSpeed);
			}
			return toward(t, s, tx, tz, y, af.cruiseSpeed);
		}

		@Override
		public boolean isComplete(final WingState s, final WingSituation sit, final double t) {
			// Completion needs the full entryAgl, while starting the turn needs only half. Being
			// within 2 of the ceiling counts as high.
			final boolean high = agl(s, sit) >= sit.entryAgl || s.p.y >= sit.ceilingY - 2.0;
			return turning && high && headingError(s, tx, tz) < TURN_ALIGN;
		}

		@Override
		public boolean fireWindow(final WingState s, final WingSituation sit) {
			return false;
		}
	}

	// ----- helpers ----------------------------------------------------------

	/** Heading error below which a break counts as turned back toward the target. */
	static final double TURN_ALIGN = StrictMath.toRadians(35.0);

	/**
	 * Probe range for groundRef. With floorStep 16 it covers the first two floor samples.
	 */
	private static final double PULLUP_PROBE = 24.0;

	/**
	 * Stateless bit mixer: nearby inputs give unrelated 64-bit outputs, and the same input always
	 * gives the same output.
	 */
	static long mix(long z) {
		z += 0x9E3779B97F4A7C15L;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}
}
