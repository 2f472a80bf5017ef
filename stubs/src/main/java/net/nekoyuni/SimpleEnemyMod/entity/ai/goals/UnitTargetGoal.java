// Stand-in for the SEM mod's unit target goal (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.ai.goals;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.ai.sensing.TacticalLineOfSightHelper;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Picks the unit's target: an ordered target for a PMC, else the last hostile attacker, else the
 * nearest hostile it can see.
 */
public class UnitTargetGoal extends Goal {

    public static final double SCAN_RANGE = 48.0;
    public static final double KEEP_RANGE = 64.0;
    private static final int SCAN_INTERVAL = 10;

    private final AbstractUnit unit;
    @Nullable private LivingEntity candidate;

    public UnitTargetGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (unit instanceof PmcUnitEntity pmc && pmc.getOrder() == OrderType.CEASE_FIRE) return false;
        if ((unit.f_19797_ + unit.m_19879_()) % SCAN_INTERVAL != 0) return false;
        candidate = pick();
        return candidate != null;
    }

    @Nullable
    private LivingEntity pick() {
        if (unit instanceof PmcUnitEntity pmc && pmc.getOrder() == OrderType.ATTACK_THAT_TARGET) {
            Entity ordered = unit.m_9236_().m_6815_(pmc.getAttackTargetId());
            if (ordered instanceof LivingEntity le && le.m_6084_()) return le;
        }
        LivingEntity attacker = unit.m_21188_();
        if (attacker != null && attacker.m_6084_() && unit.isHostileTo(attacker)) return attacker;
        List<LivingEntity> near = unit.m_9236_().m_6443_(LivingEntity.class, unit.m_20191_().m_82400_(SCAN_RANGE),
                e -> unit.isHostileTo(e));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : near) {
            double d = unit.m_20280_(e);
            if (d < bestDist && d <= SCAN_RANGE * SCAN_RANGE
                    && TacticalLineOfSightHelper.hasFoliageTransparentLineOfSight(unit, e)) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    @Override
    public void m_8056_() {
        unit.m_6710_(candidate);
    }

    @Override
    public boolean m_8045_() {
        LivingEntity t = unit.m_5448_();
        if (t == null || !unit.m_6779_(t)) return false;
        if (unit instanceof PmcUnitEntity pmc && pmc.getOrder() == OrderType.CEASE_FIRE) return false;
        return unit.m_20280_(t) <= KEEP_RANGE * KEEP_RANGE;
    }

    @Override
    public void m_8041_() {
        unit.m_6710_(null);
        candidate = null;
    }
}
