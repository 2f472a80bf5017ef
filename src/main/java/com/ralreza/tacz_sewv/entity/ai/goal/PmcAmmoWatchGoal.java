/*
 * Checks one PMC unit's infantry ammo for HUD warnings on each poll.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.notify.HudNotify;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** 借 canUse 轮询驱动 PMC 步兵弹药 HUD 警告（{@link HudNotify#watchPmcInfantryAmmo}），自身从不启动。 */
public final class PmcAmmoWatchGoal extends Goal {
    private final PmcUnitEntity unit;

    public PmcAmmoWatchGoal(PmcUnitEntity unit) {
        this.unit = unit;
        // Takes no control flags, so being registered never blocks movement or look goals.
        this.m_7021_(EnumSet.noneOf(Flag.class));
    }

    @Override public boolean m_8036_() {
        HudNotify.watchPmcInfantryAmmo(unit);
        return false;
    }
}
