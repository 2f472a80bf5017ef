package com.ralreza.tacz_sewv.worldgen;

import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * What one structure template carries.
 */
public record TemplateInfo(
        ResourceLocation id,
        int probes,
        Set<TankSpawner.TankFaction> factions,
        @Nullable TankSpawner.TankFaction explicitOwner,
        int vehicleProbes,
        int chests
) {}
