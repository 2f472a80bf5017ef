package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.bridge.IEntrenched;
import com.ralreza.tacz_sewv.entity.ai.sensor.ThreatBearing;
import com.ralreza.tacz_sewv.entity.ai.support.CoverHoldGeometry;
import com.ralreza.tacz_sewv.entity.ai.support.CoverHoldSearch;
import com.ralreza.tacz_sewv.entity.ai.support.EntrenchSupport;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Picks where a freshly entrenched unit digs in: against the nearest threat within
 * {@link CoverHoldGeometry#THREAT_RANGE}, the cover SEM finds around the unit becomes its dug-in
 * spot ({@link EntrenchSupport#digAt}), which {@link EntrenchGoal} walks it to and holds. With no
 * threat or no cover, it stays where it dug in. Once per entrenchment; the goal never runs.
 */
public class SeekEntrenchmentGoal extends Goal {
    private final AbstractUnit unit;
    /** The spot has been sought for the current entrenchment. */
    private boolean sought;

    public SeekEntrenchmentGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        if (!(unit.m_9236_() instanceof ServerLevel level) || unit.m_20159_()) return false;
        if (!(unit instanceof IEntrenched e) || !e.sewv$isEntrenched()) {
            sought = false;
            return false;
        }
        if (sought) return false;
        Vec3 threat = ThreatBearing.nearest(level, unit, unit.m_20182_(), CoverHoldGeometry.THREAT_RANGE);
        if (threat == null) {
            sought = true;
            return false;
        }
        CoverHoldSearch.Result found = CoverHoldSearch.search(unit, unit.m_20183_(), threat);
        // A busy search slot is tried again next tick.
        if (found == null) return false;
        sought = true;
        if (found.cover()) EntrenchSupport.digAt(unit, found.spot());
        return false;
    }
}
