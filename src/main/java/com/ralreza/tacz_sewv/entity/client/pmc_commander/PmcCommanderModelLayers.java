/*
 * Declares one constant model layer location (namespace tacz_sewv, path pmc_commander_layer, layer
 * main); the class cannot be instantiated.
 */
package com.ralreza.tacz_sewv.entity.client.pmc_commander;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;

public final class PmcCommanderModelLayers {
    private PmcCommanderModelLayers() {}

    public static final ModelLayerLocation PMC_COMMANDER_LAYER =
            new ModelLayerLocation(new ResourceLocation("tacz_sewv", "pmc_commander_layer"), "main");
}
