/*
 * A DriveHelicopterGoal built with its boolean flag set true, adding nothing else.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

public final class DriveTransportHelicopterGoal extends DriveHelicopterGoal {
    public DriveTransportHelicopterGoal(AbstractUnit unit) {
        super(unit, true);
    }
}
