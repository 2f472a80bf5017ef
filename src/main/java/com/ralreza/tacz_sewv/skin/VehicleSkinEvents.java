package com.ralreza.tacz_sewv.skin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.CrewFacts;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Dresses vehicles when units mount them (skin, camo, ownership logo) and syncs that state
 * to players who start tracking the entity.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class VehicleSkinEvents {
    private VehicleSkinEvents() {}

    /**
     * When a faction unit is the vehicle's first rider, by config chance give the vehicle the
     * faction skin and inherit the unit's camo. Ownership logos apply on every unit mount.
     */
    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        // Only the server side dresses vehicles.
        if (event.getLevel().m_5776_()) return;
        // Dismounts are ignored.
        if (!event.isMounting()) return;
        if (!(event.getEntityMounting() instanceof AbstractUnit unit)) return;
        if (event.getEntityBeingMounted() instanceof VehicleEntity vehicle) {
            // First rider only: the unit is not aboard yet, so any passenger is someone else.
            boolean seated = !vehicle.m_20197_().isEmpty();
            if (!seated) {
                CrewFacts.Faction mount = CrewFacts.factionOfCrew(unit);
                // A vehicle that already has a skin is never reskinned, and units without a
                // faction leave it unchanged.
                if (mount != null && VehicleSkinSupport.get(vehicle) == null) {
                    double chance = SewvConfig.VEHICLE_SKIN_MOUNT_CHANCE.get();
                    // A chance of 0 or less disables skinning. The roll uses the unit's own random
                    // source.
                    if (chance > 0.0 && unit.m_217043_().m_188500_() < chance) {
                        VehicleSkinSupport.apply(vehicle, mount);
                        CamoSupport.inheritHull(vehicle, unit);
                    }
                }
            }
            // This runs on every unit mount, even when the vehicle already had riders or the skin
            // roll failed.
            PmcVehicleLogoSupport.applyFromOwnership(vehicle);
        }
    }

    /** Send camo, skin and logo state to a player who starts tracking the entity. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Entity seen = event.getTarget();
        // Units receive only camo. Vehicles receive camo and logo always, and skin only when one
        // is set.
        if (seen instanceof AbstractUnit) CamoSupport.syncTo(player, seen);
        else if (seen instanceof VehicleEntity v) {
            CamoSupport.syncTo(player, v);
            if (VehicleSkinSupport.get(v) != null) VehicleSkinSupport.syncTo(player, v);
            PmcVehicleLogoSupport.syncTo(player, v);
        }
    }
}
