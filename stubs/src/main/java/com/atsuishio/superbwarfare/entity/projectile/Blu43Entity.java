// Stand-in for the SBW mod's Blu43Entity (not served by any registry).
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Small anti-personnel mine: anything that steps on it. */
public class Blu43Entity extends MineEntity {

    public Blu43Entity(EntityType<? extends Blu43Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected float blastDamage() {
        return 25.0f;
    }

    @Override
    protected float blastRadius() {
        return 2.0f;
    }

    @Override
    protected boolean touches(Entity e) {
        return touchEntity$lambda$2(this, e);
    }

    /** The touch predicate. */
    private static boolean touchEntity$lambda$2(Blu43Entity self, Entity e) {
        return triggerable(e);
    }
}
