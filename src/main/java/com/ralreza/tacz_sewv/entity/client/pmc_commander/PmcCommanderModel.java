/*
 * Wraps a baked part tree as the commander's hierarchical model. The renderer passes in the root,
 * and the root accessor hands it back for drawing.
 */
package com.ralreza.tacz_sewv.entity.client.pmc_commander;

import com.ralreza.tacz_sewv.entity.unit.PmcCommanderEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;

/** The commander's model: the part tree baked from {@link PmcCommanderModelLayers#PMC_COMMANDER_LAYER}, unanimated. */
public class PmcCommanderModel extends HierarchicalModel<PmcCommanderEntity> {
    private final ModelPart root;

    public PmcCommanderModel(ModelPart root) {
        this.root = root;
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * The empty body moves no part for limb swing, age or head angles, so every commander keeps
     * the layer's rest pose each frame.
     */
    @Override
    public void m_6973_(PmcCommanderEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {}
}
