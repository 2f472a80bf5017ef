// Stand-in for the SEM mod's SeekCoverGoal (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.ai.goals;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.config.common.TacticalAiConfig;
import net.nekoyuni.SimpleEnemyMod.entity.ai.tactical.TacticalCoverFinder;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.util.SoldierState;

/** A unit under fire looks for cover (at most once per cooldown) and runs to it. */
public class SeekCoverGoal extends Goal {

    public static final int SEARCH_RADIUS = 10;
    public static final float SUPPRESSION_TRIGGER = 0.3f;
    private static final double ARRIVE_SQR = 1.5 * 1.5;

    private final AbstractUnit unit;
    private long nextSearch = Long.MIN_VALUE;
    @Nullable private BlockPos spot;
    private boolean spotIsCover;

    public SeekCoverGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity threat = unit.m_5448_();
        if (threat == null || !threat.m_6084_() || unit.isMovementLocked() || unit.getCoverBlock() != null) return false;
        if (unit.getGenericSuppressionLevel() < SUPPRESSION_TRIGGER && unit.getThreatPressure() < 0.5f) return false;
        long now = unit.m_9236_().m_46467_();
        if (now < nextSearch) return false;
        nextSearch = now + TacticalAiConfig.coverSearchCooldownTicks();
        if (!TacticalCoverFinder.tryAcquireCoverSearchSlot(unit)) return false;
        TacticalCoverFinder.CoverSearchResult r = TacticalCoverFinder.findCoverOrEvasion(unit, threat, SEARCH_RADIUS);
        if (!r.hasPosition()) return false;
        spot = r.position();
        spotIsCover = r.isCover();
        return true;
    }

    @Override
    public void m_8056_() {
        unit.setSoldierState(SoldierState.SEEKING_COVER);
        unit.m_21573_().m_26519_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 1.2);
    }

    @Override
    public boolean m_8045_() {
        return spot != null && !unit.isMovementLocked() && !unit.m_21573_().m_26571_();
    }

    @Override
    public void m_8041_() {
        if (spot != null && unit.m_20275_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5) <= ARRIVE_SQR
                && spotIsCover) {
            unit.setCoverBlock(spot);
            unit.setSoldierState(SoldierState.HOLD_COVER);
        } else if (unit.getSoldierState() == SoldierState.SEEKING_COVER) {
            unit.setSoldierState(SoldierState.IDLE);
        }
        spot = null;
    }
}
