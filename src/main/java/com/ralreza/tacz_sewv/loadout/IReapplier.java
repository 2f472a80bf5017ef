package com.ralreza.tacz_sewv.loadout;

import com.google.gson.JsonElement;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Re-runs a reload listener's apply pass with already prepared JSON data.
 */
public interface IReapplier {
    /**
     * Receives the same id-to-JSON map and resource manager that an apply pass takes.
     */
    void sewv$reapply(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager);
}
