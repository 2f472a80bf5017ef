package com.ralreza.tacz_sewv.compat.fcp;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import frontline.combat.fcp.FcpWorldSettings;
import frontline.combat.fcp.balance.VehicleRearm;
import frontline.combat.fcp.entity.vehicle.VehicleInventory;
import frontline.combat.fcp.entity.vehicle.engine.EngineControl;
import frontline.combat.fcp.entity.vehicle.engine.EngineControlled;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The only place that names {@code frontline.combat.fcp.*} classes, so {@link FcpCompat}'s class-load never
 * links them. Everything here is reached behind {@link FcpCompat#isFcp(VehicleEntity)}.
 */
final class FcpHulls {
    private FcpHulls() {
    }

    /** TRUE when the hull is an FCP {@code VehicleInventory} that has an inventory. */
    static boolean hasHold(VehicleEntity hull) {
        return hull instanceof VehicleInventory inv && inv.hasVehicleInventory();
    }

    /**
     * Null when the hull is not a VehicleInventory or has no inventory.
     */
    static SimpleContainer hold(VehicleEntity hull) {
        return hull instanceof VehicleInventory inv && inv.hasVehicleInventory() ? inv.getVehicleInventory() : null;
    }

    static boolean engineBlocked(VehicleEntity hull) {
        return EngineControl.blocksInput(hull);
    }

    /** Sets the engine state directly when FCP's engine control applies and the hull is not a wreck. */
    static void startEngineNow(VehicleEntity hull) {
        // Does nothing unless all three checks pass, so a wreck's engine state is never set.
        if (hull instanceof EngineControlled c && EngineControl.appliesTo(hull) && !hull.isWreck()) {
            c.fcp$setEngineState((byte) 2);
        }
    }

    static void holdEngineStart(VehicleEntity hull) {
        EngineControl.holdStart(hull);
    }

    static void fillCombatLoad(VehicleEntity hull) {
        VehicleRearm.fillCombatLoad(hull);
    }

    /** TRUE when the hull's entity-type id is listed in FCP's artillery set. */
    static boolean isArtillery(VehicleEntity hull) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(hull.m_6095_());
        // Matched on the full "namespace:path" string of the key. An unregistered type is never
        // artillery.
        return key != null && FcpWorldSettings.ARTILLERY.contains(key.toString());
    }
}
