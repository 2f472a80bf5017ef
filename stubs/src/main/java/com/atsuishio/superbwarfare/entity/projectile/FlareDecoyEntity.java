// Stand-in for the SBW mod's FlareDecoyEntity (not served by any registry).
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A flare a hull drops to lure guided missiles (its type is in the DECOY tag): it sinks slowly and burns out. */
public class FlareDecoyEntity extends Entity {

    public static final int LIFE = 200;
    private int life;

    public FlareDecoyEntity(EntityType<? extends FlareDecoyEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_213877_() || this.m_9236_().m_5776_()) return;
        if (++life >= LIFE) {
            this.m_146870_();
            return;
        }
        Vec3 m = this.m_20184_();
        this.m_6034_(this.m_20185_() + m.f_82479_, this.m_20186_() + m.f_82480_, this.m_20189_() + m.f_82481_);
        this.m_20334_(m.f_82479_ * 0.9, m.f_82480_ * 0.9 - 0.01, m.f_82481_ * 0.9);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        life = tag.m_128451_("Life");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Life", life);
    }
}
