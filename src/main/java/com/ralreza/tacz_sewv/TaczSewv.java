package com.ralreza.tacz_sewv;

import com.mojang.logging.LogUtils;
import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.init.ModSounds;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.util.ChunkTicketCoverage;

import net.minecraftforge.common.MinecraftForge;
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

    public static final Logger LOGGER = LogUtils.getLogger();

    public TaczSewv() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Registries.
        ModSounds.SOUNDS.register(modBus);

        // Configs: config/tacz_sewv-common.toml and config/tacz_sewv-client.toml.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SewvConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);

        modBus.addListener(this::commonSetup);

        // Game-bus handlers without a subscriber annotation (static @SubscribeEvent methods).
        MinecraftForge.EVENT_BUS.register(ChunkTicketCoverage.class);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(NetworkHandler::register);
    }
}
