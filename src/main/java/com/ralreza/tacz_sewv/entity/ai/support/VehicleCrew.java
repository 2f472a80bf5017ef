package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Shared vehicle-crew predicates for AI gates, kept in one place so every caller treats
 * Superb Warfare vehicles and LV hulls the same.
 */
public final class VehicleCrew {
    private VehicleCrew() {}

    /** True when the mob is riding a Superb Warfare vehicle or an LV hull — suppress its on-foot AI. */
    public static boolean suppressOnFootAi(Mob mob) {
        // A null mob returns false before its vehicle is read.
        return mob != null && (mob.m_20202_() instanceof VehicleEntity || LvCompat.isLvHull(mob.m_20202_()));
    }

    public static boolean suppressOnFootAi(Entity entity) {
        // Entities that aren't Mobs are never suppressed.
        return entity instanceof Mob mob && suppressOnFootAi(mob);
    }
}
