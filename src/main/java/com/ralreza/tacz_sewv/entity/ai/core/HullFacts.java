package com.ralreza.tacz_sewv.entity.ai.core;

import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineInfo;
import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;
import com.atsuishio.superbwarfare.data.vehicle.subdata.SeatInfo;
import com.atsuishio.superbwarfare.entity.vehicle.base.ArtilleryEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Hull classification of SBW {@link VehicleEntity} hulls (static), plus the per-hull driving facts
 * one driver hands to {@link VehicleDriver} (instance: the attached hull, its {@link HullProfile},
 * its learned {@link HullPace} and its tuned engine rates).
 */
public final class HullFacts {

    /** What a hull can carry troops as, for drop and rappel choices. */
    public enum CarrierKind { NONE, GROUND, SHIP, ROTOR, PLANE }

    /** Name and ammo fragments that mark an anti-air weapon. */
    private static final String[] AA_CUES = {
            "_aa", "aa_", "flak", "sam", "stinger", "igla", "zsu", "tunguska", "pantsir", "gepard", "anti_air"
    };
    /** A turret that elevates at least this far (degrees) counts as able to engage aircraft. */
    private static final float AA_MIN_PITCH = 70.0f;
    /** Unarmed seats besides the driver a hull needs to count as a troop carrier. */
    private static final int IFV_MIN_DISMOUNTS = 2;
    /** Planning pace (blocks/tick) of a hull with neither a measured nor a tuned pace. */
    static final double FALLBACK_PACE = 0.3;
    /** Planning acceleration (blocks/tick²) of a hull with no tuned acceleration. */
    static final double FALLBACK_ACCEL = 0.02;

    @Nullable private Entity hull;
    @Nullable private HullProfile profile;
    @Nullable private HullPace.Rec pace;
    /** Tuned forward and backward speed and acceleration (NaN when the hull does not say). */
    private double fwdRate = Double.NaN;
    private double backRate = Double.NaN;
    private double accel = Double.NaN;

    public HullFacts() {
    }

    // ---- classification ----

    /** The hull's engine type; EMPTY when its data cannot be read. */
    public static EngineType engineType(VehicleEntity hull) {
        try {
            EngineType t = hull.computed().getEngineType();
            return t == null ? EngineType.EMPTY : t;
        } catch (Throwable t) {
            return EngineType.EMPTY;
        }
    }

    public static boolean isHelicopterHull(VehicleEntity hull) {
        return engineType(hull) == EngineType.HELICOPTER;
    }

    public static boolean isPlaneHull(VehicleEntity hull) {
        return engineType(hull) == EngineType.AIRCRAFT;
    }

    public static boolean isShipHull(VehicleEntity hull) {
        return engineType(hull) == EngineType.SHIP;
    }

    /** Wheeled or tracked: a hull that drives over ground. */
    public static boolean isGroundMobileHull(VehicleEntity hull) {
        EngineType t = engineType(hull);
        return t == EngineType.WHEEL || t == EngineType.TRACK;
    }

    /**
     * A ground or emplaced hull that can engage aircraft: a seat weapon named as anti-air, or a
     * turret that elevates to {@link #AA_MIN_PITCH} or more. Flying hulls are never counted.
     */
    public static boolean isAntiAirHull(VehicleEntity hull) {
        if (engineType(hull).flies()) return false;
        for (int s = 0; s < hull.getMaxPassengers(); s++) {
            for (String w : weaponsOf(hull, s)) {
                String name = w.toLowerCase(Locale.ROOT);
                for (String cue : AA_CUES) {
                    if (name.contains(cue)) return true;
                }
            }
        }
        return hull.hasTurret() && hull.getTurretMaxPitch() >= AA_MIN_PITCH;
    }

    /**
     * An infantry fighting vehicle: a ground hull with a main gun or missile (a slot that is not a
     * machine gun) and at least {@link #IFV_MIN_DISMOUNTS} unarmed seats besides the driver's.
     */
    public static boolean isIfvHull(VehicleEntity hull) {
        if (!isGroundMobileHull(hull)) return false;
        boolean heavy = false;
        int dismounts = 0;
        for (int s = 0; s < hull.getMaxPassengers(); s++) {
            List<String> weapons = weaponsOf(hull, s);
            if (weapons.isEmpty()) {
                // Seat 0 is the driver's, never a dismount.
                if (s > 0) dismounts++;
                continue;
            }
            for (int slot = 0; slot < weapons.size(); slot++) {
                if (VehicleWeapons.isRealWeapon(hull, s, slot) && VehicleWeapons.slotRole(hull, s, slot) != VehicleWeapons.ROLE_MG) {
                    heavy = true;
                }
            }
        }
        return heavy && dismounts >= IFV_MIN_DISMOUNTS;
    }

    /** An emplaced piece of artillery: a fixed hull with an armed seat, not yet a wreck. */
    public static boolean isArtilleryHull(ArtilleryEntity hull) {
        if (hull.isWreck() || engineType(hull) != EngineType.FIXED) return false;
        for (int s = 0; s < hull.getMaxPassengers(); s++) {
            if (!weaponsOf(hull, s).isEmpty()) return true;
        }
        return false;
    }

    /**
     * Whether a unit could still climb into a crew seat: the driver's seat (0) or an armed seat
     * that nobody holds, on a hull that is not a wreck and not full.
     */
    public static boolean hasFreeClimbSeat(VehicleEntity hull) {
        if (hull.isWreck() || hull.m_20197_().size() >= hull.getMaxPassengers()) return false;
        for (int s = 0; s < hull.getMaxPassengers(); s++) {
            if (hull.getNthEntity(s) != null) continue;
            if (s == 0 || !weaponsOf(hull, s).isEmpty()) return true;
        }
        return false;
    }

    /** What the hull carries troops as. */
    public static CarrierKind carrierKindOf(VehicleEntity hull) {
        return switch (engineType(hull)) {
            case HELICOPTER -> CarrierKind.ROTOR;
            case AIRCRAFT -> CarrierKind.PLANE;
            case SHIP -> CarrierKind.SHIP;
            case WHEEL, TRACK -> CarrierKind.GROUND;
            default -> CarrierKind.NONE;
        };
    }

    /** The weapon names of a seat; empty for a missing seat. */
    static List<String> weaponsOf(VehicleEntity hull, int seat) {
        try {
            SeatInfo info = hull.getSeat(seat);
            return info == null || info.weapons() == null ? List.of() : info.weapons();
        } catch (Throwable t) {
            return List.of();
        }
    }

    // ---- per-hull driving facts ----

    /**
     * Binds these facts to {@code hull}: its profile, its type's learned pace and, for SBW hulls,
     * the engine's tuned speed (reverse runs at half of it) and acceleration.
     */
    public void attachProfile(Entity hull, HullProfile profile) {
        this.hull = hull;
        this.profile = profile;
        this.pace = HullPace.of(hull.m_6095_());
        this.fwdRate = Double.NaN;
        this.backRate = Double.NaN;
        this.accel = Double.NaN;
        if (hull instanceof VehicleEntity v) {
            try {
                EngineInfo info = new EngineInfo(v.computed().getEngineInfo());
                if (info.getMaxSpeed() > 0) {
                    fwdRate = info.getMaxSpeed();
                    backRate = info.getMaxSpeed() * 0.5;
                }
                if (info.getAcceleration() > 0) accel = info.getAcceleration();
            } catch (Throwable ignored) {
                // Unreadable engine data leaves the rates unknown.
            }
        }
    }

    /** The attached hull, or null before {@link #attachProfile}. */
    @Nullable
    public Entity hull() {
        return hull;
    }

    @Nullable
    public HullProfile profile() {
        return profile;
    }

    /** The learned pace record of the attached hull's type. */
    @Nullable
    public HullPace.Rec pace() {
        return pace;
    }

    /** Forward pace for planning: measured, else tuned, else {@link #FALLBACK_PACE}. */
    public double forwardPace() {
        double v = HullPace.forward(pace, fwdRate);
        return v > 0 ? v : FALLBACK_PACE;
    }

    /** Backward pace for planning: measured, else scaled from the tuned rates, else half the forward pace. */
    public double backwardPace() {
        double v = HullPace.backward(pace, fwdRate, backRate);
        return v > 0 ? v : forwardPace() * 0.5;
    }

    /** Acceleration for planning: tuned, else {@link #FALLBACK_ACCEL}. */
    public double acceleration() {
        return accel > 0 ? accel : FALLBACK_ACCEL;
    }
}
