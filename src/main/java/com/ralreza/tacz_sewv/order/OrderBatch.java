package com.ralreza.tacz_sewv.order;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.support.VehicleFormation;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Tags units that received the same order with a shared batch id, and tracks
 * whether each unit has reached its ordered destination.
 */
public final class OrderBatch {

    public static final String TAG = "sewv:order_batch";
    /** True once the unit reached the ordered cell; cleared by a new stamp,
     *  by {@link #clearReached}, or once the unit drifts away again. */
    public static final String TAG_REACHED = "sewv:move_reached";

    /** Arrival radius for a unit on foot. */
    private static final double FOOT_REACH = 6.0;
    /** Past this distance from the cell a reached order has been left behind
     *  and the "arrived" mark is stale. */
    private static final double DRIFT = 12.0;

    /**
     * This flag is shared by all levels. A nested edit() turns suppression off when the inner call
     * returns.
     */
    private static boolean editing;

    private OrderBatch() {
    }

    /**
     * Stamp the unit with a batch id derived from its owner and the current
     * game time. Skipped on the client and while {@link #edit} runs.
     */
    public static void stamp(Entity unit) {
        if (editing || unit.m_9236_().m_5776_()) {
            return;
        }
        long owner = 0L;
        if (unit instanceof PmcUnitEntity pmc) {
            UUID id = pmc.getOwnerUUID();
            if (id != null) {
                // A unit without an owner uses owner 0.
                owner = id.getMostSignificantBits() ^ id.getLeastSignificantBits();
            }
        }
        // Same owner and same game tick give the same batch id.
        CompoundTag data = unit.getPersistentData();
        // For example, owner 0 at game time 1000 gives mix(1000). All units stamped in that tick
        // by one owner share it. mix never yields 0, so of() returning 0 still means unstamped.
        data.m_128356_(TAG, mix(owner * 31L + unit.m_9236_().m_46467_()));
        // A new batch starts out not reached.
        data.m_128473_(TAG_REACHED);
    }

    /**
     * Put the given units into a fresh batch whose id is derived from
     * {@code seed}.
     */
    public static void detach(Iterable<? extends Entity> units, long seed) {
        // Nearby seeds give unrelated ids. Unlike stamp, this keeps any TAG_REACHED mark.
        long id = mix(seed ^ 0x5DEECE66DL);
        for (Entity e : units) {
            e.getPersistentData().m_128356_(TAG, id);
        }
    }

    /** The batch key, or 0 for a unit that was never stamped. */
    public static long of(Entity unit) {
        return unit.getPersistentData().m_128454_(TAG);
    }

    /** Run a change with {@link #stamp} suppressed for its duration. */
    public static void edit(Runnable replan) {
        editing = true;
        try {
            replan.run();
        } finally {
            editing = false;
        }
    }

    /** Drop the unit's "arrived" mark. */
    public static void clearReached(Entity unit) {
        unit.getPersistentData().m_128473_(TAG_REACHED);
    }

    /**
     * Has this unit arrived at its slot for the ordered cell? Vehicles use
     * {@link VehicleTargeting#arrivalDistance}, units on foot a fixed radius.
     * The mark is sticky: set on first arrival, released only once the unit
     * has drifted past {@code max(DRIFT, reach)} from the destination.
     */
    public static boolean reached(PmcUnitEntity pmc, Vec3 cell) {
        Entity ridden = pmc.m_20201_();
        // Measure against the unit's formation slot when there is one.
        Vec3 dest = cell;
        double range;
        if (ridden instanceof VehicleEntity vehicle) {
            BlockPos slot = VehicleFormation.formationSlotPos(
                    pmc.m_9236_(), pmc, cell);
            if (slot != null) {
                dest = Vec3.m_82539_(slot);
            }
            // Two blocks of slack over the vehicle's own arrival distance.
            range = VehicleTargeting.arrivalDistance(pmc, vehicle) + 2.0;
        } else {
            Vec3 footSlot = VehicleFormation.formationSlotCenter(pmc, cell);
            if (footSlot != null) {
                dest = footSlot;
            }
            range = FOOT_REACH;
        }
        double dx = ridden.m_20185_() - dest.f_82479_;
        double dz = ridden.m_20189_() - dest.f_82481_;
        // Only horizontal distance counts; height is ignored.
        double d2 = dx * dx + dz * dz;
        CompoundTag data = pmc.getPersistentData();
        boolean was = data.m_128471_(TAG_REACHED);
        // This is hysteresis. On foot the mark is set within 6 blocks and kept out to 12. A
        // vehicle range above 12 sets and releases at the same radius.
        if (!was && d2 <= range * range) {
            data.m_128379_(TAG_REACHED, true);
            return true;
        }
        // Exactly at the release radius the mark is kept.
        if (was && d2 > Math.max(DRIFT, range) * Math.max(DRIFT, range)) {
            data.m_128473_(TAG_REACHED);
            return false;
        }
        return was;
    }

    /**
     * Scrambles the bits so neighbouring inputs give unrelated ids. 0 is remapped to 1 so a
     * stamped unit never reads as unstamped.
     */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        return z == 0L ? 1L : z;
    }
}
