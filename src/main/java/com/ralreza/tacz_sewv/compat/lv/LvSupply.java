package com.ralreza.tacz_sewv.compat.lv;

import com.ralreza.tacz_sewv.config.EasyMode;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;

import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;
import org.ywzj.vehicle.vehicle.weapon.AbstractVehicleWeapon;

/**
 * Faction-infinite fuel and ammo for LV hulls. RU/US units get their fuel topped up and empty weapons
 * supplied with rounds; other units get nothing here.
 *
 * Issuance is decided by the unit's class: a unit issues iff it is a {@link RUunitEntity} or
 * {@link USunitEntity}, and only while the matching easy-mode setting is on.
 */
final class LvSupply {
    /**
     * A hull with capacity 1000 is refilled to 1000 once its energy falls below 500.
     */
    private static final float REFUEL_BELOW = 0.5f;

    private LvSupply() {}

    /** True when faction-infinite energy is on and the seat-0 occupant of {@code hull} is an RU/US unit. */
    static boolean issuedDriver(AbstractVehicle hull) {
        return EasyMode.factionInfiniteEnergy() && isIssuedFaction(LvHulls.seat0Occupant(hull));
    }

    /** True when faction-infinite ammo is on and the owner of {@code weapon}'s unit is an RU/US unit. */
    static boolean issuedOwner(AbstractVehicleWeapon<?> weapon) {
        return EasyMode.factionInfiniteAmmo() && isIssuedFaction(weapon.getWeaponUnit().getOwner());
    }

    /** Refill the fuel of an issued hull once it drops below half (no-op otherwise / no energy info). */
    static void topUpFuel(AbstractVehicle hull) {
        // The null check must come first because the capacity is read from energyInfo.
        if (hull.energyInfo == null || !issuedDriver(hull)) return;
        float cap = hull.energyInfo.energyCapacity;
        if (hull.getEnergy() < cap * REFUEL_BELOW) hull.setEnergy(cap);
    }

    /**
     * For an issued owner, put rounds of {@code weapon}'s reload ammo into the hull's inventory when the
     * weapon is empty, not reloading and has no storage ammo. At most one magazine (or one stack) is
     * inserted.
     */
    static void issueAmmo(AbstractVehicle hull, AbstractVehicleWeapon<?> weapon) {
        // The cheap weapon-state checks run before the config and faction check.
        if (weapon.getRemainAmmo() > 0) return; // not empty yet
        if (weapon.isReloading() || weapon.hasStorageAmmo()) return; // the vehicle's own reload handles these
        if (!issuedOwner(weapon)) return; // not issued: just run dry
        ItemStack[] loot = weapon.getData().getReload().getAmmo().m_43908_();
        // A reload ingredient with no items means nothing is issued.
        if (loot.length == 0) return;
        ItemStack round = loot[0].m_41777_();
        // The count is at least 1 and at most both the magazine size and the stack limit. Capacity
        // 200 with a stack limit of 64 gives 64, and capacity 0 gives 1.
        round.m_41764_(Math.max(1, Math.min(weapon.getMaxCapacity(), round.m_41741_())));
        // A hull without an item handler receives nothing.
        hull.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent((IItemHandler inv) -> {
            ItemStack rest = round;
            // Each slot takes what it can and passes the remainder on. The loop stops as soon as
            // nothing is left.
            for (int i = 0; i < inv.getSlots() && !rest.m_41619_(); i++) rest = inv.insertItem(i, rest, false);
            // any remainder that doesn't fit is discarded
        });
    }

    /** Issued faction = an RU or US unit. */
    private static boolean isIssuedFaction(Entity e) { return e instanceof RUunitEntity || e instanceof USunitEntity; }
}
