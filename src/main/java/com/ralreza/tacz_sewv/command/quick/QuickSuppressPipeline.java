/*
 * Gathers suppression takers from the selected units: armed units on foot, plus the drivers of
 * qualifying ground hulls that selected units ride. All takers are handed to SuppressOrders.assign
 * with the aim point, and the taker count is fed back.
 */
package com.ralreza.tacz_sewv.command.quick;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.OrderAuth;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.support.SuppressOrders;
import com.ralreza.tacz_sewv.entity.ai.support.SuppressiveFire;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.order.OrderGuard;
import com.ralreza.tacz_sewv.order.OrderReport;
import com.tacz.guns.api.item.IGun;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Orders suppressive fire on the aim point: armed infantry on foot, and the drivers of ground hulls
 * that mount a machine gun.
 */
public final class QuickSuppressPipeline implements QuickCommandPipeline {

    @Override
    public void execute(final ServerPlayer issuer, final QuickCommandContext context) {
        BlockPos point = context.aimBlock();
        // A missing aim point and a disabled suppressive-fire feature both end here with the same
        // no_point line, before any unit is looked at.
        if (point == null || !SuppressiveFire.enabled()) {
            OrderReport.ok(issuer, NetworkHandler.orderLine("suppress", null,
                Component.m_237115_("message.tacz_sewv.suppress.no_point").m_130940_(ChatFormatting.GRAY)));
            return;
        }
        ServerLevel level = issuer.m_284548_();
        double radius = context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get());
        // The LinkedHashSet keeps selection order and drops repeats, so several selected
        // passengers of one hull all resolve to the same driver, who is added only once.
        Set<AbstractUnit> takers = new LinkedHashSet<>();
        for (PmcUnitEntity pmc : QuickCommandUnits.owned(issuer, level, context.unitIds(), radius)) {
            if (OrderGuard.rejectIfDowned(issuer, pmc)) {
                continue;
            }
            // A mounted unit is never added itself unless it is the driver. The driver must be a
            // PMC, and the issuer must pass OrderAuth when the driver is a different unit. The
            // hull must not be a helicopter, plane or ship, and a negative machineGunSeat rules it
            // out.
            if (pmc.m_20202_() instanceof VehicleEntity hull) {
                if (hull.m_146895_() instanceof PmcUnitEntity driver
                    && (driver == pmc || OrderAuth.check(issuer, driver, "QuickSuppress"))
                    && !HullFacts.isHelicopterHull(hull) && !HullFacts.isPlaneHull(hull)
                    && !HullFacts.isShipHull(hull)
                    && SuppressiveFire.machineGunSeat(hull) >= 0) {
                    takers.add(driver);
                }
            } else if (pmc.m_20202_() == null && IGun.getIGunOrNull(pmc.m_21205_()) != null) {
                takers.add(pmc);
            }
        }
        // Called even when the set is empty; the feedback below then reports zero.
        SuppressOrders.assign(takers, point, issuer.m_20148_(), level.m_46467_(),
            issuer.f_8924_.m_129921_());
        NetworkHandler.orderFeedback(issuer, "suppress", "message.tacz_sewv.suppress.ordered",
            takers.size(), ChatFormatting.GREEN, takers.size(), 15L);
    }
}
