// Stand-in for the SBW mod's Tm62Entity (not served by any registry).
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Anti-tank mine: only vehicles (or what rides one) set it off. */
public class Tm62Entity extends MineEntity {

    public Tm62Entity(EntityType<? extends Tm62Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected float blastDamage() {
        return 150.0f;
    }

    @Override
    protected float blastRadius() {
        return 4.0f;
    }

    @Override
    protected double touchRange() {
        return 1.0;
    }

    @Override
    protected boolean touches(Entity e) {
        return touchEntity$lambda$2(this, e);
    }

    /** The touch predicate. */
    private static boolean touchEntity$lambda$2(Tm62Entity self, Entity e) {
        return e instanceof VehicleEntity v ? !v.isWreck() : e.m_20202_() instanceof VehicleEntity && triggerable(e);
    }
}
