package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.support.SuppressOrders;
import com.ralreza.tacz_sewv.entity.ai.support.SuppressiveFire;
import com.ralreza.tacz_sewv.util.LoadedClip;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.IGun;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Area suppression for units on foot with a gun: fires bursts at the ordered suppression point.
 *
 * <p>This goal owns the whole shot: it aims by itself (toward a beaten zone around the point,
 * not the point itself), screens the shot lane for friendlies, and pulls the trigger through the
 * tacz operator API.
 */
public class SuppressAreaGoal extends Goal {
    /**
     * Shots in a burst are 2 ticks apart, with a 16-tick pause after the third. Shots fall at t,
     * t+2 and t+4, and the next burst starts at t+20.
     */
    private static final int BURST = 3;
    private static final long BURST_PAUSE_TICKS = 16;
    private static final long SHOT_GAP_TICKS = 2;
    /** How close the lane's first hit must be to the point for the shot to count as reaching it. */
    private static final double LANE_SLACK = 3.0;

    private final PmcUnitEntity unit;
    private long nextShot;
    private int shotsInBurst;

    public SuppressAreaGoal(PmcUnitEntity unit) {
        this.unit = unit;
        // MOVE and LOOK are claimed so other goals neither walk nor turn the unit while it aims.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return ready() && SuppressOrders.active(unit, unit.m_9236_().m_46467_()) != null;
    }

    @Override
    public boolean m_8045_() {
        // The goal continues only while its start conditions still hold. It ends when the order
        // lapses, the gun is gone or self-defence applies.
        return m_8036_();
    }

    private boolean ready() {
        if (unit.m_9236_().m_5776_() || !unit.m_6084_()) return false;
        if (unit.m_20202_() != null) return false;
        if (IGun.getIGunOrNull(unit.m_21205_()) == null) return false;
        return !SuppressOrders.selfDefence(unit, 5.0);   // self-defence takes priority
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        unit.m_21573_().m_26573_();
        shotsInBurst = 0;
        // The first shot may fire on the very first tick.
        nextShot = unit.m_9236_().m_46467_();
        IGunOperator.fromLivingEntity(unit).aim(true);
    }

    @Override
    public void m_8041_() {
        IGunOperator.fromLivingEntity(unit).aim(false);
    }

    @Override
    public void m_8037_() {
        long now = unit.m_9236_().m_46467_();
        BlockPos point = SuppressOrders.active(unit, now);
        if (point == null) return;

        // Navigation is stopped on every tick, not only at start, so a path started elsewhere
        // cannot move the unit off its aim.
        unit.m_21573_().m_26573_();
        Vec3 eye = unit.m_146892_();
        Vec3 center = Vec3.m_82512_(point).m_82520_(0, 0.5, 0);
        Vec3 aim = SuppressiveFire.beatenZone(eye, center, unit.m_19879_(), now);
        Vec3 d = aim.m_82546_(eye);
        double flat = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        // atan2 gives radians, which are turned into degrees. Subtracting 90 makes +Z yaw 0:
        // aiming straight along +Z gives atan2(1, 0) = 90 degrees, so yaw 0.
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90.0F;
        // Pitch is negated so an aim point above the eye gives a negative (upward) pitch.
        float pitch = (float) -(Mth.m_14136_(d.f_82480_, flat) * 57.2957763671875);
        // Body, head and view all share one yaw so the shot goes where the unit looks.
        unit.m_146922_(yaw);
        unit.f_20883_ = yaw;
        unit.f_20885_ = yaw;
        unit.m_146926_(pitch);

        // Aiming runs every tick, even between shots, so the unit keeps tracking the zone.
        if (now < nextShot) return;
        // Each refused check leaves nextShot unchanged, so the shot is retried on the next tick.
        if (!laneReaches(eye, aim, center)) return;
        if (VehicleTargeting.alliedInLineOfFire(unit, unit, eye, aim)) return;
        if (VehicleTargeting.friendlyNearPoint(unit, aim, SewvConfig.FRIENDLY_FIRE_VEHICLE_RADIUS.get())) return;

        IGunOperator op = IGunOperator.fromLivingEntity(unit);
        // The shot uses the same yaw and pitch as the body, so it goes where the unit looks.
        ShootResult result = op.shoot(() -> pitch, () -> yaw);
        switch (result) {
            case SUCCESS -> {
                SuppressOrders.noteRound(unit);
                if (++shotsInBurst >= BURST) {
                    shotsInBurst = 0;
                    nextShot = now + BURST_PAUSE_TICKS;
                } else {
                    nextShot = now + SHOT_GAP_TICKS;
                }
            }
            // Bolting, reloading and drawing leave nextShot as it is, so firing resumes as soon as
            // a later shoot call succeeds.
            case NEED_BOLT -> op.bolt();
            case NO_AMMO -> op.reload();
            case NOT_DRAW -> op.draw(unit::m_21205_);
            default -> { /* other results: try again on a later tick */ }
        }
    }

    /**
     * The bullet flies straight: if terrain between the muzzle and the aim point stops the lane
     * too far from the point, the shot is refused.
     */
    private boolean laneReaches(Vec3 eye, Vec3 aim, Vec3 center) {
        BlockHitResult hit = LoadedClip.clip(unit.m_9236_(),
                new ClipContext(eye, aim, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, unit));
        // No hit or a miss means a clear lane. Otherwise the first hit must land within LANE_SLACK
        // of the centre.
        return hit == null || hit.m_6662_() == HitResult.Type.MISS
                || hit.m_82450_().m_82554_(center) <= LANE_SLACK;
    }
}
