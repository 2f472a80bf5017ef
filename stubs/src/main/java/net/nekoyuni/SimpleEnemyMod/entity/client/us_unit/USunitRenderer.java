// Stand-in for the SEM mod's USunitRenderer (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.client.us_unit;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;

/** Draws US units with SEM's soldier model; in this host it draws nothing. */
public class USunitRenderer extends EntityRenderer<USunitEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("simpleenemymod", "textures/entity/us_unit/us_unit_default.png");

    public USunitRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(USunitEntity entity) {
        return TEXTURE;
    }
}
