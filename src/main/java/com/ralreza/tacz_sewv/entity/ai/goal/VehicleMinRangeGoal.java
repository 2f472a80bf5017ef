package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * While a unit rides a vehicle and has a target, drops that target once it
 * comes closer (horizontally) than {@link #MIN_ENGAGE_DISTANCE_SQ} to the
 * vehicle. Helicopters in a firing run and planes keep their target.
 */
public class VehicleMinRangeGoal extends Goal {

    /** Targets inside this squared horizontal distance are dropped. */
    public static final double MIN_ENGAGE_DISTANCE_SQ = 5.0D * 5.0D;

    private final AbstractUnit unit;
    private VehicleEntity vehicle;

    public VehicleMinRangeGoal(AbstractUnit unit) {
        this.unit = unit;
        // No flags: this goal never blocks movement, looking or targeting goals.
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        // Rechecked every time m_8045_ runs, so the vehicle field follows the current mount.
        if (unit.m_20202_() instanceof VehicleEntity v) {
            this.vehicle = v;
            // Only active when there is a target to drop.
            return unit.m_5448_() != null;
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = unit.m_5448_();
        // The vehicle field is set only by m_8036_ and stays null until the unit has ridden a
        // VehicleEntity.
        if (target == null || vehicle == null) return;
        // Height is ignored: a target 3 blocks out and 20 below gives distSq 9, which is under 25,
        // so it is dropped.
        double dx = target.m_20185_() - vehicle.m_20185_();
        double dz = target.m_20189_() - vehicle.m_20189_();
        double distSq = dx * dx + dz * dz;
        // The bound is exclusive: dx 3 and dz 4 give exactly 25, so the target is kept.
        if (distSq >= MIN_ENGAGE_DISTANCE_SQ) return;

        // Too close: clear the target, unless a helicopter is mid firing run
        // or the hull is a plane.
        if (HullFacts.isHelicopterHull(vehicle)
                && com.ralreza.tacz_sewv.entity.ai.goal.DriveHelicopterGoal.inFiringRun(vehicle)) return;
        if (HullFacts.isPlaneHull(vehicle)) return;
        unit.m_6710_(null);
    }
}
