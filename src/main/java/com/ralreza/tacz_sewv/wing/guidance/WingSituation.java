package com.ralreza.tacz_sewv.wing.guidance;

/**
 * The pilot-local situation buffer: the facts guidance procedures read alongside
 * {@code WingState}. Mutable on purpose — one instance per pilot, reused.
 */
public final class WingSituation {

	// ---- time / mode ----
	/** Current time. */
	public double time;
	/** The active procedure. */
	public WingProcedureId active;
	/** A player order is standing. */
	public boolean underOrders;
	public boolean autonomous;
	/** Pilot id; seeds the deterministic patrol waypoints. */
	public int pilotId;
	/** Turn direction for circle references. */
	public boolean clockwise;

	// ---- destination / anchor ----
	/** The contract destination, if any. */
	public boolean hasDestination;
	/**
	 * Read only while hasDestination is set. Orbit circles this point instead of the hold point.
	 */
	public double destX;
	public double destY;
	public double destZ;
	/** Distance to the destination. */
	public double destDistance;
	/** The pilot's anchor — the RTB destination. */
	public boolean hasAnchor;
	/**
	 * Read only while hasAnchor is set. RTB circles here within 1.2 × orbitRadius.
	 */
	public double anchorX;
	public double anchorY;
	public double anchorZ;
	public double anchorDistance;
	/** Leash class of the active transit. */
	public Leash leash = Leash.FREE;

	// ---- patrol / hold ----
	public double holdX;
	/**
	 * Hold point: patrol waypoints ring it, and an orbit without a destination circles it.
	 */
	public double holdZ;
	/** Cruise altitude; NaN = hold current altitude. */
	public double cruiseY = Double.NaN;
	/** The altitude ceiling: procedures cap their altitude here. */
	public double ceilingY = Double.POSITIVE_INFINITY;
	/** Route terrain floor: ground heights along the expected track, floorStep apart.
	 *  Empty = no data. */
	public double[] floor = new double[0];
	/**
	 * Sample i lies (i + 1) · floorStep ahead. The run pull-out check reads samples with i ·
	 * floorStep ≤ 24, which is two samples at 16.
	 */
	public double floorStep = 16.0;
	/**
	 * 24 samples at 0.75 seconds each span 18 seconds of track.
	 */
	public static final int FLOOR_SAMPLES = 24;
	public static final double FLOOR_SECONDS_PER_SAMPLE = 0.75;
	/** The loiter radius. */
	public double orbitRadius = 80.0;

	// ---- self ----
	/** Health fraction. */
	public double healthFrac = 1.0;
	/** Ground height directly below, NEGATIVE_INFINITY when unsampled. */
	public double groundBelow = Double.NEGATIVE_INFINITY;

	// ---- target ----
	public boolean targetValid;
	public boolean isMark;
	/**
	 * Runs and Break keep the last position seen while targetValid, so these may go stale
	 * afterward.
	 */
	public double targetX;
	public double targetY;
	public double targetZ;
	public double targetVx;
	public double targetVy;
	public double targetVz;
	public double targetDistance;

	// ---- run signals ----
	/** Level delivery is active: level runs aim at the bomb aim point. */
	public boolean levelDelivery;
	/** The stick is complete; level runs return to cruise speed. */
	public boolean stickComplete;
	/** The run is established; ingress then no longer flies its outbound leg. */
	public boolean established;
	public boolean runSafe = true;

	// ---- run parameters ----
	/** Engage range for runs. */
	public double engageRange = 192.0;
	/** Run altitude; NaN = hold the current altitude. */
	public double runY = Double.NaN;
	/** Maximum horizontal track length of one run. */
	public double runLength = 200.0;
	/** Steepest dive angle the dive run aims at; steeper aims are capped. */
	public double maxDive = StrictMath.toRadians(55.0);
	/** Aim direction for the dive run, when valid; otherwise it aims at the target. */
	public boolean hasAimDir;
	/**
	 * Need not be unit length. The dive run normalizes it and caps it at maxDive.
	 */
	public double aimDirX;
	public double aimDirY;
	public double aimDirZ;
	/** Level delivery aim point. */
	public double bombAimX;
	/**
	 * Serves as the level run's aim point only while levelDelivery is set.
	 */
	public double bombAimZ;
	/** Minimum clearance above ground a run keeps. */
	public double minAttackClearance = 24.0;
	/** Seconds of sink priced into a run's pull-out check. */
	public double pullupLead = 0.7;
	/** Distance past the target along the run axis before a run ends. */
	public double overflyMargin = 16.0;
	/** Nominal height above ground a break recovers to. */
	public double entryAgl = 80.0;

	/** Leash class. */
	public enum Leash { FREE, RECALL, RETURN }
}
