package com.ralreza.tacz_sewv.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Action keybind: open the PMC identity screen ({@link TdtScreen}). The key is unbound by default. */
public final class TdtKeybind {
    public static final KeyMapping OPEN = new KeyMapping("key.tacz_sewv.pmc_identity", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, InputConstants.f_84822_.m_84873_(), "key.categories.tacz_sewv");

    private TdtKeybind() {}

    /** Mod bus: register the binding. */
    @Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(OPEN);
        }
    }

    /** Forge bus: open the screen on the key while no screen is open. */
    @Mod.EventBusSubscriber(modid = "tacz_sewv", value = Dist.CLIENT)
    public static final class Poll {
        private Poll() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            boolean pressed = false;
            while (OPEN.m_90859_()) pressed = true;
            if (pressed && Minecraft.m_91087_().f_91080_ == null) TdtScreen.open();
        }
    }
}
