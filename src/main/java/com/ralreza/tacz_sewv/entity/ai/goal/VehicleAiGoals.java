/*
 * Sets up one unit's AI in a single static call by adding goal instances, each with a priority, to
 * its two selectors. Most drive, crew and seek goals share one priority, so the selector decides
 * among them. Bail-out and the tripod standoff rank above that shared level, and grenade and
 * idle-crew rank below it.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.compat.TripodCompat;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.compat.lv.LvGoals;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Registers the vehicle, crew-served weapon and targeting AI goals onto a
 * unit. {@link StackTargetGoal}, {@link CrewTargetPriorityGoal} and
 * {@link VehicleTargetScanGoal} go on the target selector, the rest on the
 * goal selector. The tripod and LV goals are added only when those mods
 * are present.
 */
public final class VehicleAiGoals {
    /**
     * No instances: the class is only a holder for the static setup method.
     */
    private VehicleAiGoals() {}

    public static void addDriveGoals(AbstractUnit unit) {
        // Shared priority for the main block of goals; changing it moves all of them relative to
        // bail-out at 0 and the priority-2 goals.
        final int drive = 1;
        // Priority 0 ranks bail-out above every driving and crewing goal, since lower numbers win
        // in a goal selector.
        unit.f_21345_.m_25352_(0, new BailOutVehicleGoal(unit));
        unit.f_21345_.m_25352_(drive, new DriveVehicleGoal(unit));
        unit.f_21345_.m_25352_(drive, new DriveHelicopterGoal(unit));
        unit.f_21345_.m_25352_(drive, new DriveTransportHelicopterGoal(unit));
        unit.f_21345_.m_25352_(drive, new DrivePlaneGoal(unit));
        unit.f_21345_.m_25352_(drive, new DriveShipGoal(unit));
        unit.f_21345_.m_25352_(drive, new TurretGunnerGoal(unit));
        unit.f_21345_.m_25352_(drive, new VehicleMinRangeGoal(unit));
        unit.f_21345_.m_25352_(drive, new ManTowGoal(unit));
        unit.f_21345_.m_25352_(drive, new ManMortarGoal(unit));
        unit.f_21345_.m_25352_(drive, new ManType63Goal(unit));
        unit.f_21345_.m_25352_(drive, new ManVehicleMortarGoal(unit));
        unit.f_21345_.m_25352_(drive, new ManMissileSystemGoal(unit));
        unit.f_21345_.m_25352_(drive, new ManArtilleryGoal(unit));
        unit.f_21345_.m_25352_(drive, new BoardVehicleGoal(unit));
        unit.f_21345_.m_25352_(drive, new SeekAbandonedVehicleGoal(unit));
        unit.f_21345_.m_25352_(drive, new SeekTowRecoveryGoal(unit));
        unit.f_21345_.m_25352_(drive, new SeekAbandonedMortarGoal(unit));
        unit.f_21345_.m_25352_(drive, new EntrenchGoal(unit));
        unit.f_21345_.m_25352_(drive, new SeekEntrenchmentGoal(unit));
        unit.f_21345_.m_25352_(drive, new AtWeaponGoal(unit));
        unit.f_21345_.m_25352_(drive, new InvasionObjectiveGoal(unit));
        unit.f_21345_.m_25352_(2, new GrenadeThrowGoal(unit));
        unit.f_21345_.m_25352_(2, new IdleCrewGoal(unit));
        // On the target selector the scan sits at 2, so crew priority and stack targeting at 1
        // outrank it.
        unit.f_21346_.m_25352_(2, new VehicleTargetScanGoal(unit));
        unit.f_21346_.m_25352_(drive, new CrewTargetPriorityGoal(unit));
        unit.f_21346_.m_25352_(drive, new StackTargetGoal(unit));
        if (TripodCompat.present()) {
            // Added only when the tripod mod is loaded, at the same top priority as bail-out.
            unit.f_21345_.m_25352_(0, new TripodStandoffGoal(unit));
        }
        if (LvCompat.present()) {
            // LvGoals registers its own goals on this unit, only when the LV mod is present.
            LvGoals.add(unit);
        }
    }
}
