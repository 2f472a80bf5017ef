package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.data.vehicle.subdata.SeatInfo;
import com.atsuishio.superbwarfare.entity.vehicle.MortarEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import com.ralreza.tacz_sewv.util.ChunkTicket;

import java.util.Locale;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Crews a mortar mounted on a hull (a seat weapon named as a mortar) like an emplaced one (see {@link ManMortarGoal}). */
public class ManVehicleMortarGoal extends ManMortarGoal {
    public ManVehicleMortarGoal(AbstractUnit unit) {
        super(unit, 45.0, 85.0, 40, null, ChunkTicket.Kind.VEHICLE_MORTAR);
    }

    @Override
    protected boolean crews(VehicleEntity v, int seat) {
        return !(v instanceof MortarEntity) && isMortarSeat(v, seat);
    }

    /** A seat of a hull whose weapons include a mortar. */
    static boolean isMortarSeat(VehicleEntity v, int seat) {
        SeatInfo info = v.getSeat(seat);
        if (info == null || v instanceof MortarEntity) return false;
        for (String w : info.weapons()) {
            if (w.toLowerCase(Locale.ROOT).contains("mortar")) return true;
        }
        return false;
    }
}
