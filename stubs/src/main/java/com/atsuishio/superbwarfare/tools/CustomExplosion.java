// Stand-in for the SBW mod's CustomExplosion (not served by any registry).
package com.atsuishio.superbwarfare.tools;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.atsuishio.superbwarfare.init.ModDamageTypes;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/** A blast with its own damage: everything within the radius is hurt, less the farther it is. */
public class CustomExplosion extends Explosion {

    private final Level level;
    @Nullable private final Entity attacker;
    private final float damage;
    private final float radius;

    public CustomExplosion(Level level, @Nullable Entity source, @Nullable Entity attacker, double x, double y, double z,
                           float damage, float radius) {
        super(level, source, x, y, z, radius);
        this.level = level;
        this.attacker = attacker;
        this.damage = damage;
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    public float getDamage() {
        return damage;
    }

    @Override
    @Nullable
    public LivingEntity m_253049_() {
        return attacker instanceof LivingEntity l ? l : super.m_253049_();
    }

    /** Posts the explosion events and hurts what is in reach (server side). */
    public void explode() {
        if (level.m_5776_() || radius <= 0.0f) return;
        if (MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(level, this))) return;
        Vec3 at = getPosition();
        AABB box = new AABB(at.f_82479_ - radius, at.f_82480_ - radius, at.f_82481_ - radius,
                at.f_82479_ + radius, at.f_82480_ + radius, at.f_82481_ + radius);
        List<Entity> hit = new ArrayList<>(level.m_6249_(m_252906_(), box,
                e -> e.m_20182_().m_82557_(at) <= (double) radius * radius));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, hit));
        DamageSource source = ModDamageTypes.causeCustomExplosionDamage(level.m_9598_(), m_252906_(), attacker);
        for (Entity e : hit) {
            // Damage here falls off with distance only. Unlike a vanilla explosion, nothing weighs
            // how much of each entity the blast can see, no blocks are broken and no knockback is
            // given.
            double falloff = 1.0 - Math.sqrt(e.m_20182_().m_82557_(at)) / radius;
            if (falloff > 0.0) e.m_6469_(source, (float) (damage * falloff));
        }
    }
}
