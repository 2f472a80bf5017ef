package com.ralreza.tacz_sewv.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ralreza.tacz_sewv.entity.client.pmc_commander.PmcCommanderRenderer;
import com.ralreza.tacz_sewv.init.ModEntityTypes;

import host.Host;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.EntityType;
import net.nekoyuni.SimpleEnemyMod.entity.client.ru_unit.RUunitRenderer;
import net.nekoyuni.SimpleEnemyMod.entity.client.us_unit.USunitRenderer;
import org.junit.jupiter.api.Test;

/** The client's renderers for the mod's entity types. */
class EntityRenderersTest {

    /** The client's start makes the renderer of each of the five types; the commander's bakes its model layer. */
    @Test
    void everyModEntityHasARenderer() {
        Host h = Host.boot();
        expect(h, ModEntityTypes.RU_MEDIC.get(), RUunitRenderer.class);
        expect(h, ModEntityTypes.RU_COMBAT_ENGINEER.get(), RUunitRenderer.class);
        expect(h, ModEntityTypes.US_ENGINEER.get(), USunitRenderer.class);
        expect(h, ModEntityTypes.US_COMBAT_ENGINEER.get(), USunitRenderer.class);
        expect(h, ModEntityTypes.PMC_COMMANDER.get(), PmcCommanderRenderer.class);
    }

    private static void expect(Host h, EntityType<?> type, Class<?> renderer) {
        assertInstanceOf(renderer, EntityRenderers.rendererFor(type.m_20615_(h.level)));
    }
}
