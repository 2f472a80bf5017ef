/*
 * Wires the mod into Forge at construction time. It attaches each deferred register to the mod bus
 * and registers the common and client config specs. It adds a common-setup listener and puts
 * static handler classes on the game bus, plus a listener that installs data-pack loaders. Packet
 * registration waits for common setup, while everything else is hooked up directly in the
 * constructor.
 */
package com.ralreza.tacz_sewv;

import com.mojang.logging.LogUtils;
import com.ralreza.tacz_sewv.airport.RunwayIntegrity;
import com.ralreza.tacz_sewv.compat.TripodCompat;
import com.ralreza.tacz_sewv.compat.fcp.FcpCompat;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.ObbHitIndex;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationTemplates;
import com.ralreza.tacz_sewv.entity.ai.support.UnitLod;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineKinds;
import com.ralreza.tacz_sewv.entity.ai.suppression.SuppressionTable;
import com.ralreza.tacz_sewv.fob.FobLifecycleEvents;
import com.ralreza.tacz_sewv.init.ModBlockEntities;
import com.ralreza.tacz_sewv.init.ModBlocks;
import com.ralreza.tacz_sewv.init.ModEntityTypes;
import com.ralreza.tacz_sewv.init.ModItems;
import com.ralreza.tacz_sewv.init.ModMenus;
import com.ralreza.tacz_sewv.init.ModSounds;
import com.ralreza.tacz_sewv.map.MapIdentity;
import com.ralreza.tacz_sewv.map.MapMarkerSync;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.procedural.marks.EventMarkEngine;
import com.ralreza.tacz_sewv.util.ChunkTicketCoverage;
import com.ralreza.tacz_sewv.wing.data.WingAirframes;
import com.ralreza.tacz_sewv.zone.SpawnZoneViewers;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * The mod: registries, configs and packets on the mod bus, and the game-bus handlers that carry no
 * {@code @Mod.EventBusSubscriber} of their own.
 */
@Mod("tacz_sewv")
public class TaczSewv {

    /**
     * One logger shared by the whole mod, obtained through the logging utility.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public TaczSewv() {
        // The deferred registers below must be attached to this mod bus during construction,
        // before its registry events fire.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Registries; blocks before the block items and block entity types that read them.
        ModSounds.SOUNDS.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModEntityTypes.ENTITY_TYPES.register(modBus);

        // Configs: config/tacz_sewv-common.toml and config/tacz_sewv-client.toml.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SewvConfig.SPEC);
        // The common spec loads on both sides; the client spec loads only on a physical client.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);

        // Common setup fires on the mod bus after registration, which is why packet registration
        // is deferred to it instead of running here.
        modBus.addListener(this::commonSetup);

        // Game-bus handlers without a subscriber annotation (static @SubscribeEvent methods).
        MinecraftForge.EVENT_BUS.register(ChunkTicketCoverage.class);
        // Registering a Class hooks only its static @SubscribeEvent methods, so these classes need
        // no instance.
        MinecraftForge.EVENT_BUS.register(ObbHitIndex.class);
        MinecraftForge.EVENT_BUS.register(UnitLod.class);
        MinecraftForge.EVENT_BUS.register(RunwayIntegrity.class);
        MinecraftForge.EVENT_BUS.register(FobLifecycleEvents.class);
        MinecraftForge.EVENT_BUS.register(SpawnZoneViewers.class);
        MinecraftForge.EVENT_BUS.register(MapIdentity.class);
        MinecraftForge.EVENT_BUS.register(MapMarkerSync.class);
        MinecraftForge.EVENT_BUS.register(EventMarkEngine.class);
        // The handlers live in the nested Events class, so that class is registered, not
        // TripodCompat itself.
        MinecraftForge.EVENT_BUS.register(TripodCompat.Events.class);
        // The event fires on each server data-pack load or reload, so the loaders below are
        // installed again each time.
        MinecraftForge.EVENT_BUS.addListener(this::addReloadListeners);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the packet registration on the main thread once the parallel setup
        // phase ends.
        event.enqueueWork(NetworkHandler::register);
        // The availability reports run directly inside the setup event; only the packet
        // registration is deferred.
        LvCompat.reportAvailability();
        FcpCompat.reportAvailability();
    }

    /** Data-pack tables under data/&lt;ns&gt;/sewv/. */
    private void addReloadListeners(AddReloadListenerEvent event) {
        // A fresh loader for each table is added on every reload, so no loader instance carries
        // over between reloads.
        event.addListener(new SuppressionTable.Loader());
        event.addListener(new FormationTemplates.Loader());
        event.addListener(new MineKinds.Loader());
        event.addListener(new WingAirframes.Loader());
    }
}
