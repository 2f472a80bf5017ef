package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.support.TowSupport;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * AI reload for tow launchers: while the unit rides a vehicle that
 * {@link TowSupport} reports as needing a reload, it reloads it each tick.
 */
public class ManTowGoal extends Goal {
    private final AbstractUnit unit;
    private VehicleEntity weapon;

    public ManTowGoal(AbstractUnit unit) {
        this.unit = unit;
        // The empty flag set never blocks move or look goals.
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class)); // no goal flags — coexist with move goals
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_()) return false;          // server-only
        // Checked only at start; continuing does not recheck, so reloading runs until dismount or
        // a wreck.
        if (!TowSupport.needsAiReload(unit)) return false;
        if (unit.m_20202_() instanceof VehicleEntity v) { weapon = v; return true; }
        return false;
    }

    @Override
    public boolean m_8045_() {
        return weapon != null && unit.m_20202_() == weapon && !weapon.isWreck();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        TowSupport.reload(weapon, unit);
    }

    @Override
    public void m_8041_() {
        weapon = null;
    }
}
