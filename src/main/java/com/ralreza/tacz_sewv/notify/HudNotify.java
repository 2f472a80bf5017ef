package com.ralreza.tacz_sewv.notify;

import com.ralreza.tacz_sewv.fpas.RadarContact;
import com.ralreza.tacz_sewv.network.PacketHudNotice;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IGun;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * HUD (action bar) notifications to players, sent only to players the radio net reaches
 * ({@link RadioNet#receives}), as {@link PacketHudNotice}s: the client shows the line and plays the
 * radio notification cue.
 */
public final class HudNotify {

    /** Set on a PMC once its owner was told it is out of ammo; cleared when it has ammo again. */
    private static final String AMMO_OUT = "sewv:ammo_out_told";

    private HudNotify() { }

    /** The unit has ammo again: a later run-out is reported anew. */
    public static void clearAmmoOut(PmcUnitEntity pmc) {
        pmc.getPersistentData().m_128473_(AMMO_OUT);
    }

    /** A marked event fired near the player. */
    public static void eventNearby(ServerPlayer player, String eventId, BlockPos pos) {
        tell(player, false, "hud.tacz_sewv.notify.event_nearby", eventId,
                (int) Math.sqrt(player.m_20183_().m_123331_(pos)));
    }

    /** The player's FPAS beacon lost or regained power. */
    public static void fpasPower(ServerPlayer player, boolean powered, BlockPos pos) {
        tell(player, false, "hud.tacz_sewv.notify.fpas_power." + (powered ? "on" : "off"),
                pos.m_123344_());
    }

    /** The player's FPAS radar picked up {@code count} contacts, the nearest of class {@code cls}. */
    public static void fpasContact(ServerPlayer player, int count, RadarContact.Cls cls, int dist, BlockPos pos) {
        tell(player, true, "hud.tacz_sewv.notify.fpas_contact", count,
                cls.name().toLowerCase(Locale.ROOT), dist, pos.m_123344_());
    }

    /**
     * Polled from the unit's goal selector; once a second tells the owner, once per run-out, that
     * a PMC on foot holds an empty gun and carries no rounds. Two ticks a second pass, since the
     * selector polls idle goals only every other tick.
     */
    public static void watchPmcInfantryAmmo(PmcUnitEntity unit) {
        if (unit.m_9236_().m_5776_() || unit.f_19797_ % 20 > 1) return;
        CompoundTag data = unit.getPersistentData();
        if (unit.m_20202_() != null || !outOfAmmo(unit)) {
            data.m_128473_(AMMO_OUT);
            return;
        }
        if (data.m_128471_(AMMO_OUT)) return;
        data.m_128379_(AMMO_OUT, true);
        if (unit.getOwner() instanceof ServerPlayer owner) {
            tell(owner, true, "hud.tacz_sewv.notify.ammo_out", unit.m_5446_());
        }
    }

    private static boolean outOfAmmo(PmcUnitEntity unit) {
        ItemStack held = unit.m_21205_();
        IGun gun = IGun.getIGunOrNull(held);
        if (gun == null || gun.getCurrentAmmoCount(held) > 0) return false;
        return unit.getCapability(ForgeCapabilities.ITEM_HANDLER).map(inv -> {
            for (int i = 0; i < inv.getSlots(); i++) {
                if (IAmmo.getIAmmoOrNull(inv.getStackInSlot(i)) != null) return false;
            }
            return true;
        }).orElse(true);
    }

    /** Contacts and a unit out of ammo are urgent (a squelch on the client), the rest a click. */
    private static void tell(ServerPlayer player, boolean urgent, String key, Object... args) {
        if (RadioNet.receives(player)) PacketHudNotice.send(player, urgent, key, args);
    }
}
