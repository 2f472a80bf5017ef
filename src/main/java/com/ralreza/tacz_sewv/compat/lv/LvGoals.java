package com.ralreza.tacz_sewv.compat.lv;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Registers the LV crew goals on a unit: the bail-out goal at priority 0, the drive, ship, rotor, gunner and
 * board goals at priority 1, and the target scan at priority 2 of the target selector. Each goal gates itself.
 */
public final class LvGoals {
    private LvGoals() {
    }

    public static void add(AbstractUnit unit) {
        // The bail-out sits at priority 0, ahead of the priority-1 crew goals.
        unit.f_21345_.m_25352_(0, new LvBailOutGoal(unit));
        unit.f_21345_.m_25352_(1, new LvDriveGoal(unit));
        unit.f_21345_.m_25352_(1, new LvShipGoal(unit));
        unit.f_21345_.m_25352_(1, new LvRotorGoal(unit));
        unit.f_21345_.m_25352_(1, new LvGunnerGoal(unit));
        unit.f_21345_.m_25352_(1, new LvBoardGoal(unit));
        // Added to f_21346_, not f_21345_ like the others.
        unit.f_21346_.m_25352_(2, new LvTargetScanGoal(unit));
    }
}
