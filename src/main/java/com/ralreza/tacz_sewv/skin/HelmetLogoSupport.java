package com.ralreza.tacz_sewv.skin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** The owner's PMC logo on the helmets of his units, as the helmet item's {@code sewv:logo} tag. */
public final class HelmetLogoSupport {

    static final String TAG = "sewv:logo";

    private HelmetLogoSupport() {}

    /** Restamps the helmet of every loaded unit the player owns with the player's current logo. */
    public static void restampOwned(ServerPlayer player) {
        String logo = PmcLogoEncoder.encode(player.f_8924_, player.m_20148_());
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity e : level.m_8583_()) {
                if (!(e instanceof PmcUnitEntity pmc) || !player.m_20148_().equals(pmc.getOwnerUUID())) continue;
                ItemStack helmet = pmc.m_6844_(EquipmentSlot.HEAD);
                if (!helmet.m_41619_()) helmet.m_41784_().m_128359_(TAG, logo);
            }
        }
    }
}
