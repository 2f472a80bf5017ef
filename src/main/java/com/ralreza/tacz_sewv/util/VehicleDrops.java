package com.ralreza.tacz_sewv.util;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import frontline.combat.fcp.entity.vehicle.VehicleInventory;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * What a removed hull leaves behind. Only reached from the FCP hold mixin, so naming FCP classes
 * here never links them without FCP.
 */
public final class VehicleDrops {
    private VehicleDrops() {}

    /**
     * Empties the hold of a destroyed FCP hull that no player drove, before FCP spills it: an NPC
     * crew's combat load is issued, not loot. A player's hull, and any unload, keeps its hold.
     */
    public static void scrubFcpHold(VehicleEntity hull, Entity.RemovalReason reason) {
        if (reason != Entity.RemovalReason.KILLED || !(hull.m_9236_() instanceof ServerLevel level)) return;
        if (!(hull instanceof VehicleInventory inv) || !inv.hasVehicleInventory()) return;
        String driver = hull.getLastDriverUUID();
        if (driver != null && !driver.isEmpty() && level.m_46003_(UUID.fromString(driver)) != null) return;
        inv.getVehicleInventory().m_6211_();
    }
}
