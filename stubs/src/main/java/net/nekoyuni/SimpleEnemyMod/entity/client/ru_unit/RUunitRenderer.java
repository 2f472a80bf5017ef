// Stand-in for the SEM mod's RUunitRenderer (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.client.ru_unit;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;

/** Draws RU units with SEM's soldier model; in this host it draws nothing. */
public class RUunitRenderer extends EntityRenderer<RUunitEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("simpleenemymod", "textures/entity/ru_unit/ru_unit_default.png");

    public RUunitRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(RUunitEntity entity) {
        return TEXTURE;
    }
}
