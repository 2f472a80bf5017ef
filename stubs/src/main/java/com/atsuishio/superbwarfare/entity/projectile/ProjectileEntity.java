// Stand-in for the SBW mod's ProjectileEntity (not served by any registry).
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.init.ModDamageTypes;
import com.atsuishio.superbwarfare.tools.CustomExplosion;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A bullet or shell: flies, hits the first entity or block on its path, and may explode. */
public class ProjectileEntity extends Projectile {

    public static final int MAX_LIFE = 200;
    private static final double GRAVITY = 0.03;

    private float damage = 5.0f;
    private float explosionDamage;
    private float explosionRadius;
    private int life;

    public ProjectileEntity(EntityType<? extends ProjectileEntity> type, Level level) {
        super(type, level);
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setExplosion(float damage, float radius) {
        this.explosionDamage = damage;
        this.explosionRadius = radius;
    }

    public float getExplosionDamage() {
        return explosionDamage;
    }

    public float getExplosionRadius() {
        return explosionRadius;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_213877_()) return;
        if (++life > MAX_LIFE) {
            this.m_146870_();
            return;
        }
        steer();
        Vec3 from = this.m_20182_();
        Vec3 motion = this.m_20184_();
        Vec3 to = from.m_82549_(motion);
        BlockHitResult block = this.m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        Entity hit = null;
        double best = Double.MAX_VALUE;
        for (Entity e : this.m_9236_().m_6249_(this, this.m_20191_().m_82369_(motion).m_82400_(1.0), this::m_5603_)) {
            var at = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent() && from.m_82557_(at.get()) < best) {
                best = from.m_82557_(at.get());
                hit = e;
            }
        }
        if (!this.m_9236_().m_5776_()) {
            if (hit != null) {
                m_5790_(new EntityHitResult(hit));
                return;
            }
            if (block.m_6662_() != HitResult.Type.MISS) {
                m_8060_(block);
                return;
            }
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        this.m_20334_(motion.f_82479_ * 0.99, motion.f_82480_ * 0.99 - (this.m_20068_() ? 0 : GRAVITY), motion.f_82481_ * 0.99);
    }

    /** Guidance hook for guided rounds; plain rounds fly ballistic. */
    protected void steer() {
    }

    protected boolean m_5603_(Entity target) {
        Entity owner = this.m_19749_();
        return target.m_6087_() && target != owner && (owner == null || target != owner.m_20202_())
                && !target.m_5833_();
    }

    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        target.m_6469_(ModDamageTypes.causeProjectileHitDamage(this.m_9236_().m_9598_(), this, this.m_19749_()), damage);
        explode(target.m_20182_());
        this.m_146870_();
    }

    protected void m_8060_(BlockHitResult result) {
        explode(result.m_82450_());
        this.m_146870_();
    }

    protected void explode(Vec3 at) {
        if (explosionRadius <= 0.0f || this.m_9236_().m_5776_()) return;
        new CustomExplosion(this.m_9236_(), this, this.m_19749_(), at.f_82479_, at.f_82480_, at.f_82481_,
                explosionDamage, explosionRadius).explode();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Damage", damage);
        tag.m_128350_("ExplosionDamage", explosionDamage);
        tag.m_128350_("ExplosionRadius", explosionRadius);
        tag.m_128405_("Life", life);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        damage = tag.m_128457_("Damage");
        explosionDamage = tag.m_128457_("ExplosionDamage");
        explosionRadius = tag.m_128457_("ExplosionRadius");
        life = tag.m_128451_("Life");
    }
}
