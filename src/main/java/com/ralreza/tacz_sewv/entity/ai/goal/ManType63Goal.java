package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.Type63Entity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.util.ChunkTicket;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Crews a Type 63 launcher the unit sits on: rockets rippled along the solved arc (see {@link ManMortarGoal}). */
public class ManType63Goal extends ManMortarGoal {
    public ManType63Goal(AbstractUnit unit) {
        super(unit, 5.0, 60.0, 10, ChunkTicket.Kind.TYPE63_CREW, ChunkTicket.Kind.TYPE63_LAUNCHER);
    }

    @Override
    protected boolean crews(VehicleEntity v, int seat) {
        return v instanceof Type63Entity;
    }
}
