// Stand-in for the SBW mod's DestroyableProjectile (not served by any registry).
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A projectile big enough to be shot down: damage takes its health, and at zero it blows up. */
public class DestroyableProjectile extends ProjectileEntity {

    private float health = 5.0f;

    public DestroyableProjectile(EntityType<? extends DestroyableProjectile> type, Level level) {
        super(type, level);
    }

    public float getHealth() {
        return health;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().m_5776_() || this.m_213877_() || amount <= 0.0f) return false;
        health -= amount;
        if (health <= 0.0f) {
            explode(this.m_20182_());
            this.m_146870_();
        }
        return true;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }
}
