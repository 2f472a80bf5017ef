/*
 * Toggles a boolean flag in a vehicle's persistent data when a player uses this item on it, and
 * exposes that flag through isLocked. The HIGH-priority entity-interact handler cancels the event
 * on both sides first, then flips the flag and shows a gold action-bar message only on the server.
 */
package com.ralreza.tacz_sewv.item;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Vehicle lock: using it on a vehicle locks or unlocks it; AI units never board a locked vehicle. */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public class LockItem extends Item {
    /**
     * Persistent-data key of the flag; a vehicle without it reads as unlocked.
     */
    private static final String TAG = "sewv:locked";

    public LockItem() {
        super(new Item.Properties().m_41487_(1));
    }

    public static boolean isLocked(VehicleEntity vehicle) {
        return vehicle.getPersistentData().m_128471_(TAG);
    }

    /** Runs before the vehicle's own interaction, so using the lock never mounts it. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof VehicleEntity vehicle)
                || !(event.getEntity().m_21120_(event.getHand()).m_41720_() instanceof LockItem)) return;
        // Cancelling on both client and server with a SUCCESS result stops the vehicle's own
        // interaction while still counting the use as handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The client stops here, so only the server changes the flag and sends the message.
        if (event.getLevel().f_46443_) return;
        // The new state is the inverse of the current one: an unlocked vehicle (flag missing or
        // false) becomes locked.
        boolean locked = !isLocked(vehicle);
        vehicle.getPersistentData().m_128379_(TAG, locked);
        event.getEntity().m_5661_(Component.m_237115_(locked ? "message.tacz_sewv.lock.locked" : "message.tacz_sewv.lock.unlocked")
                .m_130940_(ChatFormatting.GOLD), true);
    }
}
