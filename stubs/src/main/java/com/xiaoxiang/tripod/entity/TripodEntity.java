// Stand-in for the tripod invasion mod's tripod entity (not served by any registry).
package com.xiaoxiang.tripod.entity;

import com.xiaoxiang.tripod.entity.locomotion.TripodHeatRay;
import com.xiaoxiang.tripod.init.TripodRegistry;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A tripod: a tall walker that burns its target with two heat rays from its head (one beam per
 * tick, alternating), shielded while above half health against damage from outside its field.
 */
public class TripodEntity extends Mob {
    /** Heat ray damage per beam hit. */
    public static final float HEAT_DAMAGE = 6.0f;
    private static final double ENGAGE_RANGE = 64.0;

    private final TripodHeatRay heatRay = new TripodHeatRay(this);
    private final TripodShield shield = new TripodShield(this);
    private int beam;

    public TripodEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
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
        if (m_9236_().m_5776_() || !m_6084_()) return;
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
}
