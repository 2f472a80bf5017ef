package com.ralreza.tacz_sewv.client;

import com.ralreza.tacz_sewv.client.gui.ZoneBeaconScreen;
import com.ralreza.tacz_sewv.init.ModBlockEntities;
import com.ralreza.tacz_sewv.init.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client setup of the mod's menus and block-entity renderers. */
@Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> MenuScreens.m_96206_(ModMenus.ZONE_BEACON.get(), ZoneBeaconScreen::new));
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.ZONE_BEACON.get(), ZoneBeaconRenderer::new);
    }
}
