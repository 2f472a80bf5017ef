package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.order.OrderReport;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * State of the cover-and-hold order. Each unit's order lives in its persistent data under
 * {@link #TAG}; units ordered together form a batch, so the owner gets one report when the
 * whole batch is in position and one when it is released.
 */
public final class CoverHoldOrders {
    private CoverHoldOrders() {}

    public static final String TAG = "sewv:cover_hold";

    /** Longest hold, in seconds. */
    public static final int MAX_HOLD_SECONDS = 120;

    /** Step of the hold duration, in seconds. */
    public static final int HOLD_STEP_SECONDS = 10;

    /** Radius of the cover search on foot. */
    public static final int FOOT_SEARCH_RADIUS = 12;

    // Keys inside the TAG compound.
    private static final String SPOT = "Spot";
    private static final String ORIGIN_X = "OriginX";
    private static final String ORIGIN_Z = "OriginZ";
    private static final String THREAT_X = "ThreatX";
    private static final String THREAT_Y = "ThreatY";
    private static final String THREAT_Z = "ThreatZ";
    private static final String HOLDING = "Holding";
    private static final String HOLD_TICKS = "HoldTicks";
    private static final String DEADLINE = "Deadline";
    private static final String MOUNTED = "Mounted";
    private static final String OPEN = "Open";

    /**
     * One unit's order as read from its persistent data.
     *
     * @param spot the spot to hold, {@code null} if none is set
     * @param holding {@code true} once the unit has reached the spot
     * @param mounted the unit holds while driving its own vehicle
     * @param open the spot is held in the open rather than in cover
     */
    public record Order(@Nullable BlockPos spot, double originX, double originZ, Vec3 threat,
                        boolean holding, boolean mounted, boolean open) {}

    /** Units ordered together, with the counts behind the owner's reports. */
    private static final class Batch {
        @Nullable
        final UUID owner;
        int members;
        int arrived;
        int open;
        int released;

        Batch(@Nullable UUID owner) {
            this.owner = owner;
        }
    }

    /**
     * Batches live only in this map, keyed by m_19879_(), and one Batch object is shared by all
     * its units. A unit with an order tag but no entry here still holds, but never counts toward a
     * report.
     */
    private static final Map<Integer, Batch> BATCHES = new HashMap<>();

    /** Puts the units into a new batch, taking each out of any older one. */
    public static void beginBatch(Collection<? extends AbstractUnit> units, @Nullable UUID owner) {
        if (units.isEmpty()) {
            return;
        }
        Batch batch = new Batch(owner);
        for (AbstractUnit unit : units) {
            // Leaving first lowers the older batch's member count, so that batch's report waits
            // only for the units it still has.
            leaveBatch(unit);
            BATCHES.put(unit.m_19879_(), batch);
            batch.members++;
        }
    }

    /**
     * @param spot the spot to hold, or {@code null}
     * @param holdTicks length of the hold; zero or less holds without a deadline
     * @param open the spot is held in the open rather than in cover
     */
    public static void write(AbstractUnit unit, @Nullable BlockPos spot,
                             double originX, double originZ, Vec3 threat, long holdTicks,
                             boolean mounted, boolean open) {
        // A fresh compound replaces the whole order, dropping HOLDING and DEADLINE, so a rewritten
        // order always starts in transit. Batch membership is left alone.
        CompoundTag tag = new CompoundTag();
        if (spot != null) {
            // The spot key is optional. When it is absent, active() returns a null spot.
            tag.m_128356_(SPOT, spot.m_121878_());
        }
        tag.m_128347_(ORIGIN_X, originX);
        tag.m_128347_(ORIGIN_Z, originZ);
        tag.m_128347_(THREAT_X, threat.f_82479_);
        tag.m_128347_(THREAT_Y, threat.f_82480_);
        tag.m_128347_(THREAT_Z, threat.f_82481_);
        tag.m_128356_(HOLD_TICKS, holdTicks);
        tag.m_128379_(MOUNTED, mounted);
        tag.m_128379_(OPEN, open);
        unit.getPersistentData().m_128365_(TAG, tag);
    }

    public static boolean has(AbstractUnit unit) {
        return unit.getPersistentData().m_128441_(TAG);
    }

    /**
     * The unit's order, or {@code null} if it has none. A mounted order is cleared once the
     * unit no longer drives a vehicle, a foot order once the unit rides anything, and a hold
     * past its deadline expires.
     */
    @Nullable
    public static Order active(AbstractUnit unit, long now) {
        CompoundTag all = unit.getPersistentData();
        if (!all.m_128441_(TAG)) {
            return null;
        }
        CompoundTag tag = all.m_128469_(TAG);
        boolean mounted = tag.m_128471_(MOUNTED);
        // Driving means riding a VehicleEntity whose m_146895_() is this unit itself, not merely
        // being a passenger.
        boolean driving = unit.m_20202_() instanceof VehicleEntity hull
                && hull.m_146895_() == unit;
        // A mounted order needs driving, and a foot order needs riding nothing. A mismatch clears
        // the order and the batch entry without counting a release.
        if (mounted ? !driving : unit.m_20202_() != null) {
            clear(unit);
            return null;
        }
        boolean holding = tag.m_128471_(HOLDING);
        // DEADLINE is written only on arrival, so it is read only once holding. An open-ended hold
        // stores Long.MAX_VALUE and never reaches this.
        if (holding && now >= tag.m_128454_(DEADLINE)) {
            // Expiry, unlike clear(), counts toward the batch's release report.
            expire(unit);
            return null;
        }
        // The spot is stored packed into a single long.
        BlockPos spot = tag.m_128441_(SPOT) ? BlockPos.m_122022_(tag.m_128454_(SPOT)) : null;
        return new Order(spot,
                tag.m_128459_(ORIGIN_X), tag.m_128459_(ORIGIN_Z),
                new Vec3(tag.m_128459_(THREAT_X), tag.m_128459_(THREAT_Y), tag.m_128459_(THREAT_Z)),
                holding, mounted, tag.m_128471_(OPEN));
    }

    /** Whether the unit has reached its spot and is holding. */
    public static boolean holding(AbstractUnit unit) {
        return has(unit) && unit.getPersistentData().m_128469_(TAG).m_128471_(HOLDING);
    }

    /** Whether the unit has an order but has not reached its spot yet. */
    public static boolean transit(AbstractUnit unit) {
        return has(unit) && !unit.getPersistentData().m_128469_(TAG).m_128471_(HOLDING);
    }

    /** Replaces the spot and the open flag of an existing order. */
    public static void setSpot(AbstractUnit unit, BlockPos spot, boolean open) {
        if (!has(unit)) {
            return;
        }
        CompoundTag tag = unit.getPersistentData().m_128469_(TAG);
        tag.m_128356_(SPOT, spot.m_121878_());
        tag.m_128379_(OPEN, open);
    }

    /** The spot is reached: start the deadline and report once the whole batch has arrived. */
    public static void arrive(AbstractUnit unit, long now) {
        if (!has(unit)) {
            return;
        }
        CompoundTag tag = unit.getPersistentData().m_128469_(TAG);
        // A repeat arrival is ignored so the deadline is not restarted and the batch is not
        // counted twice.
        if (tag.m_128471_(HOLDING)) {
            return;
        }
        tag.m_128379_(HOLDING, true);
        tag.m_128356_(DEADLINE, CoverHoldGeometry.deadline(now, tag.m_128454_(HOLD_TICKS)));
        Batch batch = BATCHES.get(unit.m_19879_());
        if (batch == null) {
            return;
        }
        batch.arrived++;
        // Open arrivals are counted so the report can say how many units hold without cover.
        if (tag.m_128471_(OPEN)) {
            batch.open++;
        }
        // The report fires once, on the arrival (or, in leaveBatch, the departure of a unit in
        // transit) that makes the count equal the current member count.
        if (batch.arrived == batch.members) {
            reportInCover(unit.m_20194_(), batch);
        }
    }

    /** Drops the unit's order and takes it out of its batch. */
    public static void clear(AbstractUnit unit) {
        leaveBatch(unit);
        unit.getPersistentData().m_128473_(TAG);
    }

    /** Forgets all batches. */
    public static void clearAll() {
        BATCHES.clear();
    }

    private static void expire(AbstractUnit unit) {
        unit.getPersistentData().m_128473_(TAG);
        // Expiry removes the entry but leaves members unchanged, so released is compared with the
        // full batch size. leaveBatch, by contrast, lowers members.
        Batch batch = BATCHES.remove(unit.m_19879_());
        if (batch == null) {
            return;
        }
        batch.released++;
        if (batch.released == batch.members) {
            reportReleased(unit.m_20194_(), batch);
        }
    }

    /** Takes the unit out of its batch, if it has one. */
    private static void leaveBatch(AbstractUnit unit) {
        Batch batch = BATCHES.remove(unit.m_19879_());
        if (batch != null) {
            batch.members--;
            if (holding(unit)) {
                batch.arrived--;
                if (unit.getPersistentData().m_128469_(TAG).m_128471_(OPEN)) {
                    batch.open--;
                }
            } else if (batch.members > 0 && batch.arrived == batch.members) {
                reportInCover(unit.m_20194_(), batch);
            }
        }
    }

    private static void reportInCover(@Nullable MinecraftServer server, Batch batch) {
        ServerPlayer player = owner(server, batch);
        if (player == null) {
            return;
        }
        // If every unit found cover, the report is a green line. Otherwise it is a yellow line
        // carrying the number held in the open.
        Component what = batch.open == 0
                ? Component.m_237115_("message.tacz_sewv.cover_hold.in_cover")
                    .m_130940_(ChatFormatting.GREEN)
                : Component.m_237110_("message.tacz_sewv.cover_hold.in_cover_open", batch.open)
                    .m_130940_(ChatFormatting.YELLOW);
        OrderReport.ok(player, NetworkHandler.orderLine("cover_hold", batch.members, what));
    }

    private static void reportReleased(@Nullable MinecraftServer server, Batch batch) {
        ServerPlayer player = owner(server, batch);
        if (player == null) {
            return;
        }
        OrderReport.ok(player, NetworkHandler.orderLine("cover_hold", batch.members,
                Component.m_237115_("message.tacz_sewv.cover_hold.released")
                    .m_130940_(ChatFormatting.YELLOW)));
    }

    @Nullable
    private static ServerPlayer owner(@Nullable MinecraftServer server, Batch batch) {
        // With no server, no owner or no remaining members, nothing is reported.
        if (server == null || batch.owner == null || batch.members <= 0) {
            return null;
        }
        // An owner who is not online gives null, and the report is dropped.
        return server.m_6846_().m_11259_(batch.owner);
    }
}
