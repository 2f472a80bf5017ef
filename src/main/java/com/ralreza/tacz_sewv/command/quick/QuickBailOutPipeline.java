package com.ralreza.tacz_sewv.command.quick;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.OrderAuth;
import com.ralreza.tacz_sewv.entity.ai.goal.BailOutVehicleGoal;
import com.ralreza.tacz_sewv.network.NetworkHandler;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * The crews of the selected units' hulls bail out, as {@link BailOutVehicleGoal} bails out of a
 * failing hull: each of the issuer's units aboard is ejected where its seat allows it, else
 * dismounted with a parachute when high up, drops its board order and scrambles clear.
 */
public final class QuickBailOutPipeline implements QuickCommandPipeline {

    @Override
    public void execute(ServerPlayer issuer, QuickCommandContext context) {
        Set<VehicleEntity> hulls = new LinkedHashSet<>();
        for (PmcUnitEntity pmc : QuickCommandUnits.owned(issuer, issuer.m_284548_(), context.unitIds(),
                context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()))) {
            if (pmc.m_20202_() instanceof VehicleEntity hull) hulls.add(hull);
        }
        int out = 0;
        for (VehicleEntity hull : hulls) {
            for (Entity rider : hull.m_20197_()) {
                if (!(rider instanceof PmcUnitEntity pmc) || !OrderAuth.check(issuer, pmc, "QuickBailOut")) continue;
                BailOutVehicleGoal.bail(pmc, hull);
                out++;
            }
        }
        NetworkHandler.orderFeedback(issuer, "bail_out", "message.tacz_sewv.bail_out", out,
                out > 0 ? ChatFormatting.YELLOW : ChatFormatting.GRAY, out);
    }
}
