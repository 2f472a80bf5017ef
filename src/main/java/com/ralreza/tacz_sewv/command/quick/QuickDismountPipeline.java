/*
 * Handles the quick dismount order. Each selected unit that is a live PmcUnitEntity, passes the
 * order check, is within the radius of the issuer and is not downed is taken out of its seat. Its
 * boarding flag and mount target are reset, any mortar claim is released, and its current order is
 * cleared. Only units that were actually seated are counted in the yellow feedback.
 */
package com.ralreza.tacz_sewv.command.quick;

import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.OrderAuth;
import com.ralreza.tacz_sewv.entity.ai.support.MortarSupport;
import com.ralreza.tacz_sewv.entity.ai.support.OrderStandDown;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.order.OrderGuard;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Dismounts the selected units and clears their boarding and current orders. */
public final class QuickDismountPipeline implements QuickCommandPipeline {

    @Override
    public void execute(ServerPlayer issuer, QuickCommandContext context) {
        double radius = context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get());
        // The radius is squared so it can be compared directly with the squared distance to the
        // issuer below.
        double r2 = radius * radius;

        int dismounted = 0;
        for (int unitId : context.unitIds()) {
            Entity entity = issuer.m_9236_().m_6815_(unitId);
            if (!(entity instanceof PmcUnitEntity pmc) || !pmc.m_6084_()) {
                continue;
            }
            if (!OrderAuth.check(issuer, pmc, "QuickDismount")
                    || pmc.m_20280_(issuer) > r2
                    || OrderGuard.rejectIfDowned(issuer, pmc)) {
                continue;
            }
            // This must be read before the dismount call below, and the count relies on it.
            boolean wasMounted = pmc.m_20202_() != null;
            if (wasMounted) {
                pmc.m_8127_();
            }
            ((IVehicleBoarder) pmc).tacz_sewv$setBoarding(false);
            ((IVehicleBoarder) pmc).tacz_sewv$setMountTargetId(-1);
            MortarSupport.releaseClaim(pmc);
            // Getting out of the seat is the whole job now.
            OrderStandDown.clearForNewOrder(pmc, "QuickDismount");
            if (wasMounted) {
                dismounted++;
            }
        }

        NetworkHandler.orderFeedback(issuer, "dismount", "message.tacz_sewv.dismount",
                dismounted, ChatFormatting.YELLOW, dismounted);
    }
}
