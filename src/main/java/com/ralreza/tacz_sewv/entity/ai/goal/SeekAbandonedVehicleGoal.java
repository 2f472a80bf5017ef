package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.MortarEntity;
import com.atsuishio.superbwarfare.entity.vehicle.Type63Entity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.ICaptureOrder;
import com.ralreza.tacz_sewv.bridge.IMortarCrew;
import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;
import com.ralreza.tacz_sewv.compat.NpcVehicleOverrides;
import com.ralreza.tacz_sewv.compat.TripodCompat;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.sensor.CombatantIndex;
import com.ralreza.tacz_sewv.item.LockItem;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;

/**
 * Make an idle RU/US unit claim a nearby <em>abandoned</em> vehicle.
 *
 * <p>The goal never starts itself: when a scan finds a candidate, the unit is
 * handed a boarding plan through {@link IVehicleBoarder} with
 * {@code passengerOnly=false}, and the boarding logic takes it from there.
 *
 * <p>Only strictly idle units scan: no attack target, not riding, no capture
 * order, not crewing a mortar and not already boarding.
 *
 * <p>The scan is throttled on a cooldown that backs off while nothing is found,
 * so it is not a per-tick box scan for every unit.
 */
public class SeekAbandonedVehicleGoal extends Goal {

    /** Base scan interval in ticks, used again as soon as a candidate is found. */
    private static final int SCAN_INTERVAL = 40;
    /**
     * Upper clamp for the adaptive backoff scan interval. The interval doubles
     * each time a scan finds no candidate (up to this ceiling) and resets to
     * {@link #SCAN_INTERVAL} as soon as a candidate is found.
     */
    private static final int MAX_SCAN_INTERVAL = 200;

    private final AbstractUnit unit;
    private int scanCooldown;
    private int scanInterval = SCAN_INTERVAL; // current adaptive interval (ticks)

    public SeekAbandonedVehicleGoal(AbstractUnit unit) {
        this.unit = unit;
        // No flags: this goal never holds movement or look control.
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        if (!shouldScan()) return false;
        // Post-decrement: the scan runs on the call that finds the cooldown at 0, so a fresh goal
        // scans on its first check.
        if (scanCooldown-- > 0) return false;

        Entity hull = findAbandonedVehicle();
        // Adaptive backoff: a hull found resets to the base cadence; an empty
        // field doubles toward MAX_SCAN_INTERVAL.
        scanInterval = hull == null ? Math.min(MAX_SCAN_INTERVAL, scanInterval * 2) : SCAN_INTERVAL;
        // Backoff from the base: 40, 80, 160, then clamped at 200 checks between scans while
        // nothing is found.
        scanCooldown = scanInterval;
        if (hull != null) {
            IVehicleBoarder b = (IVehicleBoarder) unit; // gate-checked above
            // Hand over to the boarding path as a driver-capable plan.
            b.tacz_sewv$setMountTargetId(hull.m_19879_());
            b.tacz_sewv$setPassengerOnly(false);
            b.tacz_sewv$setBoarding(true);
        }
        // Always false: the whole scan runs as a side effect of this check, and the goal itself
        // never runs.
        return false; // never starts: the boarding plan takes over
    }

    private boolean shouldScan() {
        if (unit.m_9236_().m_5776_()) return false;                 // server only
        if (!SewvConfig.AUTO_BOARD_ENABLED.get()) return false;
        if (!(unit instanceof RUunitEntity) && !(unit instanceof USunitEntity)) return false;
        if (unit.m_20159_()) return false;                          // already riding
        if (unit instanceof ICaptureOrder co && co.sewv$hasCaptureOrder()) return false; // has a capture order
        if (unit.m_5448_() != null) return false;                   // not idle
        if (unit instanceof IMortarCrew mc && mc.sewv$getMortarTargetId() != -1) return false;
        // This cast assumes every unit implements IVehicleBoarder; the cast when a hull is found
        // depends on the same assumption.
        return !((IVehicleBoarder) unit).tacz_sewv$isBoarding();    // one plan at a time
    }

    /** Nearest abandoned vehicle within the scan radius that still has a free
     *  seat after counting units already boarding it, or null. */
    private Entity findAbandonedVehicle() {
        double radius = SewvConfig.AUTO_BOARD_SCAN_RADIUS.get();
        List<VehicleEntity> found = unit.m_9236_().m_6443_(VehicleEntity.class,
                unit.m_20191_().m_82400_(radius), v -> isAbandoned(v));
        // Nearest first.
        found.sort(Comparator.comparingDouble(unit::m_20280_));
        CombatantIndex.Snapshot snap = CombatantIndex.snapshot(unit.m_9236_());
        int pick = -1;
        for (int i = 0; i < found.size(); i++) {
            VehicleEntity v = found.get(i);
            // Free seats must exceed units already heading there. Example: 4 seats, 1 rider and 2
            // pending boarders gives 3 > 2, so it is picked; with 3 pending it is skipped.
            if (v.getMaxPassengers() - v.m_20197_().size() > pendingBoarders(snap, v, radius)) {
                pick = i;
                break;
            }
        }
        Entity best = pick < 0 ? null : found.get(pick);

        // Vehicles from the LV compat layer compete on distance.
        Entity lvHull = LvCompat.findAbandoned(unit, radius);
        // Both sides use squared distance, so the comparison is consistent.
        if (lvHull != null && (best == null || unit.m_20280_(lvHull) < unit.m_20280_(best))) {
            return lvHull;
        }
        return best;
    }

    /** Number of other units currently boarding the given vehicle, taken from
     *  the shared combatant snapshot. */
    private int pendingBoarders(CombatantIndex.Snapshot snap, VehicleEntity v, double radius) {
        // Without a snapshot, seats are judged by current passengers alone.
        if (snap == null) return 0;
        int vid = v.m_19879_();
        int n = 0;
        // Example: a radius of 24 counts boarders within 32 of the hull.
        double pad = radius + 8.0; // search margin around the hull
        for (CombatantIndex.Entry e : snap.query(v.m_20185_(), v.m_20189_(), pad,
                v.m_20186_() - pad, v.m_20186_() + pad)) {
            // The scanning unit is never boarding here, but is excluded so its own plan is never
            // counted.
            if (e.living == unit || !(e.living instanceof IVehicleBoarder b)) continue;
            boolean sameHull = b.tacz_sewv$isBoarding() && b.tacz_sewv$getMountTargetId() == vid;
            if (sameHull) n++;
        }
        return n;
    }

    /** Whether a vehicle may be claimed: alive, not a wreck, boardable by NPCs,
     *  not locked, healthy enough and, unless configured otherwise, not last
     *  driven by a player. */
    private boolean isAbandoned(VehicleEntity v) {
        if (!v.m_6084_() || v.isWreck()) return false; // dead or wrecked
        if (TripodCompat.blocksClaim(unit, v.m_20182_())) return false;
        if (v instanceof MortarEntity || v instanceof Type63Entity) return false;
        if (v.getMaxPassengers() <= 0) return false; // no seats to board
        if (NpcVehicleOverrides.refusesNpcRiders(v)) return false;
        if (LockItem.isLocked(v)) return false;
        // An occupied hull is only a candidate while it has a free climb seat.
        if (!v.m_20197_().isEmpty() && !HullFacts.hasFreeClimbSeat(v)) return false;
        float max = v.getMaxHealth();
        // A non-positive max health skips the check. Example: fraction 0.5 and max 100 reject
        // health below 50.
        if (max > 0.0F && v.getHealth()
                < max * SewvConfig.AUTO_BOARD_MIN_HEALTH_FRACTION.get().floatValue()) return false;

        // When stealing is allowed, the last driver is never looked up.
        if (SewvConfig.AUTO_BOARD_STEALS_PLAYER_VEHICLES.get()) return true;
        LivingEntity last = lastDriverOf(v);
        return !(last instanceof Player);
    }

    /** Last driver as a living entity, or null; any failure reads as none. */
    private static LivingEntity lastDriverOf(VehicleEntity v) {
        try {
            // A failed lookup counts as no driver, which leaves the vehicle claimable.
            return v.getLastDriver() instanceof LivingEntity le ? le : null;
        } catch (Exception ignored) {
            return null;
        }
    }
}
