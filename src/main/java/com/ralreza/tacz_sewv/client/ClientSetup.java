/*
 * Registers the client-only pieces on the mod bus: the zone beacon's menu screen, a blank model
 * layer for the commander, an optional skin resource pack, and the block-entity and entity
 * renderers. The nested Logout class listens on the Forge bus instead. On logout it empties the
 * client stores filled from server data (logo textures, doctrine, side relations, invasion HUD,
 * zone view), so a later world starts without them.
 */
package com.ralreza.tacz_sewv.client;

import com.ralreza.tacz_sewv.client.gui.ZoneBeaconScreen;
import com.ralreza.tacz_sewv.client.invasion.InvasionHudClient;
import com.ralreza.tacz_sewv.client.skin.SkinResourcePack;
import com.ralreza.tacz_sewv.client.skin.WebLogoTextures;
import com.ralreza.tacz_sewv.client.zone.ZoneViewClient;
import com.ralreza.tacz_sewv.entity.client.pmc_commander.PmcCommanderModelLayers;
import com.ralreza.tacz_sewv.entity.client.pmc_commander.PmcCommanderRenderer;
import com.ralreza.tacz_sewv.init.ModBlockEntities;
import com.ralreza.tacz_sewv.init.ModEntityTypes;
import com.ralreza.tacz_sewv.init.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.nekoyuni.SimpleEnemyMod.entity.client.ru_unit.RUunitRenderer;
import net.nekoyuni.SimpleEnemyMod.entity.client.us_unit.USunitRenderer;

/** Client setup of the mod's menus, block-entity and entity renderers, entity model layers and config skin pack. */
@Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the screen registration to the main thread, since the setup event may
        // run off it.
        event.enqueueWork(() -> MenuScreens.m_96206_(ModMenus.ZONE_BEACON.get(), ZoneBeaconScreen::new));
    }

    /**
     * The layer is a 64 by 64 texture over an empty mesh, so the commander's model has no cubes to
     * draw.
     */
    @SubscribeEvent
    public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Blank placeholder geometry: the commander's model art is not in the tree.
        event.registerLayerDefinition(PmcCommanderModelLayers.PMC_COMMANDER_LAYER,
                () -> LayerDefinition.m_171565_(new MeshDefinition(), 64, 64));
    }

    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // Only client resource packs get the skin pack; data pack discovery adds nothing.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
        // create may return null, and then no repository source is added at all.
        Pack pack = SkinResourcePack.create();
        // The source hands the same pack instance to every scan of the repository.
        if (pack != null) event.addRepositorySource(packs -> packs.accept(pack));
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The beacon renderer draws the FPAS model that the block's ENTITYBLOCK_ANIMATED shape
        // leaves to it.
        event.registerBlockEntityRenderer(ModBlockEntities.ZONE_BEACON.get(), ZoneBeaconRenderer::new);
        // The support units wear SEM's soldier models; the commander has its own layer.
        event.registerEntityRenderer(ModEntityTypes.RU_MEDIC.get(), RUunitRenderer::new);
        // RU combat engineers share the RU renderer with RU medics.
        event.registerEntityRenderer(ModEntityTypes.RU_COMBAT_ENGINEER.get(), RUunitRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.US_ENGINEER.get(), USunitRenderer::new);
        // Both US engineer types use the same US renderer.
        event.registerEntityRenderer(ModEntityTypes.US_COMBAT_ENGINEER.get(), USunitRenderer::new);
        // The commander's renderer is the only one here that relies on the layer registered above.
        event.registerEntityRenderer(ModEntityTypes.PMC_COMMANDER.get(), PmcCommanderRenderer::new);
    }

    /** Forge bus: leaving the world drops what the server sent this client. */
    @Mod.EventBusSubscriber(modid = "tacz_sewv", value = Dist.CLIENT)
    public static final class Logout {
        private Logout() {}

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            WebLogoTextures.clear();
            DoctrineClient.clear();
            SideRelationsClient.clear();
            // The invasion HUD is given null instead of having a clear call.
            InvasionHudClient.accept(null);
            // The zone view closes without a server round-trip.
            ZoneViewClient.clear();
        }
    }
}
