// Stand-in for the SBW mod's ClaymoreEntity (not served by any registry).
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Directional mine: goes off when something comes within its arc in front. */
public class ClaymoreEntity extends MineEntity {

    public ClaymoreEntity(EntityType<? extends ClaymoreEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected float blastDamage() {
        return 40.0f;
    }

    @Override
    protected float blastRadius() {
        return 3.0f;
    }

    @Override
    protected double touchRange() {
        return 3.0;
    }

    @Override
    protected boolean touches(Entity e) {
        if (!triggerable(e)) return false;
        Vec3 facing = Vec3.m_82498_(0.0f, this.m_146908_());
        Vec3 to = e.m_20182_().m_82546_(this.m_20182_());
        return to.m_82556_() > 1.0e-4 && facing.m_82526_(to.m_82541_()) > 0.5;
    }
}
