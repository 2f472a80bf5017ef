/*
 * Draws the PMC commander as a mob. The constructor bakes the commander layer from the context
 * into the model, and every commander gets the same fixed texture.
 */
package com.ralreza.tacz_sewv.entity.client.pmc_commander;

import com.ralreza.tacz_sewv.entity.unit.PmcCommanderEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Draws the PMC commander with the model baked from its layer. */
public class PmcCommanderRenderer extends MobRenderer<PmcCommanderEntity, PmcCommanderModel> {
    /**
     * This one location is shared by every commander, whatever its state.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("tacz_sewv", "textures/entity/pmc_commander.png");

    public PmcCommanderRenderer(EntityRendererProvider.Context context) {
        // 0.5F is the shadow radius MobRenderer draws under the commander.
        super(context, new PmcCommanderModel(context.m_174023_(PmcCommanderModelLayers.PMC_COMMANDER_LAYER)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(PmcCommanderEntity entity) {
        return TEXTURE;
    }
}
