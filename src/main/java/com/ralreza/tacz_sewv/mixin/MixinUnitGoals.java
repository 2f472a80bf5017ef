package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.entity.ai.goal.AreaTaskInfantryGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.CoverHoldGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.DownedGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.EscortGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.FobPatrolGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.FobResupplyGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.FollowCommanderGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.InfantrySquadGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.LayMineGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.MarchGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.MoveToPositionGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.NoFriendlyHurtByTargetGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.PathwayGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.PlayerReviveGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.PmcAmmoWatchGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.SuppressAreaGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.TerritoryPostGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.VehicleAiGoals;
import com.ralreza.tacz_sewv.entity.ai.support.TimedCeaseFire;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the addon's goals to every SEM unit once SEM has registered its own (registerGoals, which
 * also ran the unit's role goals): the crew, vehicle and targeting goals of
 * {@link VehicleAiGoals}, the column, march and squad goals, and for PMCs the order goals: being
 * downed, reviving and ordered work (cover, suppression, mines) at priority 0; standing tasks at
 * 1 beside the crew goals; the move and follow walks at 2, under boarding and SEM's own order
 * goal (1), which they refine with formation slots; background walks at 3.
 */
@Mixin(AbstractUnit.class)
public abstract class MixinUnitGoals {

    @Inject(method = "m_8099_", at = @At("TAIL"), remap = false)
    private void tacz_sewv$addGoals(CallbackInfo ci) {
        AbstractUnit unit = (AbstractUnit) (Object) this;
        if (unit instanceof PmcUnitEntity pmc) {
            pmc.f_21345_.m_25352_(0, new DownedGoal(pmc));
            pmc.f_21345_.m_25352_(0, new PlayerReviveGoal(pmc));
            pmc.f_21345_.m_25352_(0, new CoverHoldGoal(pmc));
            pmc.f_21345_.m_25352_(0, new SuppressAreaGoal(pmc));
            pmc.f_21345_.m_25352_(0, new LayMineGoal(pmc));
            // Claims no flag and never starts: it only ends a timed cease fire when due.
            pmc.f_21345_.m_25352_(0, new TimedCeaseFire.WatchGoal(pmc));
            pmc.f_21345_.m_25352_(1, new PathwayGoal(pmc));
            pmc.f_21345_.m_25352_(1, new AreaTaskInfantryGoal(pmc));
            pmc.f_21345_.m_25352_(1, new TerritoryPostGoal(pmc));
            pmc.f_21345_.m_25352_(1, new FobResupplyGoal(pmc));
            // Below the boarding goal (1), which must be able to take a following unit to its hull.
            pmc.f_21345_.m_25352_(2, new MoveToPositionGoal(pmc));
            pmc.f_21345_.m_25352_(2, new FollowCommanderGoal(pmc));
            pmc.f_21345_.m_25352_(3, new FobPatrolGoal(pmc));
            pmc.f_21345_.m_25352_(3, new PmcAmmoWatchGoal(pmc));
            // Friendly and non-enemy player fire is never answered by a player's own contractors.
            pmc.f_21346_.m_25352_(1, new NoFriendlyHurtByTargetGoal(pmc, true));
        }
        unit.f_21345_.m_25352_(1, new EscortGoal(unit));
        unit.f_21345_.m_25352_(2, new MarchGoal(unit));
        unit.f_21345_.m_25352_(3, new InfantrySquadGoal(unit));
        VehicleAiGoals.addDriveGoals(unit);
    }
}
