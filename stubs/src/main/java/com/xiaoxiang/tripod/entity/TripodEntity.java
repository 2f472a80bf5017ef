// Stand-in for the tripod invasion mod's tripod entity (not served by any registry).
package com.xiaoxiang.tripod.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.xiaoxiang.tripod.entity.locomotion.TripodHeatRay;
import com.xiaoxiang.tripod.init.TripodRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A tripod: a tall walker that burns its target (the nearest living thing it sees in range, not a
 * tripod nor a player in creative or spectator mode) with two heat rays from its head (one beam per
 * tick, alternating), shielded while above half health against damage from outside its field. While
 * the field is up, a wall of shield blocks stands on the ground where the field meets it.
 */
public class TripodEntity extends Mob implements Enemy {
    /** Heat ray damage per beam hit. */
    public static final float HEAT_DAMAGE = 6.0f;
    private static final double ENGAGE_RANGE = 64.0;

    private final TripodHeatRay heatRay = new TripodHeatRay(this);
    private final TripodShield shield = new TripodShield(this);
    private int beam;
    /** The shield blocks this tripod raised. */
    private final List<BlockPos> wall = new ArrayList<>();

    public TripodEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        this.f_21346_.m_25352_(1, new TargetGoal(this, true) {
            @Override
            public boolean m_8036_() {
                LivingEntity mob = f_26135_.m_9236_().m_6443_(LivingEntity.class, f_26135_.m_20191_().m_82400_(ENGAGE_RANGE),
                                e -> prey(e) && f_26135_.m_21574_().m_148306_(e))
                        .stream().min(Comparator.comparingDouble(e -> e.m_20280_(f_26135_))).orElse(null);
                f_26137_ = mob;
                return mob != null;
            }

            @Override
            public void m_8056_() {
                f_26135_.m_6710_(f_26137_);
            }

            @Override
            protected double m_7623_() {
                return ENGAGE_RANGE;
            }
        });
    }

    private boolean prey(LivingEntity e) {
        return e != this && !(e instanceof TripodEntity) && e.m_6084_() && e.m_20280_(this) <= ENGAGE_RANGE * ENGAGE_RANGE
                && !(e instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    public TripodShield getShield() {
        return shield;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity from = source.m_7639_();
        if (shield.active() && from != null && !shield.contains(from.m_20182_())) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_()) return;
        if (shield.active() && wall.isEmpty()) raiseWall();
        else if (!shield.active() && !wall.isEmpty()) lowerWall();
        if (!m_6084_()) return;
        LivingEntity target = m_5448_();
        if (target == null || !target.m_6084_() || target.m_20280_(this) > ENGAGE_RANGE * ENGAGE_RANGE) return;
        Vec3 head = m_146892_();
        Vec3 end = heatRay.trace(head, target.m_20191_().m_82399_().m_82546_(head), beam++);
        DamageSource heat = new DamageSource(m_9236_().m_9598_().m_175515_(net.minecraft.core.registries.Registries.f_268580_)
                .m_246971_(TripodRegistry.HEAT_RAY), this);
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, new AABB(head, end).m_82400_(0.5), e -> e != this && e.m_6084_())) {
            if (e.m_20191_().m_82400_(0.25).m_82371_(head, end).isPresent()) e.m_6469_(heat, HEAT_DAMAGE);
        }
    }

    /** Shield blocks in the air of the three layers above the ground, on the ring where the field meets it. */
    private void raiseWall() {
        BlockPos base = m_20183_();
        int r = (int) Math.round(TripodShield.RX);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d < r - 0.5 || d >= r + 0.5) continue;
                for (int dy = 0; dy < 3; dy++) {
                    BlockPos p = base.m_7918_(dx, dy, dz);
                    if (m_9236_().m_8055_(p).m_60795_() && m_9236_().m_46597_(p, TripodRegistry.TRIPOD_SHIELD.m_49966_())) wall.add(p);
                }
            }
        }
    }

    private void lowerWall() {
        for (BlockPos p : wall) {
            if (m_9236_().m_8055_(p).m_60734_() == TripodRegistry.TRIPOD_SHIELD) m_9236_().m_7471_(p, false);
        }
        wall.clear();
    }

    /** remove: the wall goes with the tripod. */
    @Override
    public void m_142687_(RemovalReason reason) {
        if (!m_9236_().m_5776_()) lowerWall();
        super.m_142687_(reason);
    }
}
