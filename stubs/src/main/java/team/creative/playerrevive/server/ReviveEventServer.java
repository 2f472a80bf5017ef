// Stand-in for the PlayerRevive mod's ReviveEventServer (not served by any registry).
package team.creative.playerrevive.server;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** A server player who would die starts bleeding out instead; one already bleeding dies. */
@Mod.EventBusSubscriber(modid = "playerrevive")
public final class ReviveEventServer {
    private ReviveEventServer() {}

    @SubscribeEvent
    public static void playerDied(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().m_5776_()) return;
        if (PlayerReviveServer.isBleeding(player)) {
            PlayerReviveServer.stopBleeding(player);
            return;
        }
        event.setCanceled(true);
        PlayerReviveServer.startBleeding(player);
    }
}
