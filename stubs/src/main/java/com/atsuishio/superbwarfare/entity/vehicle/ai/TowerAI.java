// Stand-in for the SBW mod's TowerAI (not served by any registry).
package com.atsuishio.superbwarfare.entity.vehicle.ai;

import javax.annotation.Nullable;

import com.atsuishio.superbwarfare.entity.vehicle.base.AutoAimableEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

/** Defense-tower AI. */
public final class TowerAI {

    private TowerAI() {}

    /** Who a tower fights. */
    public static final class TeamResolver {

        private TeamResolver() {}

        /**
         * Living things that are not the owner nor on the owner's team: monsters always, players
         * and others when the tower has an owner they are not allied to.
         */
        public static boolean isHostile(AutoAimableEntity tower, @Nullable Entity target) {
            if (!(target instanceof LivingEntity living) || !living.m_6084_()) return false;
            LivingEntity owner = tower.m_269323_();
            if (owner != null && (owner == target || owner.m_7307_(target))) return false;
            if (target instanceof Enemy) return true;
            if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
            return owner != null;
        }

        /** A projectile is hostile when whoever fired it is. */
        public static boolean isHostileProjectile(AutoAimableEntity tower, Projectile projectile) {
            return isHostile(tower, projectile.m_19749_());
        }
    }
}
