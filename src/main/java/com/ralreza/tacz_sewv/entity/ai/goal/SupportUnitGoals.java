package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.support.MedicControl;

import java.util.Comparator;
import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.nekoyuni.SimpleEnemyMod.entity.ai.goals.RangedGunAttackGoal;
import net.nekoyuni.SimpleEnemyMod.entity.ai.goals.SeekCoverGoal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Role goals of the RU/US support units, set from their {@code setupRoleGoals} in place of the
 * rifleman's: engineers and combat engineers fight as riflemen (engineers also hold still while
 * flying a drone and repair friendly hulls), medics treat hurt friendly units and take cover.
 * Every support unit strikes back at attackers that are no friends.
 */
public final class SupportUnitGoals {
    /** How far (blocks) a medic or engineer looks for work. */
    private static final double WORK_RADIUS = 16.0;
    /** Ticks between treatment or repair steps. */
    private static final int STEP_TICKS = 20;
    /** Health a medic restores per step. */
    private static final float HEAL_PER_STEP = 2.0F;
    /** Fraction of a hull's maximum health an engineer restores per step. */
    private static final float REPAIR_PER_STEP = 0.05F;
    /** Work starts below this fraction of maximum health and stops once it is reached. */
    private static final float WORK_BELOW = 0.9F;

    private SupportUnitGoals() {}

    public static void engineer(AbstractUnit unit, GoalSelector goals, GoalSelector targets) {
        goals.m_25352_(0, new DroneControlLockGoal(unit));
        rifleman(unit, goals, targets);
        goals.m_25352_(4, new Work(unit, false));
    }

    public static void combatEngineer(AbstractUnit unit, GoalSelector goals, GoalSelector targets) {
        rifleman(unit, goals, targets);
    }

    public static void medic(AbstractUnit unit, GoalSelector goals, GoalSelector targets) {
        goals.m_25352_(1, new Work(unit, true));
        goals.m_25352_(2, new SeekCoverGoal(unit));
        targets.m_25352_(1, new NoFriendlyHurtByTargetGoal(unit, false));
    }

    /** The rifleman's goals (cover, gunfire) and retaliation. */
    private static void rifleman(AbstractUnit unit, GoalSelector goals, GoalSelector targets) {
        goals.m_25352_(2, new SeekCoverGoal(unit));
        goals.m_25352_(3, new RangedGunAttackGoal(unit, 1.0, 48.0F));
        targets.m_25352_(1, new NoFriendlyHurtByTargetGoal(unit, false));
    }

    /**
     * Walks to the most hurt friend in reach — a friendly unit for a medic, a friendly or empty
     * SBW hull out of combat for an engineer — and restores its health step by step.
     */
    private static final class Work extends Goal {
        private final AbstractUnit unit;
        private final boolean medic;
        @Nullable private Entity patient;
        private int step;

        Work(AbstractUnit unit, boolean medic) {
            this.unit = unit;
            this.medic = medic;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (unit.m_9236_().m_5776_() || unit.m_20159_() || !medic && unit.m_5448_() != null) return false;
            patient = unit.m_9236_().m_6249_(unit, unit.m_20191_().m_82400_(WORK_RADIUS), this::needs).stream()
                    .min(Comparator.comparingDouble(this::fraction)).orElse(null);
            return patient != null;
        }

        @Override
        public boolean m_8045_() {
            return patient != null && !unit.m_20159_() && (medic || unit.m_5448_() == null) && needs(patient)
                    && unit.m_20280_(patient) < 4 * WORK_RADIUS * WORK_RADIUS;
        }

        private boolean needs(Entity e) {
            if (!e.m_6084_() || !(medic ? e instanceof AbstractUnit : e instanceof VehicleEntity) || fraction(e) >= WORK_BELOW) return false;
            if (medic) return e instanceof AbstractUnit u && u != unit && !u.m_20159_() && VehicleTargeting.isFriendly(unit, u);
            return e instanceof VehicleEntity v && !v.isWreck()
                    && (v.m_20197_().isEmpty() || VehicleTargeting.isAlliedVehicle(unit, v));
        }

        private double fraction(Entity e) {
            if (e instanceof AbstractUnit u) return u.m_21223_() / Math.max(1.0F, u.m_21233_());
            VehicleEntity v = (VehicleEntity) e;
            return v.getHealth() / Math.max(1.0F, v.getMaxHealth());
        }

        @Override
        public void m_8056_() {
            step = STEP_TICKS;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            unit.m_21563_().m_24960_(patient, 30.0F, 30.0F);
            double reach = 2.0 + patient.m_20205_() / 2.0;
            if (unit.m_20280_(patient) > reach * reach) {
                MedicControl.setTreating(unit, false);
                if (unit.m_21573_().m_26571_()) unit.m_21573_().m_5624_(patient, 1.2);
                return;
            }
            unit.m_21573_().m_26573_();
            MedicControl.setTreating(unit, true);
            if (--step > 0) return;
            step = STEP_TICKS;
            if (patient instanceof AbstractUnit u) u.m_5634_(HEAL_PER_STEP);
            else if (patient instanceof VehicleEntity v) {
                v.setHealth(Math.min(v.getMaxHealth(), v.getHealth() + v.getMaxHealth() * REPAIR_PER_STEP));
            }
        }

        @Override
        public void m_8041_() {
            MedicControl.setTreating(unit, false);
            unit.m_21573_().m_26573_();
            patient = null;
        }
    }
}
