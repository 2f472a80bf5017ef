package com.ralreza.tacz_sewv.order;

import com.ralreza.tacz_sewv.entity.ai.support.PmcDownedSupport;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Order refusals shared by the order pipelines. */
public final class OrderGuard {
    private OrderGuard() {}

    /** A downed unit takes no orders: tells the issuer on the action bar and answers true. */
    public static boolean rejectIfDowned(ServerPlayer issuer, PmcUnitEntity pmc) {
        if (!PmcDownedSupport.isDowned(pmc)) return false;
        issuer.m_5661_(Component.m_237110_("message.tacz_sewv.order.downed", pmc.m_5446_())
                .m_130940_(ChatFormatting.GRAY), true);
        return true;
    }
}
