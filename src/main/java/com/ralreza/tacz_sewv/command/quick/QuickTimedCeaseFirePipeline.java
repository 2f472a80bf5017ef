/*
 * Applies CEASE_FIRE to the selected units through QuickSemOrders.apply, collecting each unit the
 * callback reports together with its earlier order. It then hands each collected unit, its earlier
 * order and the stored seconds to TimedCeaseFire.write.
 */
package com.ralreza.tacz_sewv.command.quick;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.support.TimedCeaseFire;
import com.ralreza.tacz_sewv.network.NetworkHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Puts the selected units on cease-fire for a fixed number of seconds, recording the order each
 * unit held before.
 */
public final class QuickTimedCeaseFirePipeline implements QuickCommandPipeline {
    private final int seconds;

    public QuickTimedCeaseFirePipeline(final int seconds) {
        this.seconds = seconds;
    }

    @Override
    public void execute(final ServerPlayer issuer, final QuickCommandContext context) {
        // putIfAbsent keeps the first order recorded for a unit if the callback reports that unit
        // more than once, and the LinkedHashMap keeps report order.
        Map<PmcUnitEntity, OrderType> landed = new LinkedHashMap<>();
        int ok = QuickSemOrders.apply(issuer, context.unitIds(),
            context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()), OrderType.CEASE_FIRE, landed::putIfAbsent);
        // Writing happens only after apply returns, and only for units the callback reported.
        landed.forEach((pmc, before) -> TimedCeaseFire.write(pmc, before, this.seconds));
        NetworkHandler.orderFeedback(issuer, "cease_fire", "message.tacz_sewv.sem_order.cease_fire_timed",
            ok, ChatFormatting.GREEN, this.seconds);
    }
}
