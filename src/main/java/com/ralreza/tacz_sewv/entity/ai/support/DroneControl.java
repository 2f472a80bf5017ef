package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.entity.unit.UsEngineerEntity;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Drone-operator lock: an engineer flying a drone stands still until the flight ends. */
public final class DroneControl {
    private DroneControl() {}

    /** The engineer's synced {@link UsEngineerEntity#DRONE_CONTROL_LOCKED} flag; other units are
     *  never locked. */
    public static boolean isLocked(AbstractUnit unit) {
        return unit instanceof UsEngineerEntity eng && unit.m_6084_()
                && eng.m_20088_().m_135370_(UsEngineerEntity.DRONE_CONTROL_LOCKED);
    }
}
