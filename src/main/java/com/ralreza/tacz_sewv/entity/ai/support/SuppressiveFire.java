package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Suppressive fire from a vehicle's machine gun at a block position. Claims are
 * keyed by dimension, faction, owner and grid cell and renewed on every fire
 * cycle, so an unordered hull does not take over a cell another hull of the same
 * side is working.
 */
public final class SuppressiveFire {

    /** Length of a suppression window in ticks. */
    public static final long WINDOW_TICKS = 120L;

    /** A claim counts as live for this many ticks after it was last renewed. */
    static final long HEARTBEAT_TICKS = 20L;

    /** Edge length, in blocks, of the grid cells claims are keyed by. */
    static final int CELL = 8;

    /** Cone of the beaten zone, in degrees. */
    static final double SPREAD_DEG = 1.5;
    /** Clamp on the beaten-zone radius, in blocks. */
    static final double MIN_SPREAD = 0.75;
    /**
     * tan(1.5°) ≈ 0.0262, so the radius stays at 0.75 up to about 29 blocks and grows linearly
     * beyond that (50 blocks gives 1.31). It caps at 3.0 beyond about 115 blocks.
     */
    static final double MAX_SPREAD = 3.0;

    /** Fire only while the barrel is within this angle, in degrees, of the aim point. */
    static final double ALIGN_DEG = 4.0;

    /** The hull holding a cell and the tick it last renewed the claim. */
    private record Claim(int hullId, long heartbeat) {}

    /**
     * Keyed by the string from key(), giving one claim per cell and side.
     */
    private static final Map<String, Claim> CLAIMS = new HashMap<>();

    /** How long a hull's machine-gun seat and slot are cached. */
    static final long MG_CACHE_TICKS = 40L;

    /** hull id -> machine-gun seat, its weapon slot and the tick the entry expires. */
    private record MgCache(int seat, int slot, long until) {}
    private static final Map<Integer, MgCache> MG = new HashMap<>();

    /** Next tick at which lapsed claims and cache entries are swept. */
    private static long nextSweep = Long.MIN_VALUE;

    private SuppressiveFire() {}

    /** Config switch; false while the config is not loaded yet. */
    public static boolean enabled() {
        try {
            return SewvConfig.SUPPRESSIVE_FIRE_ENABLED.get();
        } catch (IllegalStateException unbaked) {
            return false; // config not loaded yet
        }
    }

    /** Seat index of a unit passenger whose seat has a machine-gun weapon slot
     *  (role 1), or -1. */
    public static int machineGunSeat(VehicleEntity hull) {
        for (Entity p : hull.m_20197_()) {
            if (!(p instanceof AbstractUnit)) continue;
            int seat = hull.getSeatIndex(p);
            // Returns the first unit passenger found with a role-1 slot; non-unit passengers are
            // skipped.
            if (seat >= 0 && VehicleWeapons.slotForRole(hull, seat, 1) >= 0) {
                return seat;
            }
        }
        return -1;
    }

    /** The cached seat for {@code hull}, rescanned at most once per {@link #MG_CACHE_TICKS}. */
    public static int machineGunSeat(VehicleEntity hull, long now) {
        return mg(hull, now).seat;
    }

    /** The cached machine-gun seat and slot for {@code hull}, rescanned at most
     *  once per {@link #MG_CACHE_TICKS}. */
    private static MgCache mg(VehicleEntity hull, long now) {
        MgCache c = MG.get(hull.m_19879_());
        // A -1 result is cached too, so a gunner who boards is noticed only once the 40-tick entry
        // expires.
        if (c == null || now >= c.until) {
            int seat = machineGunSeat(hull);
            int slot = seat < 0 ? -1
                    : VehicleWeapons.slotForRole(hull, seat, 1);
            c = new MgCache(seat, slot, now + MG_CACHE_TICKS);
            MG.put(hull.m_19879_(), c);
        }
        return c;
    }

    /** May this hull work the crew's cell? True when the cell is unclaimed,
     *  claimed by this hull, or the claim is older than one heartbeat. */
    public static boolean claimable(AbstractUnit crew, VehicleEntity hull, BlockPos grid, long now) {
        Claim c = CLAIMS.get(key(crew, grid));
        // A claim renewed at tick 100 blocks other hulls through tick 120 and becomes free at 121.
        return c == null || c.hullId == hull.m_19879_()
                || (now - c.heartbeat) > HEARTBEAT_TICKS;
    }

    /** True while any claim held by this hull is live. */
    public static boolean isSuppressing(VehicleEntity hull, long now) {
        for (Claim c : CLAIMS.values()) {
            if (c.hullId == hull.m_19879_() && now - c.heartbeat <= HEARTBEAT_TICKS) return true;
        }
        return false;
    }

    /**
     * One fire cycle at {@code grid}: select the machine gun, aim at a point in
     * the beaten zone around the cell and fire when the barrel is within
     * {@link #ALIGN_DEG}, in step with the gun's rate of fire, and no ally is in
     * the way. Returns false when the seat has no unit gunner or no machine gun,
     * or an unordered crew cannot claim the cell; true otherwise. When
     * {@code ordered}, each fired round counts towards the order.
     */
    public static boolean tick(AbstractUnit crew, VehicleEntity hull, int seat, BlockPos grid,
                               long now, boolean ordered) {
        // The gunner is whoever sits in the seat; crew only supplies the claim key and the order
        // to credit.
        if (seat < 0 || !(hull.getNthEntity(seat) instanceof AbstractUnit gunner)) return false;

        // Unordered fire respects other hulls' live claims.
        if (!ordered && !claimable(crew, hull, grid, now)) return false;

        MgCache cached = mg(hull, now);
        // The cached slot is trusted only for the cached seat; any other seat is looked up fresh.
        int mg = cached.seat == seat ? cached.slot
                : VehicleWeapons.slotForRole(hull, seat, 1);
        if (mg < 0) return false;

        // The claim is renewed before every later gate, so it stays live on ticks that fire
        // nothing. Putting it before sweep keeps the sweep from dropping it.
        CLAIMS.put(key(crew, grid), new Claim(hull.m_19879_(), now));
        sweep(now);

        if (hull.getWeaponIndex(seat) != mg) hull.setWeaponIndex(seat, mg);

        // Aim at a point in the beaten zone rather than the cell centre.
        Vec3 from = hull.getShootPos(gunner, 1.0f);
        // The block centre raised by 0.5 lies on the block's top face.
        Vec3 centre = Vec3.m_82512_(grid).m_82520_(0, 0.5, 0);
        Vec3 aim = beatenZone(from, centre, gunner.m_19879_(), now);
        Vec3 dir = aim.m_82546_(from);
        // The aim point is too close to aim at. The cycle still counts as handled and the claim
        // stays.
        if (dir.m_82556_() < 1.0e-4) return true;

        if (seat == hull.getTurretControllerIndex() && hull.hasTurret()) {
            hull.turretAutoAimFromVector(dir.m_82541_());
        } else {
            gunner.m_7618_(EntityAnchorArgument.Anchor.EYES, aim);
        }

        // Shoot only on ticks matching the gun's interval between rounds.
        int intervalTicks = Math.max(1, (int) Math.ceil(
                HEARTBEAT_TICKS / (hull.vehicleWeaponRpm(gunner) / 60.0)));
        // This uses the absolute tick, so fire falls on multiples of the interval.
        if (now % intervalTicks != 0) return true;

        // Rounding can push the dot product of unit vectors just past ±1, where acos returns NaN.
        // Since NaN > ALIGN_DEG is false, the alignment check would pass without the clamp.
        double err = Math.toDegrees(Math.acos(clampCos(
                hull.getShootVec(gunner, 1.0f).m_82541_().m_82526_(dir.m_82541_()))));
        if (err > ALIGN_DEG) return true;

        // Hold fire while allies are in the line of fire or near the aim point.
        if (VehicleTargeting.alliedInLineOfFire(gunner, hull, from, aim)) return true;
        if (VehicleTargeting.friendlyNearPoint(gunner, aim,
                SewvConfig.FRIENDLY_FIRE_VEHICLE_RADIUS.get())) return true;
        if (!hull.canShoot(gunner)) return true;

        // A suppression shot has no target entity.
        hull.vehicleShoot(gunner, (UUID) null, aim);
        // Only ordered fire credits rounds to a batch.
        if (ordered) SuppressOrders.noteRound(crew);
        return true;
    }

    /**
     * Aim point inside the beaten zone around {@code centre}: within
     * {@link #spreadRadius} of it horizontally, with a smaller vertical offset.
     * The distance from the centre is {@code radius × sqrt(u)}, spreading points
     * evenly over the disc. The point is redrawn per gunner every 10 ticks.
     */
    public static Vec3 beatenZone(Vec3 from, Vec3 centre, int gunnerId, long now) {
        double radius = spreadRadius(from.m_82554_(centre));
        // Integer division holds one aim point for ten ticks (0–9, 10–19, ...).
        long step = now / 10L;
        double ang = hash01(gunnerId, step) * Math.PI * 2.0;
        // Separate seeds keep angle, distance and height independent. Taking sqrt of a uniform
        // value spreads points evenly over the disc's area.
        double rad = Math.sqrt(hash01(gunnerId * 31 + 7, step));
        // The vertical offset lies in [-radius/4, radius/4), which is ±0.75 blocks at the 3.0 cap.
        return centre.m_82520_(Math.cos(ang) * radius * rad,
                (hash01(gunnerId * 17 + 3, step) - 0.5) * radius * 0.5,
                Math.sin(ang) * radius * rad);
    }

    /** Beaten-zone radius (blocks) at {@code range}: the spread cone over that
     *  distance, clamped to [{@link #MIN_SPREAD}, {@link #MAX_SPREAD}]. */
    public static double spreadRadius(double range) {
        double raw = range * Math.tan(Math.toRadians(SPREAD_DEG));
        return Math.max(MIN_SPREAD, Math.min(MAX_SPREAD, raw));
    }

    /** Hashes {@code (a, b)} to a double in [0, 1). */
    static double hash01(long a, long b) {
        long h = a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31; h *= 0x94D049BB133111EBL; h ^= h >>> 29;
        // The top 53 bits scaled by 2^-53 give a value in [0, 1) at full double precision.
        return (h >>> 11) * 0x1.0p-53;
    }

    private static double clampCos(double v) {
        return Math.max(-1.0, Math.min(1.0, v));
    }

    private static String key(AbstractUnit crew, BlockPos grid) {
        CrewFacts.Faction faction = CrewFacts.factionOfCrew(crew);
        // Non-PMC crews key with "null" as owner, so they share cells with every other ownerless
        // crew of their faction.
        UUID owner = crew instanceof PmcUnitEntity pmc ? pmc.getOwnerUUID() : null;
        // floorDiv keeps negative coordinates in the right cell: x = -1 falls in cell -1, not 0.
        // Height is ignored, so each cell is an 8×8 column.
        return crew.m_9236_().m_46472_().m_135782_() + "|" + faction + "|" + owner + "|"
                + Math.floorDiv(grid.m_123341_(), CELL) + "," + Math.floorDiv(grid.m_123343_(), CELL);
    }

    /** Drop lapsed claims and expired cache entries; runs at most every 200 ticks
     *  and only bounds map growth. */
    private static void sweep(long now) {
        if (now < nextSweep) return;
        // The sweep runs at most once per 200 ticks; the initial Long.MIN_VALUE makes the first
        // call sweep.
        nextSweep = now + 200L;
        CLAIMS.values().removeIf(c -> (now - c.heartbeat) > HEARTBEAT_TICKS);
        MG.values().removeIf(c -> now >= c.until);
    }

    /** Drop all claims and cached seats. */
    public static void clearAll() {
        CLAIMS.clear();
        MG.clear();
        // Reset so the next fire cycle sweeps immediately.
        nextSweep = Long.MIN_VALUE;
    }
}
