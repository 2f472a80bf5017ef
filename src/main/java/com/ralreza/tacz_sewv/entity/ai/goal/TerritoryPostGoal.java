/*
 * Walks a unit back to the centre of its territory post and stops it there. m_8036_ and m_8045_
 * both run step, which records arrival, checks eligibility and feeds the previous holding flag and
 * the squared distance into TerritorySupport.nextHolding; the goal runs only while not holding.
 * m_8037_ re-issues a path to the surface of the centre column every 16 ticks, and m_8041_ stops
 * navigation.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.bridge.ITerritoryPost;
import com.ralreza.tacz_sewv.entity.ai.support.PmcDownedSupport;
import com.ralreza.tacz_sewv.entity.ai.support.TerritorySupport;
import com.ralreza.tacz_sewv.util.LoadedTerrain;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Walks the unit back to its territory post. */
public class TerritoryPostGoal extends Goal {
    /**
     * m_8056_ zeroes nextRepath, so the first tick after starting paths immediately.
     */
    private static final int REPATH_TICKS = 16; // ~0.8s
    private static final double SPEED = 1.0;

    private final PmcUnitEntity unit;
    private final ITerritoryPost post;
    /**
     * Carried between calls because nextHolding decides from both the previous state and the
     * distance.
     */
    private boolean holding;
    private long nextRepath;

    public TerritoryPostGoal(PmcUnitEntity unit) {
        this.unit = unit;
        this.post = (ITerritoryPost) unit;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (!post.sewv$hasTerritoryPost()) return false;
        return step();
    }

    @Override
    public boolean m_8045_() {
        if (!post.sewv$hasTerritoryPost()) return false;
        return step();
    }

    /** One shared pre-pass for start and continue. */
    private boolean step() {
        // Arrival is noted before any eligibility check, so it is recorded even when the unit may
        // not walk.
        TerritorySupport.noteArrival(unit, post);
        // While the post is not reached, holding is cleared so the walk resumes.
        if (!post.sewv$hasReachedTerritoryPost()) holding = false;
        if (!eligibleNow()) return false;
        holding = TerritorySupport.nextHolding(holding, TerritorySupport.distSqToCentre(post, unit));
        return !holding;
    }

    private boolean eligibleNow() {
        if (unit.m_9236_().m_5776_()) return false;
        if (post.sewv$isTerritoryLost() || unit.m_20159_() || PmcDownedSupport.isDowned(unit)) return false;
        return !TerritorySupport.yieldsToContact(unit, post);
    }

    @Override
    public void m_8056_() {
        this.nextRepath = 0L;
    }

    @Override
    public void m_8041_() {
        unit.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        long now = unit.m_9236_().m_46467_();
        if (now < nextRepath) return;

        Level level = unit.m_9236_();
        // Flooring, not a cast, picks the column: a centre of -3.2 gives -4, where an int cast
        // would give -3.
        int x = (int) Math.floor(TerritorySupport.centreX(post));
        int z = (int) Math.floor(TerritorySupport.centreZ(post));
        if (!LoadedTerrain.loadedAt(level, x, z)) return; // avoid loading a chunk for the height lookup
        // The interval advances only once the column is loaded, so an unloaded centre is retried
        // on the next tick.
        nextRepath = now + REPATH_TICKS;
        unit.releaseMovementLock();
        // The height is taken from the motion-blocking heightmap that ignores leaves, so the path
        // ends on top of the column, not under a canopy.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        unit.m_21573_().m_26519_(x + 0.5, y, z + 0.5, SPEED);
    }
}
