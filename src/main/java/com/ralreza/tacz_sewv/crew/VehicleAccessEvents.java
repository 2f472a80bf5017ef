package com.ralreza.tacz_sewv.crew;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.invasion.PmcOwnerSupport;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Event hooks for {@link VehicleAccess}:
 * <ul><li>Interacting with a claimed PMC is refused for anyone but its owner.</li>
 *     <li>Mounting an SBW or LV hull is refused when the hull denies the rider;
 *     otherwise the hull is stamped with the rider's owner on mount.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class VehicleAccessEvents {
    private VehicleAccessEvents() {}

    /**
     * HIGHEST priority lets the refusal cancel the interaction before lower-priority handlers see
     * it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        refusePmc(event, event.getTarget());
    }

    /** Same refusal for the position-specific interact event. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        refusePmc(event, event.getTarget());
    }

    private static void refusePmc(PlayerInteractEvent event, Entity target) {
        if (!(target instanceof PmcUnitEntity pmc)) return;
        // Unclaimed PMCs are open to everyone.
        if (pmc.getOwnerUUID() == null && PmcOwnerSupport.ownerTeamOf(pmc) == null) return;
        Player player = event.getEntity();
        if (PmcOwnerSupport.isOwner(player, pmc)) return;
        // Sets the result reported for the canceled interaction as well as canceling it.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        // The message is sent only when the level's m_5776_ is false.
        if (!player.m_9236_().m_5776_()) {
            player.m_5661_(Component.m_237115_("message.tacz_sewv.interact.not_owner")
                    .m_130940_(ChatFormatting.GRAY), true);
        }
    }

    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        // Only mounting is checked; dismounting is never blocked.
        if (event.getLevel().m_5776_() || !event.isMounting()) return;
        Entity hull = event.getEntityBeingMounted();
        // Entities that are neither SBW vehicles nor LV hulls are left alone.
        if (!(hull instanceof VehicleEntity) && !LvCompat.isLvHull(hull)) return;
        Entity rider = event.getEntityMounting();

        // A refused rider returns before stamping, so a denied mount never claims the hull.
        if (VehicleAccessLive.deniesMount(rider, hull)) {
            event.setCanceled(true);
            if (rider instanceof Player p) {
                // The verdict is computed again here only to pick the message key; a non-player
                // rider gets no message.
                VehicleAccessLive.tell(p, VehicleAccessLive.verdict(p, hull));
            }
            return;
        }
        VehicleAccessLive.stampOnMount(hull, rider);
    }
}
