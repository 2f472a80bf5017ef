package com.ralreza.tacz_sewv.client.zone;

import com.mojang.blaze3d.platform.InputConstants;
import com.ralreza.tacz_sewv.client.xaero.XaeroZoneView;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Action keybind: open the frontline-zone view on Xaero's World Map, if that
 * mod is loaded. The key is unbound by default.
 */
public final class ZoneMapKeybind {

    private static final String XAERO = "xaeroworldmap";

    private ZoneMapKeybind() {}

    /** Whether the view (and therefore this binding) exists in this session. */
    public static boolean available() {
        // Both registration and the tick poll check this, so without the map mod the key is
        // neither registered nor read.
        return ModList.get().isLoaded(XAERO);
    }

    public static final class Keys {
        public static final KeyMapping OPEN_ZONE_MAP = new KeyMapping(
                "key.tacz_sewv.open_zone_map",
                KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM,
                InputConstants.f_84822_.m_84873_(),
                "key.categories.tacz_sewv");

        private Keys() {}
    }

    /** Mod bus: register the binding only when the view exists. */
    @Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            // Poll repeats the same check, so an unregistered mapping is never read.
            if (available()) event.register(Keys.OPEN_ZONE_MAP);
        }
    }

    /** Forge bus: poll the binding each client tick while no screen is open. */
    @Mod.EventBusSubscriber(modid = "tacz_sewv", value = Dist.CLIENT)
    public static final class Poll {
        private Poll() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Acts once per tick, in the END phase only.
            if (event.phase != TickEvent.Phase.END) return;
            if (!available()) return;
            boolean pressed = false;
            while (Keys.OPEN_ZONE_MAP.m_90859_()) pressed = true;
            if (!pressed) return;
            Minecraft mc = Minecraft.m_91087_();
            // With no player or with a screen open, the press has already been consumed and is
            // dropped.
            if (mc.f_91074_ == null || mc.f_91080_ != null) return;
            // The view needs permission level 2.
            if (!mc.f_91074_.m_20310_(2)) {
                mc.f_91074_.m_5661_(
                        Component.m_237115_("gui.tacz_sewv.zones.op_only"), true);
                return;
            }
            XaeroZoneView.open(null);
        }
    }
}
