package com.ralreza.tacz_sewv.compat.lv;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Forge-bus mount hooks for LV hulls: a hull a player mounts is tagged as player-driven, and units are kept
 * from dismounting a non-destroyed hull during its first tick.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class LvEvents {
    private LvEvents() {
    }

    /** Persistent-data tag set on an LV hull once a player has mounted it. */
    public static final String TAG_PLAYER_DRIVEN = "tacz_sewv_lv_player";

    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        Entity hull = event.getEntityBeingMounted();
        // Mounts of anything other than an LV hull are left alone.
        if (!com.ralreza.tacz_sewv.compat.lv.LvCompat.isLvHull(hull)) {
            return;
        }
        if (event.isMounting()) {
            if (event.getEntityMounting() instanceof Player) {
                // Set on every player mount. Nothing here ever removes it.
                hull.getPersistentData().m_128379_(TAG_PLAYER_DRIVEN, true);
            }
        } else if (hull.f_19797_ == 1 && event.getEntityMounting() instanceof AbstractUnit
                && !LvHulls.isDestroyed(hull)) {
            // A hull on its first tick keeps the units seated in it.
            event.setCanceled(true);
        }
    }
}
