package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.tools.OBB;
import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.entity.ai.goal.BailOutVehicleGoal;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Per-vehicle state machine of the grouped dismount: wait for the hull to stop, then step the
 * passengers out at its rear corners on a fixed cadence — two at a time from opposite corners
 * when their number is even, otherwise one at a time on the side away from the target.
 */
public final class DismountSequence {
    /**
     * The threshold is kept squared so it can be compared with a squared speed.
     */
    private static final double HALTED_SPEED_SQ = 0.05 * 0.05;
    private static final long HALT_TIMEOUT_TICKS = 60L;
    /** Cooldown after a sequence ends or finds no riders. */
    private static final long RETRIGGER_COOLDOWN_TICKS = 100L;
    private static final int OUTWARD_STEPS = 2;
    /** Highest probe above the hull's feet level. */
    private static final int PROBE_UP = 1;
    /** Lowest probe below the hull's feet level. */
    private static final int PROBE_DOWN = 2;
    /** Height above the found feet block at which a rider is placed. */
    private static final double EXIT_LIFT = 0.5;
    /** Distance beyond the hull's reach a non-PMC rider scrambles to. */
    private static final double SCRAMBLE_PAST_HULL = 5.0;
    /** A vertex farther than this (squared) from the hull centre makes the footprint fall back to the hull width. */
    private static final double MAX_VERTEX_REACH_SQ = 1024.0;

    private enum Phase { IDLE, HALTING, EXITING }

    private Phase phase = Phase.IDLE;
    private int[] queue;
    private int head;
    private boolean paired;
    private int side;
    private double fwdX;
    private double fwdZ;
    private DismountGeometry.Footprint footprint;
    private long haltStarted;
    private long nextExitAt;
    private long cooldownUntil = Long.MIN_VALUE;
    /** AT weapons issued in this sequence. */
    private int armed;
    /** Whether riders may be issued AT weapons as they exit. */
    private boolean issueAt;
    /** Ids of the riders stepped out since the last {@link #begin}. */
    private final List<Integer> exited = new ArrayList<>();

    public boolean active() {
        return phase != Phase.IDLE;
    }

    /**
     * Starts the sequence unless it is cooling down, the hull is in water, or no rider sits
     * outside the crew seats.
     *
     * @param issueAt issue AT weapons to riders as they exit
     * @param target riders exit on the side away from it; by parity when {@code null}
     * @return {@code true} while a sequence is running
     */
    public boolean begin(AbstractUnit driver, VehicleEntity hull,
                         Set<Integer> crewSeats, @Nullable LivingEntity target, boolean issueAt) {
        // While a sequence is running, a repeat call keeps the current queue and reports it as
        // running.
        if (active()) return true;
        long now = driver.m_9236_().m_46467_();
        if (now < cooldownUntil) return false;
        if (hull.m_20069_()) return false; // no dismount while the hull is in water
        List<int[]> riders = new ArrayList<>();
        for (Entity passenger : hull.m_20197_()) {
            if (passenger instanceof AbstractUnit rider && passenger != driver) {
                int seat = hull.getSeatIndex(rider);
                // A seat index below zero, and every crew seat, are excluded.
                if (seat >= 0 && !crewSeats.contains(seat)) {
                    riders.add(new int[]{seat, rider.m_19879_()});
                }
            }
        }
        if (riders.isEmpty()) {
            // Nobody to unload: wait before checking again.
            cooldownUntil = now + RETRIGGER_COOLDOWN_TICKS;
            return false;
        }
        riders.sort((p, q) -> Integer.compare(p[0], q[0])); // seat order
        queue = new int[riders.size()];
        for (int i = 0; i < queue.length; i++) {
            queue[i] = riders.get(i)[1];
        }
        head = 0;
        // Pairing is fixed from the starting count. Riders lost later can leave one corner of a
        // pair unused.
        paired = queue.length % 2 == 0;
        // Horizontal forward of the hull, from its yaw when the direction is vertical.
        Vector3f fwd = hull.getForwardDirection();
        double flen = Math.sqrt(fwd.x() * fwd.x() + fwd.z() * fwd.z());
        if (flen < 1.0e-6) {
            // This converts degrees to radians (π/180). The -sin, cos form matches the bearing
            // convention, where yaw 0 faces +Z.
            float yaw = hull.m_146908_() * 0.017453292f;
            fwdX = -Mth.m_14031_(yaw);
            fwdZ = Mth.m_14089_(yaw);
        } else {
            fwdX = fwd.x() / flen;
            fwdZ = fwd.z() / flen;
        }
        footprint = footprint(hull, fwdX, fwdZ);
        int away = target == null ? 0 : DismountGeometry.awaySide(fwdX, fwdZ,
                target.m_20185_() - hull.m_20185_(), target.m_20189_() - hull.m_20189_());
        // When the target lies on the forward axis, or there is none, the hull id's parity picks
        // the side.
        side = away != 0 ? away : DismountGeometry.paritySide(hull.m_19879_());
        armed = 0;
        this.issueAt = issueAt;
        exited.clear();
        haltStarted = now;
        phase = Phase.HALTING;
        return true;
    }

    /**
     * Advances the sequence one tick: waits for the hull to stop, at most
     * {@link #HALT_TIMEOUT_TICKS}, then steps riders out on the exit cadence.
     */
    public void tick(AbstractUnit driver, VehicleEntity hull) {
        long now = driver.m_9236_().m_46467_();
        if (phase == Phase.HALTING) {
            boolean halted = hull.m_20184_().m_165925_() < HALTED_SPEED_SQ;
            // A hull still moving after 60 ticks is unloaded anyway.
            if (!halted && now - haltStarted < HALT_TIMEOUT_TICKS) {
                return;
            }
            phase = Phase.EXITING;
            nextExitAt = now; // first exit on this tick
        }
        if (now < nextExitAt) return;
        boolean cleared;
        if (paired) {
            cleared = exitNext(hull, 1);
            // With pairs, corner +1 is tried first, then -1. The step counts as cleared if either
            // rider left.
            cleared |= exitNext(hull, -1);
        } else {
            cleared = exitNext(hull, side);
        }
        // If no live rider remains aboard, the sequence ends at once with its cooldown.
        if (!cleared) {
            finish(now);
            return;
        }
        nextExitAt = now + DismountGeometry.EXIT_INTERVAL_TICKS;
        // Once the queue is used up, the sequence finishes now instead of waiting another 10
        // ticks.
        if (head >= queue.length) finish(now);
    }

    /** Ends a running sequence and starts the cooldown. */
    public void abort(long now) {
        if (active()) {
            finish(now);
        }
    }

    private void finish(long now) {
        phase = Phase.IDLE;
        queue = null;
        footprint = null;
        cooldownUntil = now + RETRIGGER_COOLDOWN_TICKS;
    }

    /** Steps out the next queued rider still alive and aboard, skipping stale entries; {@code false} when none is left. */
    private boolean exitNext(VehicleEntity hull, int corner) {
        while (head < queue.length) {
            // head advances before the check, so stale ids are consumed and never tried again.
            Entity entity = hull.m_9236_().m_6815_(queue[head++]);
            // Entries that are dead, not a unit, or riding something else are skipped.
            if (entity instanceof AbstractUnit rider && rider.m_6084_() && rider.m_20202_() == hull) {
                exitOne(hull, rider, corner);
                return true;
            }
        }
        return false;
    }

    /** Ids of the riders stepped out since the last {@link #begin}. */
    public List<Integer> exited() {
        return exited;
    }

    private void exitOne(VehicleEntity hull, AbstractUnit rider, int corner) {
        // The rider is recorded as exited even when no exit spot is found.
        exited.add(rider.m_19879_());
        // The first rider gets an AT weapon, later ones by chance up to the cap; a failed
        // issue does not use up a slot.
        if (issueAt
                && (armed == 0 || armed < EasyMode.maxAtGunners()
                    && rider.m_217043_().m_188500_() < EasyMode.atSecondGunnerChance())
                && SmallArmsSupport.issueAtWeapon(rider)) {
            armed++;
        }
        // Requested corner first, then the opposite one.
        int used = corner;
        Vec3 spot = exitSpot(hull, corner);
        // If both corners fail, the rider is dismounted but not repositioned.
        if (spot == null) {
            used = -corner;
            spot = exitSpot(hull, used);
        }
        rider.m_8127_();
        if (spot != null) {
            // Place the rider at the spot, facing outward from the corner.
            double[] out = DismountGeometry.outward(used, fwdX, fwdZ);
            // This converts radians to degrees. atan2(-x, z) inverts the -sin, cos yaw convention,
            // so the rider faces along the outward direction.
            float yaw = (float) (Mth.m_14136_(-out[0], out[1]) * 57.2957763671875);
            rider.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, yaw, rider.m_146909_());
            rider.m_5618_(yaw);
            rider.m_5616_(yaw);
            rider.m_20256_(Vec3.f_82478_);
            rider.f_19789_ = 0.0F;
        }
        // PMC units are placed but are not sent to scramble.
        if (!(rider instanceof PmcUnitEntity)) {
            // Scramble clear of the hull: its corner reach plus a margin.
            DismountGeometry.Footprint fp = footprint;
            // For rear -3 and halfWidth 4, the clearance is 5 + 5 = 10 blocks from the hull
            // position.
            double clearance = Math.sqrt(fp.rear() * fp.rear() + fp.halfWidth() * fp.halfWidth())
                    + SCRAMBLE_PAST_HULL;
            BailOutVehicleGoal.requestDismountScramble(rider, hull.m_20182_(), clearance);
        }
    }

    /**
     * Feet position at the rear corner on {@code side}, moving outward up to
     * {@link #OUTWARD_STEPS} steps and probing from {@link #PROBE_UP} above to
     * {@link #PROBE_DOWN} below the hull's feet level; {@code null} when none is found or a
     * probed chunk is not loaded.
     */
    @Nullable
    private Vec3 exitSpot(VehicleEntity hull, int side) {
        double[] off = DismountGeometry.cornerOffset(footprint, side, fwdX, fwdZ);
        double[] out = DismountGeometry.outward(side, fwdX, fwdZ);
        Level level = hull.m_9236_();
        int hullFeet = Mth.m_14107_(hull.m_20186_());
        for (int step = 0; step <= OUTWARD_STEPS; step++) {
            double x = hull.m_20185_() + off[0] + out[0] * step;
            double z = hull.m_20189_() + off[1] + out[1] * step;
            int bx = Mth.m_14107_(x);
            int bz = Mth.m_14107_(z);
            // Each outward step probes four levels, from hullFeet + 1 down to hullFeet - 2, so 3
            // steps make at most 12 probes.
            for (int y = hullFeet + PROBE_UP; y >= hullFeet - PROBE_DOWN; y--) {
                BlockPos feet = new BlockPos(bx, y, bz);
                // An unloaded chunk abandons the whole corner, including further outward steps.
                if (!level.m_46749_(feet)) return null; // chunk not loaded
                if (BailOutSupport.isStandable(level, feet)
                        && BailOutSupport.isPassable(level, feet.m_6630_(2))) {
                    // The unfloored x and z keep the rider on the exact corner line rather than at
                    // the centre of the block.
                    return new Vec3(x, y + EXIT_LIFT, z);
                }
            }
        }
        return null;
    }

    private static DismountGeometry.Footprint footprint(VehicleEntity hull, double fwdX, double fwdZ) {
        double fallback = hull.m_20205_() * 0.5;
        List<OBB> obbs;
        try {
            // Any failure while reading the boxes falls back to the width-based square.
            obbs = hull.getOBBs();
        } catch (Throwable t) {
            obbs = null;
        }
        if (obbs == null || obbs.isEmpty()) {
            return DismountGeometry.footprint(null, 0, fwdX, fwdZ, fallback);
        }
        // Each box gets 16 slots, for 8 vertices of 2 coordinates.
        double[] xz = new double[obbs.size() * 16];
        int n = 0;
        for (OBB obb : obbs) {
            // Turret and empty parts are left out of the footprint.
            if (obb.part == OBB.Part.TURRET || obb.part == OBB.Part.EMPTY) {
                continue;
            }
            for (Vector3d v : obb.getVertices()) {
                // This stops once the next pair no longer fits, guarding against boxes with more
                // than 8 vertices.
                if (n * 2 + 1 >= xz.length) {
                    break; // array full
                }
                double wx = v.x - hull.m_20185_();
                double wz = v.z - hull.m_20189_();
                // A single vertex more than 32 blocks from the centre discards every vertex
                // gathered and uses the fallback square.
                if (wx * wx + wz * wz > MAX_VERTEX_REACH_SQ) {
                    return DismountGeometry.footprint(null, 0, fwdX, fwdZ, fallback);
                }
                xz[n * 2] = wx;
                xz[n * 2 + 1] = wz;
                n++;
            }
        }
        return DismountGeometry.footprint(xz, n, fwdX, fwdZ, fallback);
    }
}
