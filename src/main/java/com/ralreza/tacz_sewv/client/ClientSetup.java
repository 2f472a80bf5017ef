package com.ralreza.tacz_sewv.client;

import com.ralreza.tacz_sewv.client.gui.ZoneBeaconScreen;
import com.ralreza.tacz_sewv.entity.client.pmc_commander.PmcCommanderModelLayers;
import com.ralreza.tacz_sewv.init.ModBlockEntities;
import com.ralreza.tacz_sewv.init.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client setup of the mod's menus, block-entity renderers and entity model layers. */
@Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> MenuScreens.m_96206_(ModMenus.ZONE_BEACON.get(), ZoneBeaconScreen::new));
    }

    @SubscribeEvent
    public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Blank placeholder geometry: the commander's model art is not in the tree.
        event.registerLayerDefinition(PmcCommanderModelLayers.PMC_COMMANDER_LAYER,
                () -> LayerDefinition.m_171565_(new MeshDefinition(), 64, 64));
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.ZONE_BEACON.get(), ZoneBeaconRenderer::new);
    }
}
