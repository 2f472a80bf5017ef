// Stand-in for the SBW mod's laser tower (not served by any registry).
package com.atsuishio.superbwarfare.entity.vehicle;

import java.util.Comparator;
import java.util.UUID;

import javax.annotation.Nullable;

import com.atsuishio.superbwarfare.entity.vehicle.ai.TowerAI;
import com.atsuishio.superbwarfare.entity.vehicle.base.AutoAimableEntity;
import com.atsuishio.superbwarfare.init.ModDamageTypes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An owned defense tower that aims and fires by itself: every {@link #COOLDOWN} ticks it burns the
 * nearest hostile it sees within {@link #RANGE}, and it shoots down hostile projectiles in range.
 * Who is hostile is {@link TowerAI.TeamResolver}'s call.
 */
public class LaserTowerEntity extends Entity implements AutoAimableEntity {
    public static final double RANGE = 24.0;
    public static final float DAMAGE = 5.0f;
    public static final int COOLDOWN = 10;

    @Nullable private UUID owner;
    private int cooldown;

    public LaserTowerEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setOwnerUUID(@Nullable UUID owner) {
        this.owner = owner;
    }

    @Nullable
    @Override
    public UUID m_21805_() {
        return owner;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;
        AABB reach = this.m_20191_().m_82400_(RANGE);
        for (Projectile p : this.m_9236_().m_6443_(Projectile.class, reach, p -> TowerAI.TeamResolver.isHostileProjectile(this, p))) {
            p.m_146870_();
        }
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        Vec3 eye = this.m_146892_();
        LivingEntity target = this.m_9236_().m_6443_(LivingEntity.class, reach,
                        e -> e.m_20280_(this) <= RANGE * RANGE && TowerAI.TeamResolver.isHostile(this, e) && sees(eye, e))
                .stream().min(Comparator.comparingDouble(e -> e.m_20280_(this))).orElse(null);
        if (target == null) return;
        target.m_6469_(ModDamageTypes.causeGunFireDamage(this.m_9236_().m_9598_(), this, m_269323_()), DAMAGE);
        cooldown = COOLDOWN;
    }

    private boolean sees(Vec3 eye, Entity e) {
        return this.m_9236_().m_45547_(new ClipContext(eye, e.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (owner != null) tag.m_128362_("Owner", owner);
    }
}
