package com.ralreza.tacz_sewv.client.fpas;

/**
 * Anti-air turret pose: the doors open/close clip plus the azimuth spring, stepped deterministically from the
 * powered flag and a bearing.
 *
 * <p>While in a door clip, {@link #clipTime} advances or runs back ({@link #reversing} mirrors that direction),
 * so a power change mid-clip resumes from the current time. The azimuth is spring physics, not keyframes:
 * ramped acceleration/deceleration under a braking-distance speed cap, so tracking slows into the target and an
 * unpowered turret coasts to its stow target, settles (within {@link #SETTLED_DEG} / {@link #SETTLED_VEL}) and
 * then closes the doors.
 */
public final class FpasPose {

  private final float openTicks;
  private final float closeTicks;
  /**
   * Sweep rate while powered but without a bearing.
   */
  private final float spinRate;
  /**
   * Maximum azimuth rate.
   */
  static final float AZ_MAX = 3.0F;
  /**
   * Maximum azimuth acceleration.
   */
  static final float AZ_ACCEL = 0.1F;
  /**
   * "Settled" window — angle (degrees).
   */
  static final float SETTLED_DEG = 0.25F;
  /**
   * "Settled" window — speed.
   */
  static final float SETTLED_VEL = 0.05F;

  public enum Phase {
    CLOSED,
    OPENING,
    ACTIVE,
    STOWING,
    CLOSING
  }

  private Phase phase;
  /**
   * Azimuth, degrees in [−180, 180); 0 = stored.
   */
  private float azimuth;
  /**
   * Azimuth rate.
   */
  private float azVel;
  /**
   * Stow-target angle for the current STOWING coast, picked once when stowing begins.
   */
  private float stowTarget;
  /**
   * Current open/close clip time.
   */
  private float clipTime;
  /**
   * Whether the current clip is running backwards.
   */
  private boolean reversing;

  public FpasPose(float openTicks, float closeTicks, float spinRate, boolean powered) {
    this.openTicks = openTicks;
    this.closeTicks = closeTicks;
    this.spinRate = spinRate;
    // A pose built powered starts ACTIVE with its doors counted as open and the azimuth at 0.
    this.phase = powered ? Phase.ACTIVE : Phase.CLOSED;
  }

  /**
   * Advance the simulation by {@code dt} toward the current {@code powered} state and {@code bearing}
   * (degrees; NaN = no target → spin). Sub-stepped at ≤1 so the rate caps hold across large steps.
   */
  public void step(boolean powered, float bearing, float dt) {
    while (dt > 0F) {
      // Steps are at most 1 long. For example, dt = 2.5 runs as 1, 1, 0.5.
      float h = Math.min(dt, 1F);
      dt -= h;
      tick(powered, bearing, h);
    }
  }

  private void tick(boolean powered, float bearing, float h) {
    // Phase transitions.
    switch (phase) {
      case CLOSED -> {
        if (powered) {
          start(Phase.OPENING);
        }
      }
      case OPENING -> {
        // Direction is re-read from powered every tick, so a power loss mid-open runs the clip
        // back toward CLOSED.
        reversing = !powered;
        clipTime += reversing ? -h : h;
        if (!reversing && clipTime >= openTicks) {
          phase = Phase.ACTIVE;
        } else if (reversing && clipTime <= 0F) {
          phase = Phase.CLOSED;
        }
      }
      case ACTIVE -> {
        if (!powered) {
          phase = Phase.STOWING;
          stowTarget = stowTarget();
        }
      }
      case STOWING -> {
        if (powered) {
          phase = Phase.ACTIVE; // doors are still open, so go straight back
        } else if (Math.abs(stowTarget - azimuth) < SETTLED_DEG && Math.abs(azVel) < SETTLED_VEL) {
          azimuth = 0F;
          azVel = 0F;
          start(Phase.CLOSING);
        }
      }
      case CLOSING -> {
        reversing = powered; // powered mid-close reopens from the current time
        clipTime += reversing ? -h : h;
        if (!reversing && clipTime >= closeTicks) {
          phase = Phase.CLOSED;
        } else if (reversing && clipTime <= 0F) {
          phase = Phase.ACTIVE;
        }
      }
    }
    // Clamps the undershoot from running a clip backwards past 0.
    clipTime = Math.max(0F, clipTime);
    // Azimuth rate target.
    float want;
    if (phase == Phase.ACTIVE) {
      want = Float.isNaN(bearing) ? spinRate : approach(wrap(bearing - azimuth));
    } else if (phase == Phase.STOWING) {
      // Left unwrapped on purpose, so the coast can continue through ±180 toward the
      // full-revolution target.
      want = approach(stowTarget - azimuth);
    } else {
      // Outside ACTIVE and STOWING the azimuth is pulled home to 0 by the shortest way.
      want = approach(wrap(-azimuth));
    }
    // The rate may change by at most AZ_ACCEL·h per tick.
    azVel += clamp(want - azVel, AZ_ACCEL * h);
    azimuth += azVel * h;
    // Keep the azimuth in range; the stow target shifts in lockstep so a mid-coast wrap doesn't disturb it.
    if (azimuth >= 180F || azimuth < -180F) {
      // For example, an azimuth of 181 gives floor(361/360) = 1, a shift of 360, and a new azimuth
      // of −179.
      float shift = 360F * (float) Math.floor((azimuth + 180F) / 360F);
      azimuth -= shift;
      stowTarget -= shift;
    }
  }

  private void start(Phase next) {
    phase = next;
    clipTime = 0F;
    reversing = false;
  }

  /**
   * The stow coast target: keep turning the way the turret is already moving to the next full revolution
   * (forward or back); if it is nearly still, take the shortest way home.
   */
  private float stowTarget() {
    // For example, with azimuth 100, fwd is 100 + 260 = 360 and back is 100 − 100 = 0.
    float fwd = azimuth + mod360(-azimuth);
    float back = azimuth - mod360(azimuth);
    if (azVel > SETTLED_VEL) {
      return fwd;
    } else if (azVel < -SETTLED_VEL) {
      return back;
    }
    return azimuth + wrap(-azimuth);
  }

  /**
   * The servo law: decelerate so the coast stops at the target, capped at the maximum tracking rate.
   */
  private static float approach(float err) {
    float e = Math.abs(err);
    // Solves v(v + a) / 2a = e for v, giving the speed that stops exactly at the target. For
    // example, e = 30 gives roughly 2.4.
    float stop = (float) ((-AZ_ACCEL + Math.sqrt(AZ_ACCEL * AZ_ACCEL + 8F * AZ_ACCEL * e)) / 2F);
    // Taking min with e stops small errors from overshooting within a single step.
    return Math.copySign(Math.min(AZ_MAX, Math.min(stop, e)), err);
  }

  private static float clamp(float v, float limit) {
    return Math.max(-limit, Math.min(limit, v));
  }

  /**
   * Wrap an angle delta into [−180, 180).
   */
  static float wrap(float deg) {
    // Java's % keeps the sign of the dividend, so both corrections are needed. For example, 190
    // becomes −170 and −190 becomes 170.
    float d = deg % 360F;
    if (d >= 180F) {
      d -= 360F;
    }
    if (d < -180F) {
      d += 360F;
    }
    return d;
  }

  /**
   * Non-negative remainder in [0, 360).
   */
  private static float mod360(float deg) {
    float d = deg % 360F;
    // For example, −30 becomes 330.
    return d < 0F ? d + 360F : d;
  }

  public Phase phase() {
    return phase;
  }

  public float azimuth() {
    return azimuth;
  }

  public float azVel() {
    return azVel;
  }

  public float clipTime() {
    return clipTime;
  }

  /**
   * True while the spring is actively turning: tracking in ACTIVE, or coasting home in STOWING, faster than
   * {@link #SETTLED_VEL}.
   */
  public boolean azSlewing(boolean tracking) {
    // Spin sweeps in ACTIVE without tracking do not count as slewing.
    boolean servo = phase == Phase.STOWING || (phase == Phase.ACTIVE && tracking);
    return servo && Math.abs(azVel) > SETTLED_VEL;
  }

  /**
   * True while the doors are opening or closing.
   */
  public boolean hydraulicsMoving() {
    return phase == Phase.OPENING || phase == Phase.CLOSING;
  }

}
