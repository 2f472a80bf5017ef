// Stand-in for the Xaero minimap mod's main class (not served by any registry).
package xaero.minimap;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import xaero.common.HudMod;
import xaero.hud.minimap.Minimap;

/** The minimap mod: loads the minimap's frame buffer at client setup and draws the minimap on the HUD each frame. */
@Mod(XaeroMinimap.MODID)
public final class XaeroMinimap extends HudMod {
    public static final String MODID = "xaerominimap";

    public XaeroMinimap() {}

    @Mod.EventBusSubscriber(modid = MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ClientSetup {
        private ClientSetup() {}

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            Minimap minimap = INSTANCE.getMinimap();
            minimap.getMinimapFBORenderer().loadFrameBuffer(minimap.getMinimapProcessor());
        }
    }

    @Mod.EventBusSubscriber(modid = MODID, value = Dist.CLIENT)
    public static final class Hud {
        private Hud() {}

        @SubscribeEvent
        public static void onRenderGui(RenderGuiEvent.Post event) {
            Minecraft mc = Minecraft.m_91087_();
            if (INSTANCE == null || mc.m_91288_() == null) return;
            INSTANCE.getMinimap().render(event.getGuiGraphics(), mc.m_91288_(), 1.0f);
        }
    }
}
