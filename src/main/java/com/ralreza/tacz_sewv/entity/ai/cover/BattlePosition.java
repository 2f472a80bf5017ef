package com.ralreza.tacz_sewv.entity.ai.cover;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.PathBudget;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Battle Positions: an armour group latches a chosen tile (plus an optional
 * alternate) and holds it under a lease that shots fired on station renew.
 *
 * Pure decision logic lives in static methods; the small amount of mutable
 * latch state lives in instances of this class.
 */
public final class BattlePosition {

    /** The latch's answer to its engagement: stay, move to the alternate, or let go. */
    public enum Verdict { KEEP, SWAP, DROP }

    /** Most a group may swing off its latched bearing and keep the tile. */
    public static final double MAX_DRIFT_RAD = Math.toRadians(45.0);

    /** Pressure at or above which a settled group gives up the tile. */
    public static final double SWAP_PRESSURE = 0.5;
    /** Ticks on station before pressure may move the group. */
    public static final long SETTLE_TICKS = 2 * 20L;

    /** Ticks after arrival, or after the last shot on station, during
     *  which the group counts as working the position. */
    public static final long WORK_TICKS = 10 * 20L;

    /** How long after a swap further breakers still keep the position. */
    public static final long BREAKER_SWAP_WINDOW = 8 * 20L;

    /** Added to half the hull width to give the arrival radius. */
    public static final double ARRIVE_PAD = 3.0D;

    /** Ticks before the next pick after a latch or a drop. */
    public static final long PICK_COOLDOWN = 10 * 20L;

    /** New picks granted per level per server tick. */
    static final int PICKS_PER_TICK = 2;

    /** Longest wait, in ticks, handed to PathBudget for a refused pick. */
    static final int PICK_MAX_WAIT = 40;

    /** Per level: {tick of the slot count, picks granted that tick}. */
    private static final Map<Level, long[]> PICK_SLOTS =
            new WeakHashMap<>();

    /**
     * Latch state. A null primary means nothing is latched. Every tick field uses Long.MIN_VALUE
     * for "not set", and the code compares against that exact value.
     */
    @Nullable private Vec3 primary;
    @Nullable private Vec3 alternate;
    private boolean hullDown;
    private boolean swapped;
    private double pickedBearing;
    private long leaseUntil = Long.MIN_VALUE;
    private long arrivedAt = Long.MIN_VALUE;
    private long swappedAt = Long.MIN_VALUE;
    private long nextPickAt = Long.MIN_VALUE;
    private long refusedSince = Long.MIN_VALUE;
    private double leaseScale = 1.0;

    /** Thresholds under which a steady group still wants a position. */
    public static final double OPPORTUNE_PRESSURE = 0.3;
    public static final double OPPORTUNE_FORCE_RATIO = 0.8;
    public static final double OPPORTUNE_HEALTH = 0.6;
    public static final double OPPORTUNE_CONFIDENCE = 40.0;

    /**
     * The drop checks run before pressure is weighed, so a latch that is blocked, too close,
     * drifted or expired drops even when an alternate exists.
     */
    public static Verdict decide(boolean engaged, boolean blocked,
            double driftRad, double targetDistance,
            double minDistance, long now, long leaseUntil,
            long onStationTicks, double pressure, boolean hasAlternate) {
        if (!engaged || blocked) return Verdict.DROP;
        if (targetDistance < minDistance) return Verdict.DROP;
        if (driftRad > MAX_DRIFT_RAD) return Verdict.DROP;
        // Strict comparison: the lease still holds on the tick equal to leaseUntil.
        if (now > leaseUntil) return Verdict.DROP;
        // Pressure is ignored for the first SETTLE_TICKS (40) on station, so a group that has just
        // arrived is not moved at once.
        boolean pressed = onStationTicks >= SETTLE_TICKS && pressure >= SWAP_PRESSURE;
        if (pressed) return hasAlternate ? Verdict.SWAP : Verdict.DROP;
        return Verdict.KEEP;
    }

    /** Freshly arrived, or fired from the position recently. */
    public static boolean working(long now, long arrivedAt, long lastShot) {
        if (arrivedAt == Long.MIN_VALUE) return false;
        if (now - arrivedAt <= WORK_TICKS) return true;
        // A shot from before arrival never counts. Example: arrived 100, shot 250, now 400 gives
        // 300 > 200 and 150 <= 200, so the group is working.
        return lastShot != Long.MIN_VALUE && lastShot >= arrivedAt
                && now - lastShot <= WORK_TICKS;
    }

    /** Bold groups never take a position, cautious ones always, steady ones when the fight is going badly. */
    public static boolean wantsPosition(double caution, double pressure,
            double forceRatio, double health, double confidence) {
        return switch (Doctrine.Temperament.of(caution)) {
            case BOLD -> false;
            case CAUTIOUS -> true;
            case STEADY -> pressure >= OPPORTUNE_PRESSURE
                    || forceRatio < OPPORTUNE_FORCE_RATIO
                    || health < OPPORTUNE_HEALTH
                    || confidence < OPPORTUNE_CONFIDENCE;
        };
    }

    /** Lease multiplier from caution clamped to [0, 1]: 0.5 to 1.5. */
    public static double leaseScale(double caution) {
        // Caution 0.25 gives 0.75, and a 600-tick lease becomes 450. Caution 3.0 is clamped to 1
        // and gives 1.5.
        return 0.5 + Math.max(0.0, Math.min(1.0, caution));
    }

    /** A shot fired since arrival extends the lease to that shot plus a full lease. */
    public static long renewLease(long leaseUntil, long arrivedAt,
            long lastShot, long leaseTicks) {
        // The max means a renewal never shortens the lease. Example: lease 600, shot at 1000, so
        // leaseUntil becomes at least 1600.
        if (arrivedAt != Long.MIN_VALUE && lastShot != Long.MIN_VALUE && lastShot >= arrivedAt)
            return Math.max(leaseUntil, lastShot + leaseTicks);
        return leaseUntil;
    }

    /** Smallest absolute angle between two bearings, in [0, PI]. */
    public static double bearingDelta(double a, double b) {
        // Example: a=0.1, b=6.2 gives d=6.1, which is above PI, so the result is 2*PI-6.1, about
        // 0.18.
        double d = Math.abs(a - b) % (Math.PI * 2.0);
        return d > Math.PI ? Math.PI * 2.0 - d : d;
    }

    @Nullable
    public Vec3 point() { return primary; }

    public boolean latched() { return primary != null; }

    public boolean hullDown() { return hullDown; }

    public boolean hasAlternate() { return alternate != null; }

    public boolean onStation() { return arrivedAt != Long.MIN_VALUE; }

    public long leaseUntil() { return leaseUntil; }

    public long arrivedAt() { return arrivedAt; }

    public double pickedBearing() { return pickedBearing; }

    public static double arriveRadius(VehicleEntity hull) {
        return hull.m_20205_() * 0.5 + ARRIVE_PAD;
    }

    /** Stamps the arrival time once the hull is within the arrival radius of the primary tile. */
    public void markArrival(VehicleEntity hull, long now) {
        // Arrival is stamped only once per tile, so WORK_TICKS counts from the first entry. Only
        // horizontal distance is checked.
        if (primary == null || arrivedAt != Long.MIN_VALUE) return;
        double r = arriveRadius(hull);
        double dx = primary.f_82479_ - hull.m_20185_();
        double dz = primary.f_82481_ - hull.m_20189_();
        if (dx * dx + dz * dz <= r * r) arrivedAt = now;
    }

    public void renew(long lastShot) {
        leaseUntil = renewLease(leaseUntil, arrivedAt, lastShot, scaledLease());
    }

    public boolean mayPick(long now) {
        return primary == null && now >= nextPickAt;
    }

    /** Takes one of the level's per-tick pick slots, remembering when refusals began. */
    public boolean acquirePickSlot(Level level, long now) {
        // One counter per level, reset when the tick changes. WeakHashMap entries go once a level
        // is no longer referenced.
        long[] slot = PICK_SLOTS.computeIfAbsent(level, l -> new long[] {Long.MIN_VALUE, 0L});
        if (slot[0] != now) {
            slot[0] = now;
            slot[1] = 0L;
        }
        // Wait time counts from this latch's first refused attempt. It returns to zero once a slot
        // is granted.
        long waited = refusedSince == Long.MIN_VALUE ? 0L : now - refusedSince;
        if (!PathBudget.decide((int) slot[1], PICKS_PER_TICK, waited, PICK_MAX_WAIT, false)) {
            if (refusedSince == Long.MIN_VALUE) refusedSince = now;
            return false;
        }
        // Only granted picks use up the tick's allowance.
        slot[1]++;
        refusedSince = Long.MIN_VALUE;
        return true;
    }

    /** Latches a pick; a null pick only starts the pick cooldown. */
    public void latch(@Nullable CoverQuery.BattlePick pick, double bearing,
            long now, double leaseScale) {
        // The cooldown starts even for a null pick, so a failed search is not retried on the next
        // tick.
        nextPickAt = now + PICK_COOLDOWN;
        if (pick == null) return;
        primary = pick.primary();
        alternate = pick.alternate();
        hullDown = pick.hullDown();
        swapped = false;
        pickedBearing = bearing;
        this.leaseScale = leaseScale;
        // This must follow the leaseScale assignment, because scaledLease reads the new scale.
        leaseUntil = now + scaledLease();
        arrivedAt = Long.MIN_VALUE;
        swappedAt = Long.MIN_VALUE;
    }

    /** Moves onto the alternate tile with a fresh lease; false if there is none. */
    public boolean swap(long now) {
        if (alternate == null) return false;
        primary = alternate;
        alternate = null;
        // The alternate tile is never treated as hull-down.
        hullDown = false;
        swapped = true;
        swappedAt = now;
        arrivedAt = Long.MIN_VALUE;
        leaseUntil = now + scaledLease();
        return true;
    }

    /**
     * A breaker hit the position: swap to the alternate once, keep the
     * swapped tile through the swap window, otherwise drop it.
     */
    public boolean onBreaker(long now) {
        if (primary == null) return false;
        // Only the first breaker swaps. swapped stays true until drop or a new latch.
        if (!swapped && swap(now)) return true;
        // Example: swapped at 1000, so breakers up to tick 1160 keep the swapped tile.
        if (swapped && now - swappedAt <= BREAKER_SWAP_WINDOW) return true;
        drop(now);
        return false;
    }

    public void drop(long now) {
        // The cooldown is applied only when something was latched. The max keeps a longer cooldown
        // already set.
        if (primary != null) nextPickAt = Math.max(nextPickAt, now + PICK_COOLDOWN);
        primary = null;
        alternate = null;
        hullDown = false;
        swapped = false;
        arrivedAt = Long.MIN_VALUE;
        swappedAt = Long.MIN_VALUE;
        leaseUntil = Long.MIN_VALUE;
    }

    public void clear() {
        drop(Long.MIN_VALUE);
        // This overwrites whatever cooldown the drop above computed from MIN_VALUE, so the next
        // pick is allowed at once.
        nextPickAt = Long.MIN_VALUE;
        refusedSince = Long.MIN_VALUE;
    }

    public static boolean enabled() {
        try {
            // Any failure reading the config counts as enabled.
            return SewvConfig.BATTLE_POSITIONS_ENABLED.get();
        } catch (Throwable unbaked) {
            // config not loaded yet
            return true;
        }
    }

    private long scaledLease() {
        // Example: 600 ticks at scale 1.5 gives 900.
        return Math.round(leaseTicks() * leaseScale);
    }

    static long leaseTicks() {
        try {
            return SewvConfig.BATTLE_POSITION_LEASE_TICKS.get();
        } catch (Throwable unbaked) {
            // config not loaded yet
            return 600L;
        }
    }
}
