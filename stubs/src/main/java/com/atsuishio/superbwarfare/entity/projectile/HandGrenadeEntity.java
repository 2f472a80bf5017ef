// Stand-in for the SBW mod's HandGrenadeEntity (not served by any registry).
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.tools.CustomExplosion;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A thrown frag grenade: falls, comes to rest on the ground, and explodes when its fuse burns out. */
public class HandGrenadeEntity extends Projectile {

    public static final int FUSE = 60;
    private static final double GRAVITY = 0.05;
    private int life;

    public HandGrenadeEntity(EntityType<? extends HandGrenadeEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_213877_() || this.m_9236_().m_5776_()) return;
        if (++life >= FUSE) {
            new CustomExplosion(this.m_9236_(), this, this.m_19749_(), this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    30.0f, 4.0f).explode();
            this.m_146870_();
            return;
        }
        Vec3 from = this.m_20182_();
        Vec3 m = this.m_20184_();
        BlockHitResult block = this.m_9236_().m_45547_(new ClipContext(from, from.m_82549_(m),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.m_6662_() != HitResult.Type.MISS) {
            // Comes to rest where it lands.
            Vec3 at = block.m_82450_();
            this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            this.m_20334_(0, 0, 0);
            return;
        }
        this.m_6034_(from.f_82479_ + m.f_82479_, from.f_82480_ + m.f_82480_, from.f_82481_ + m.f_82481_);
        this.m_20334_(m.f_82479_ * 0.99, m.f_82480_ * 0.99 - GRAVITY, m.f_82481_ * 0.99);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Life", life);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        life = tag.m_128451_("Life");
    }
}
