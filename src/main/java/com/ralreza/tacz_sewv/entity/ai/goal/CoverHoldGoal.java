package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.entity.ai.support.CoverHoldOrders;
import com.ralreza.tacz_sewv.entity.ai.support.CoverHoldSearch;
import com.ralreza.tacz_sewv.entity.ai.support.PmcDownedSupport;
import com.ralreza.tacz_sewv.entity.ai.support.SuppressOrders;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.util.SoldierState;

/**
 * Executes the active cover-hold order (CoverHoldOrders): searches for a spot
 * around the order's origin, walks there, then holds it facing the threat.
 * Gives up and holds in place if walking stops making progress.
 */
public class CoverHoldGoal extends Goal {
    /**
     * Both are compared squared against the distance. A walking unit arrives within 2.5 blocks
     * (6.25), and a holding unit walks back once it is more than 1.5 blocks (2.25) from the spot.
     */
    private static final double ARRIVE = 2.5;
    private static final double SETTLE = 1.5;
    private static final double LEASH = 6.0;
    /**
     * A walk that goes 600 ticks without a new best distance gives up and holds where it stands.
     */
    private static final long STALL_TICKS = 600L;
    private static final long REPATH_TICKS = 20L;
    private static final double SPEED = 1.1;

    private final PmcUnitEntity unit;
    /**
     * Starts at MAX_VALUE so the first walking tick always counts as progress.
     */
    private double bestDistSq = Double.MAX_VALUE;
    private long lastProgress = Long.MIN_VALUE;
    private long nextPath;

    public CoverHoldGoal(PmcUnitEntity unit) {
        this.unit = unit;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || !unit.m_6084_()) { return false; }
        if (!CoverHoldOrders.has(unit) || PmcDownedSupport.isDowned(unit)) { return false; }
        CoverHoldOrders.Order active = CoverHoldOrders.active(unit, unit.m_9236_().m_46467_());
        if (active == null) { return false; }
        if (!active.holding()) {
            // still on the way to the spot: yield while defending itself
            return !SuppressOrders.selfDefence(unit, 5.0);
        }
        if (active.spot() == null) { return false; }
        // far from the spot: keep going; close to it: hold only while not engaged
        if (unit.m_20238_(Vec3.m_82539_(active.spot())) > LEASH * LEASH) { return true; }
        return liveTarget() == null;
    }

    @Override
    public boolean m_8045_() { return m_8036_(); }

    @Override
    public boolean m_183429_() { return true; }

    @Override
    public void m_8056_() {
        // Reset on every start so a best distance or timestamp from an earlier run cannot trip the
        // stall check at once.
        bestDistSq = Double.MAX_VALUE;
        lastProgress = unit.m_9236_().m_46467_();
        nextPath = lastProgress;
    }

    @Override
    public void m_8041_() { unit.m_21573_().m_26573_(); }

    @Override
    public void m_8037_() {
        long now = unit.m_9236_().m_46467_();
        CoverHoldOrders.Order order = CoverHoldOrders.active(unit, now);
        if (order == null) { return; }

        BlockPos spot = order.spot();
        if (spot == null) {
            // two-phase: look for cover once at the origin, then walk to the found spot
            BlockPos origin = BlockPos.m_274561_(order.originX(), unit.m_20186_(), order.originZ());
            CoverHoldSearch.Result found = CoverHoldSearch.search(unit, origin, order.threat());
            if (found == null) { return; } // nothing found yet, try again next tick
            // A result without cover is stored as open, so arrive sets no cover block for it.
            CoverHoldOrders.setSpot(unit, found.spot(), !found.cover());
            return;
        }

        Vec3 there = Vec3.m_82539_(spot);
        double d = unit.m_20238_(there);
        if (!order.holding()) {
            if (d < ARRIVE * ARRIVE) { arrive(spot, order.open(), now); return; }
            // progress watchdog: no meaningful improvement -> give up and stay here
            if (d < bestDistSq - 1.0) { bestDistSq = d; lastProgress = now; }
            else if (now - lastProgress > STALL_TICKS) {
                // Storing the current position as an open spot makes the next tick see a holding
                // order right here.
                CoverHoldOrders.setSpot(unit, unit.m_20183_(), true); // hold where we are
                arrive(unit.m_20183_(), true, now);
                return;
            }
            walk(there, now);
        } else {
            // A holding unit that drifted more than 1.5 blocks walks back before facing the threat
            // again.
            if (d > SETTLE * SETTLE) { walk(there, now); return; }
            unit.m_21573_().m_26573_();
            Vec3 threat = order.threat(); // face the awaited threat
            unit.m_21563_().m_24946_(threat.f_82479_, threat.f_82480_, threat.f_82481_);
        }
    }

    private void walk(Vec3 there, long now) {
        // The path is re-issued at most once per 20 ticks unless m_26571_ reports true.
        if (now < nextPath && !unit.m_21573_().m_26571_()) { return; }
        nextPath = now + REPATH_TICKS;
        unit.m_21573_().m_26519_(there.f_82479_, there.f_82480_, there.f_82481_, SPEED);
    }

    private void arrive(BlockPos spot, boolean open, long now) {
        unit.m_21573_().m_26573_();
        unit.setCoverBlock(open ? null : spot);   // only a covered spot binds the stance
        if (!open) { unit.setSoldierState(SoldierState.HOLD_COVER); }
        CoverHoldOrders.arrive(unit, now);
    }

    @Nullable
    private LivingEntity liveTarget() {
        LivingEntity t = unit.m_5448_();
        return (t != null && t.m_6084_()) ? t : null;
    }
}
