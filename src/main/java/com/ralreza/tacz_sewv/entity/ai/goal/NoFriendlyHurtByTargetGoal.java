/*
 * Keeps the parent's retaliation check but refuses to start when the last attacker should not
 * become a target. That applies to a player who is not a diplomatic enemy when excludePlayer is
 * set, and to any attacker counted as friendly. In both cases, if that attacker is already the
 * current target, the target is cleared.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * 与父类 {@link HurtByTargetGoal} 行为一致，但被打后不得把外交同队/盟军设为仇恨目标。
 */
public class NoFriendlyHurtByTargetGoal extends HurtByTargetGoal {

    private final AbstractUnit self;
    /** 为 true 时，非外交敌对的玩家攻击者不会被设为目标。 */
    private final boolean excludePlayer;

    public NoFriendlyHurtByTargetGoal(AbstractUnit self, boolean excludePlayer) {
        super(self);
        this.self = self;
        this.excludePlayer = excludePlayer;
    }

    @Override
    public boolean m_8036_() {
        if (!super.m_8036_()) {
            return false;
        }
        // Reached only after the parent has accepted the retaliation.
        LivingEntity attacker = this.f_26135_.m_21188_();
        if (excludePlayer && attacker instanceof Player
                && !VehicleTargeting.isDiplomacyEnemy(self, attacker)) {
            // Drops the attacker as the current target too; a real enemy being fought stays.
            if (this.f_26135_.m_5448_() == attacker) {
                this.f_26135_.m_6710_(null);
            }
            return false;
        }
        // Runs whether or not excludePlayer is set, so friendly attackers of any kind are ignored.
        // A null attacker falls through to true.
        if (attacker != null && VehicleTargeting.isFriendly(self, attacker)) {
            if (this.f_26135_.m_5448_() == attacker) {
                this.f_26135_.m_6710_(null);
            }
            return false;
        }
        return true;
    }
}
