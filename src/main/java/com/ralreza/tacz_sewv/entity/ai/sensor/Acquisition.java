package com.ralreza.tacz_sewv.entity.ai.sensor;

import com.ralreza.tacz_sewv.entity.ai.suppression.InfantryArmorDoctrine;

import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Target-acquisition model: the reaction delay a fresh sighting imposes before a hostile
 * engages.
 *
 * <p>Drivers, kept deterministic and cheap:
 * <ul>
 *   <li><b>Point-blank</b> — a target within {@link #POINT_BLANK} is acquired instantly.</li>
 *   <li><b>Range</b> — inside {@link #CLEAR_RANGE} nothing extra accrues; past it the delay ramps
 *       up quadratically, capped at {@link #RANGE_CAP_TICKS}. Having fired recently removes the
 *       range term.</li>
 *   <li><b>Motion</b> — sprinting shortens the delay, standing still or sneaking lengthens it.</li>
 *   <li><b>Light</b> — darkness lengthens the delay, nonlinearly.</li>
 *   <li><b>Armor</b> — a target with an armor tier is acquired faster.</li>
 * </ul>
 * Plus <b>spread</b>: a per-observer deterministic factor so observers don't all react on the
 * same tick.
 */
public final class Acquisition {
  private Acquisition() {}

  /** Game time of each shooter's last shot, keyed by entity id. */
  private static final Int2LongOpenHashMap LAST_FIRED = new Int2LongOpenHashMap();
  /**
   * Starts at Long.MIN_VALUE so the first recorded shot always prunes; after that, pruning runs at
   * most once every 600 ticks.
   */
  private static long nextPrune = Long.MIN_VALUE;

  public enum Motion { SPRINT, WALK, SNEAK, STILL }

  public static void noteFired(int shooterId, long now) {
    LAST_FIRED.put(shooterId, now);
    if (now >= nextPrune) { // bounded memory over long sessions
      nextPrune = now + 600;
      // This only drops entries older than FIRED_WINDOW_TICKS, which firedRecently already treats
      // as stale, so pruning never changes a result.
      ObjectIterator<Int2LongMap.Entry> it = LAST_FIRED.int2LongEntrySet().fastIterator();
      while (it.hasNext()) if (now - it.next().getLongValue() > FIRED_WINDOW_TICKS) it.remove();
    }
  }

  public static boolean firedRecently(LivingEntity target, long now) {
    // Long.MIN_VALUE marks "never fired". It must be tested before subtracting, because now -
    // Long.MIN_VALUE overflows to a negative value that would pass the window check.
    long at = LAST_FIRED.getOrDefault(target.m_19879_(), Long.MIN_VALUE);
    return at != Long.MIN_VALUE && now - at <= FIRED_WINDOW_TICKS;
  }

  /** Classifies the target's movement from its sprint/crouch state and horizontal displacement. */
  public static Motion motionOf(LivingEntity t) {
    if (t.m_20142_()) return Motion.SPRINT;
    if (t.m_6047_() || t.m_20143_()) return Motion.SNEAK;
    // Displacement since the previous tick. The 1.0e-4 threshold on the squared value means moving
    // more than 0.01 blocks per tick counts as walking.
    double vx = t.m_20185_() - t.f_19854_, vz = t.m_20189_() - t.f_19856_;
    return (vx * vx + vz * vz) > 1.0e-4 ? Motion.WALK : Motion.STILL;
  }

  public static int lightAt(LivingEntity t) { return t.m_9236_().m_46803_(t.m_20183_()); }

  /**
   * The reaction delay to impose on a fresh sighting, or 0 for an instant acquisition
   * (point-blank). The per-observer spread is a multiplicative ±15%, so observers don't all
   * react on the same tick.
   */
  public static int delayTicks(int base, Vec3 observer, LivingEntity target, double stress, int observerId, long now) {
    double d = observer.m_82554_(target.m_20182_());
    // Returning here skips the armor, light and motion lookups for point-blank targets.
    if (d <= POINT_BLANK) return 0; // point-blank: acquired instantly
    boolean inHull = InfantryArmorDoctrine.tierOf(target) > 0;
    return delayTicks(base, d, motionOf(target), lightAt(target), inHull,
        firedRecently(target, now), stress, spread(observerId));
  }

  /** Pure delay composition, as described at the class header. */
  public static int delayTicks(int base, double distance, Motion motion, int light, boolean inHull,
      boolean firedRecently, double stress, double jitter) {
    if (base <= 0 || distance <= POINT_BLANK) return 0;
    double range = firedRecently ? 0.0 : rangeTicks(distance);
    double f = motionFactor(motion) * lightFactor(light)
        * (1.0 + clamp(stress, 0, 1)) * (0.85 + 0.30 * clamp(jitter, 0, 1));
    if (inHull) f *= 0.25; // armored targets are acquired faster
    if (firedRecently) f *= 0.30; // a recent shot gives the shooter away
    // Example: base 10, distance 26, walking, light 15, stress 0, jitter 0.5 gives range 1.7 and f
    // 1.0, so round(11.7) = 12 ticks.
    return (int) Math.max(0, Math.min(MAX_TICKS, Math.round((base + range) * f)));
  }

  /** Range term: zero up to CLEAR_RANGE, then quadratic with coefficient RANGE_GAIN, capped at
   *  RANGE_CAP_TICKS. */
  static double rangeTicks(double d) {
    if (d <= CLEAR_RANGE) return 0;
    double e = d - CLEAR_RANGE;
    // The cap of 40 is reached at about 48.5 blocks past CLEAR_RANGE, roughly 64.5 blocks away.
    return Math.min(RANGE_CAP_TICKS, e * e * RANGE_GAIN);
  }

  static double motionFactor(Motion m) {
    return switch (m) {
      case SPRINT -> 0.67;
      case WALK -> 1.00;
      case STILL -> 1.43;
      case SNEAK -> 2.50;
    };
  }

  /** Darkness as cover, nonlinear in light level.
   *  lightFactor = 1 / (0.3 + 0.7·√(light/15)): 1.00 @15 → 3.33 @0. */
  static double lightFactor(int light) {
    // Light is clamped to 0..15, so the factor always stays between 1.00 and 3.33.
    double darkCover = 0.3 + 0.7 * Math.sqrt(clamp(light, 0, 15) / 15.0);
    return 1.0 / darkCover;
  }

  /** Golden-ratio multiplicative hash → deterministic per-id spread in [0,1). */
  public static double spread(int id) { return ((id * 0x9E3779B9) >>> 16) / 65536.0; }

  private static double clamp(double v, double lo, double hi) {
    return v < lo ? lo : Math.min(v, hi);
  }

  /** How long (ticks) a shooter counts as having just fired. */
  public static final long FIRED_WINDOW_TICKS = 60;
  /** Distance (blocks) at or below which acquisition is instant. */
  public static final double POINT_BLANK = 6.0;
  /** Range (blocks) before the range term starts to accrue. */
  public static final double CLEAR_RANGE = 16.0;
  /** Quadratic coefficient of the range term (ticks per squared block past CLEAR_RANGE). */
  public static final double RANGE_GAIN = 0.017;
  /** Ceiling of the range term alone. */
  public static final double RANGE_CAP_TICKS = 40;
  /** Clamp on the total delay. */
  public static final int MAX_TICKS = 100;
  /** Base delay for infantry observers. */
  public static final int INFANTRY_BASE_TICKS = 10;
}
