package com.ralreza.tacz_sewv.compat.lv;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.HullProfile;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.joml.Vector3f;
import org.ywzj.vehicle.api.YwzjVehicleAPI;
import org.ywzj.vehicle.custom.vehicle.BaseVehicleData;
import org.ywzj.vehicle.custom.vehicle.FixedWingVehicleData;
import org.ywzj.vehicle.custom.vehicle.RotaryWingVehicleData;
import org.ywzj.vehicle.custom.vehicle.TrackedVehicleData;
import org.ywzj.vehicle.custom.vehicle.VesselVehicleData;
import org.ywzj.vehicle.custom.vehicle.WheeledVehicleData;
import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;
import org.ywzj.vehicle.entity.vehicle.RotaryWingVehicle;
import org.ywzj.vehicle.entity.vehicle.TrackedVehicle;
import org.ywzj.vehicle.entity.vehicle.VesselVehicle;
import org.ywzj.vehicle.entity.vehicle.WheeledVehicle;
import org.ywzj.vehicle.vehicle.part.PartUnit;
import org.ywzj.vehicle.vehicle.part.WeaponUnit;

/** Type tests and cheap reads on LV hulls and vehicle data for the rest of the package. */
final class LvHulls {

    /** The crew-relevant shape of a hull. */
    enum Kind {
        WHEELED, TRACKED, VESSEL, ROTARY
    }

    private LvHulls() {
    }

    static boolean isHull(Entity e) {
        return e instanceof AbstractVehicle;
    }

    /** The hull's kind, or null for other vehicles. UAV rotorcraft are excluded. */
    @Nullable
    static Kind kindOf(Entity e) {
        if (e instanceof TrackedVehicle) return Kind.TRACKED;
        if (e instanceof WheeledVehicle) return Kind.WHEELED;
        if (e instanceof VesselVehicle) return Kind.VESSEL;
        // A rotorcraft whose data is missing or unreadable is not treated as a UAV, so it counts
        // as ROTARY.
        if (e instanceof RotaryWingVehicle rotor && !isUav(rotor)) return Kind.ROTARY;
        return null;
    }

    private static boolean isUav(AbstractVehicle v) {
        BaseVehicleData<?> d = v.getVehicleId() == null ? null : data(v.getVehicleId().toString());
        return d != null && d.isUav();
    }

    // -- Vehicle-data catalog: methods taking a string id read the data manager. --

    /** The vehicle-data record behind an id, or null if the id is unknown or malformed. */
    @Nullable
    private static BaseVehicleData<?> data(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        // A null parse result means the id is malformed, and the lookup is skipped.
        if (rl == null) return null;
        try {
            return YwzjVehicleAPI.getVehicleDataManager().getVehicleData(rl).orElse(null);
        } catch (Throwable t) {
            // An unknown id and an unreachable API both come back as null, so callers cannot tell
            // them apart.
            return null; // API unavailable
        }
    }

    /** The hull kind for a vehicle-data record, by the same mapping as {@link #kindOf}, or null. */
    @Nullable
    static Kind kindOfData(@Nullable BaseVehicleData<?> data) {
        if (data instanceof TrackedVehicleData) return Kind.TRACKED;
        if (data instanceof WheeledVehicleData) return Kind.WHEELED;
        if (data instanceof VesselVehicleData) return Kind.VESSEL;
        if (data instanceof RotaryWingVehicleData && !data.isUav()) return Kind.ROTARY;
        return null;
    }

    /** Does this id name any known vehicle data? */
    static boolean isVehicleId(String id) {
        return data(id) != null;
    }

    /** The vehicle pool an id's kind belongs to, or null when its data is unknown or of no crewable
     * kind. */
    @Nullable
    static WorldVehiclePools.Category categoryOf(String id) {
        Kind kind = kindOfData(data(id));
        if (kind == null) return null;
        return switch (kind) {
            case WHEELED, TRACKED -> WorldVehiclePools.Category.GROUND;
            case VESSEL -> WorldVehiclePools.Category.SURFACE;
            case ROTARY -> WorldVehiclePools.Category.ROTOR;
        };
    }

    /** Does this catalogue id belong to the {@code category} pool? An id whose data cannot be read
     * belongs to none. */
    static boolean isCrewableId(String id, WorldVehiclePools.Category category) {
        return categoryOf(id) == category;
    }

    /** Every vehicle-data id of this bridge's kinds, sorted; empty when the data can't be read. */
    static List<String> catalogIds() {
        List<String> out = new ArrayList<>();
        try {
            for (Map.Entry<ResourceLocation, BaseVehicleData> e : YwzjVehicleAPI.getVehicleDataManager()
                    .getVehicleData().entrySet()) {
                if (kindOfData(e.getValue()) != null) out.add(e.getKey().toString());
            }
        } catch (Throwable ignored) {
            // data unavailable → empty
        }
        out.sort(String::compareTo);
        return out;
    }

    /** Display fields for a vehicle-data id — {@code [name, kindLabel]}, or null when the id can't be
     * resolved. The name falls back to the id. */
    @Nullable
    static String[] describe(String id) {
        BaseVehicleData<?> d = data(id);
        if (d == null) return null;
        Kind kind = kindOfData(d);
        String kindLabel = kind != null ? switch (kind) {
            case WHEELED -> "Wheel";
            case TRACKED -> "Track";
            case VESSEL -> "Boat";
            case ROTARY -> "Rotor";
        } : (d instanceof FixedWingVehicleData ? "Plane" : "Fixed");
        String name = d.getName() != null ? d.getName().getString() : id;
        return new String[]{name, kindLabel};
    }

    static boolean isDestroyed(Entity e) {
        return e instanceof AbstractVehicle v && v.isDestroyed();
    }

    /** Can this hull be crewed right now? */
    static boolean isCrewable(Entity e) {
        // Fixed-wing and UAV hulls fail at kindOf. A hull also needs to be alive, not destroyed,
        // and have at least one seat.
        return e instanceof AbstractVehicle v
                && kindOf(v) != null
                && v.m_6084_()
                && !v.isDestroyed()
                && v.seats != null
                && !v.seats.isEmpty();
    }

    /** Destroyed, or at or below {@code fraction} of its max health. An unreadable (non-positive) max
     * health reports the hull sound. */
    static boolean writtenOff(AbstractVehicle v, float fraction) {
        if (v.isDestroyed()) return true;
        float max = v.getMaxHealth();
        // For example, with max 200 and fraction 0.25, health of 50 or less counts as written off.
        return max > 0 && v.getHealth() <= max * fraction;
    }

    /** The seat a passenger sits in, or -1. */
    static int seatIndexOf(AbstractVehicle v, Entity passenger) {
        if (v.seats == null) return -1;
        for (AbstractVehicle.Seat seat : v.seats) {
            // The seat's own seatIndex is returned, not its position in the list.
            if (seat.passengerId != null && seat.passengerId == passenger.m_19879_()) return seat.seatIndex;
        }
        return -1;
    }

    /** The driver seat's occupant, or null for an empty seat or an id that does not name a passenger
     * riding this hull right now. */
    @Nullable
    static Entity seat0Occupant(AbstractVehicle v) {
        if (v.seats == null || v.seats.isEmpty()) return null;
        // This reads the first listed seat by position. The occupant is confirmed to be riding
        // this hull, so a stale id gives null.
        Integer id = v.seats.get(0).passengerId;
        if (id == null || id < 0) return null;
        Entity e = v.m_9236_().m_6815_(id);
        return e != null && e.m_20202_() == v ? e : null;
    }

    /** Is some seat free? A seat with a null or -1 passenger id counts as free. */
    static boolean hasFreeSeat(AbstractVehicle v) {
        if (v.seats == null) return false;
        for (AbstractVehicle.Seat seat : v.seats) {
            if (seat.passengerId == null || seat.passengerId == -1) return true;
        }
        return false;
    }

    /** Index of the first free seat other than the driver's (seat 0), or -1. */
    static int firstFreeNonDriverSeat(AbstractVehicle v) {
        if (v.seats == null) return -1;
        for (AbstractVehicle.Seat seat : v.seats) {
            if (seat.seatIndex == 0) continue;
            if (seat.passengerId == null || seat.passengerId == -1) return seat.seatIndex;
        }
        return -1;
    }

    /** Does this mounted mob control a weapon on its hull? The driver always counts; any other seat
     * counts when its operator unit is a weapon station. */
    static boolean controlsWeapon(Mob mob) {
        if (!(mob.m_20202_() instanceof AbstractVehicle v)) return false;
        int seat = seatIndexOf(v, mob);
        // Seat 0 counts even when it has no weapon. A mob that is riding but not found in any seat
        // gets -1 and falls through to the operator check.
        if (seat == 0) return true;
        return v.getOwnOperatorUnit(mob) instanceof WeaponUnit;
    }

    /** The passenger's weapon station, or {@code null} for a weapon-less seat. */
    @Nullable
    static WeaponUnit weaponUnitOf(AbstractVehicle v, LivingEntity passenger) {
        PartUnit<?> unit = v.getOwnOperatorUnit(passenger);
        return unit instanceof WeaponUnit wu ? wu : null;
    }

    /**
     * The driving facts the pathfinder reads off a hull: kind and main-cube size. {@code null} when
     * the entity is not a crewable ground or surface hull, or has no main cube yet.
     */
    @Nullable
    static HullProfile profileOf(Entity e) {
        if (!(e instanceof AbstractVehicle v)) return null;
        Kind kind = kindOf(v);
        if (kind == null) return null;
        if (kind == Kind.ROTARY) return null;
        // The cache is checked before the main cube. A hull with no cube yet is not cached, so it
        // is retried on the next call.
        HullProfile cached = PROFILES.get(v);
        if (cached != null) return cached;
        if (v.getMainCubeOBB() == null) return null;
        Vector3f ext = v.getMainCubeOBB().obb().extents();
        // The extents are doubled and floored at 1: an x extent of 1.5 gives width 3, and 0.3
        // gives 1.
        double width = Math.max(1.0, ext.x * 2.0);
        double height = Math.max(1.0, ext.y * 2.0);
        boolean vessel = kind == Kind.VESSEL;
        // Built once per hull and cached, so every pathfind gets the same instance.
        HullProfile p = new HullProfile(kind == Kind.TRACKED, kind == Kind.WHEELED,
                vessel, vessel || canWade(v), Math.max(1.0f, v.m_274421_()), width, height, Double.NaN);
        PROFILES.put(v, p);
        return p;
    }

    /**
     * The keys are held weakly, so a hull that is gone from the world does not stay pinned by its
     * cached profile.
     */
    private static final java.util.Map<Entity, HullProfile> PROFILES = new java.util.WeakHashMap<>();

    /** The vehicle data's own wade flag; false when the record can't be read. */
    private static boolean canWade(AbstractVehicle v) {
        try {
            return YwzjVehicleAPI.getVehicleDataManager().getVehicleData(v.getVehicleId())
                    .map(BaseVehicleData::canWade).orElse(false);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Any hull within {@code box}? */
    static boolean anyIn(Level level, AABB box) {
        return !level.m_45976_(AbstractVehicle.class, box).isEmpty();
    }

    /** A crewable hull with at least one free seat. */
    static boolean boardable(Entity e) {
        return e instanceof AbstractVehicle v && isCrewable(v) && hasFreeSeat(v);
    }

    /** Does an allied, live hull (other than {@code self}) inside {@code corridor} have its inflated
     * box crossed by the segment from {@code from} to {@code to}? */
    static boolean alliedHullInCorridor(AbstractUnit shooter, Entity self,
                                        AABB corridor, Vec3 from, Vec3 to, double margin) {
        for (AbstractVehicle v : self.m_9236_().m_6443_(AbstractVehicle.class, corridor,
                h -> h != self && h.m_6084_() && !h.isDestroyed())) {
            // The margin inflates each allied hull's box before the segment test. The shooter's
            // own hull is excluded.
            if (VehicleTargeting.isAlliedVehicle(shooter, v)
                    && v.m_20191_().m_82400_(margin).m_82371_(from, to).isPresent()) return true;
        }
        return false;
    }

    /** The nearest crewable, unoccupied hull within {@code radius} that is not written off by the
     * configured health fraction and, unless stealing is allowed, carries no
     * {@code tacz_sewv_lv_player} marker — or null. */
    @Nullable
    static Entity findAbandoned(AbstractUnit unit, double radius) {
        float minHealth = SewvConfig.AUTO_BOARD_MIN_HEALTH_FRACTION.get().floatValue();
        // The player marker is consulted only when stealing is off.
        boolean steals = SewvConfig.AUTO_BOARD_STEALS_PLAYER_VEHICLES.get();
        // The nearest is chosen by distance from the unit. Only hulls with no passengers at all
        // qualify.
        return unit.m_9236_().m_6443_(AbstractVehicle.class,
                        unit.m_20191_().m_82400_(radius),
                        v -> isCrewable(v)
                                && v.m_20197_().isEmpty()
                                && !writtenOff(v, minHealth)
                                && (steals || !v.getPersistentData().m_128471_("tacz_sewv_lv_player")))
                .stream()
                .min(Comparator.comparingDouble(unit::m_20280_))
                .orElse(null);
    }
}
