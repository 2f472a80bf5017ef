package com.ralreza.tacz_sewv.entity.ai.sensor;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.suppression.SuppressionBus;
import com.tacz.guns.api.event.common.GunFireEvent;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side handling of every TaCZ shot: records the shot for {@link Acquisition}, notifies
 * {@link SuppressionBus} of player fire, and, when enabled, registers the shot with
 * {@link AwarenessCues}.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AwarenessCueEvents {

  private AwarenessCueEvents() {}

  @SubscribeEvent
  public static void onGunFire(GunFireEvent event) {
    // Only the server copy of the event is handled, so each shot is recorded once.
    if (event.getLogicalSide() != LogicalSide.SERVER) return;
    // Until the config loads, shots are ignored entirely, including the fired-recently record.
    if (!SewvConfig.SPEC.isLoaded()) return; // config may not be loaded yet
    LivingEntity shooter = event.getShooter();
    // A missing or dead shooter records nothing.
    if (shooter == null || !shooter.m_6084_()) return;
    var world = shooter.m_9236_();
    if (!(world instanceof ServerLevel serverLevel)) return;

    // Every shot starts the fired-recently window, whether or not cues are enabled.
    Acquisition.noteFired(shooter.m_19879_(), serverLevel.m_46467_());

    // Player fire reaches the suppression bus independently of the cues flag.
    if (shooter instanceof Player shooterPlayer) {
      SuppressionBus.onPlayerGunFire(serverLevel, shooterPlayer);
    }

    // Only the cue registration is gated by the flag.
    if (!SewvConfig.AWARENESS_CUES_ENABLED.get()) return;

    // The shooter may be any living entity here, not only a player.
    AwarenessCues.registerTaczFire(serverLevel, shooter);
  }
}
