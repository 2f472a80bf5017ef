package com.ralreza.tacz_sewv.command.quick;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IHelicopterPilot;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.OrderAuth;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.invasion.PmcOwnerSupport;
import com.ralreza.tacz_sewv.item.PlaneRole;
import com.ralreza.tacz_sewv.network.NetworkHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Sets the plane role of the pilots of owned planes.
 *
 * <p>With a selection or an explicit order, the selected owned units in range
 * are used; otherwise every owned unit riding a plane hull. A pilot other than
 * the selected unit must pass his own order check.
 */
public final class QuickPlaneRolePipeline implements QuickCommandPipeline {

    private final PlaneRole role;

    public QuickPlaneRolePipeline(PlaneRole role) {
        this.role = role;
    }

    @Override
    public void execute(ServerPlayer issuer, QuickCommandContext context) {
        if (!(issuer.m_9236_() instanceof ServerLevel level)) return;

        // Distinct pilots, not planes — two selected ids may share one cockpit.
        Set<PmcUnitEntity> pilots = new LinkedHashSet<>();

        List<PmcUnitEntity> scope;
        // Only an empty, non-explicit order sweeps the whole level; an explicit order with no ids
        // goes through the ranged lookup instead.
        if (context.unitIds().isEmpty() && !context.explicit()) {
            // No selection: every owned unit riding a plane in the level.
            scope = allOwned(issuer, level);
        } else {
            double radius = context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get());
            scope = QuickCommandUnits.owned(issuer, level, context.unitIds(), radius);
        }

        for (PmcUnitEntity pmc : scope) {
            if (!(pmc.m_20202_() instanceof VehicleEntity hull)) continue;
            if (!HullFacts.isPlaneHull(hull)) continue;
            // A plane whose occupant returned by m_146895_() is not a PMC unit is skipped.
            if (!(hull.m_146895_() instanceof PmcUnitEntity pilot)) continue;
            // A pilot other than the selected unit needs his own order check.
            if (pilot != pmc && !OrderAuth.check(issuer, pilot, "PlaneRole")) continue;
            pilots.add(pilot);
        }

        for (PmcUnitEntity pilot : pilots) {
            if (pilot instanceof IHelicopterPilot p) p.sewv$setPlaneRole(role);
        }

        NetworkHandler.orderFeedback(issuer, "plane_role",
                "message.tacz_sewv.plane_role",
                pilots.size(), ChatFormatting.AQUA,
                Component.m_237115_(roleKey(role)));
    }

    /**
     * Fallback only: every living owned unit riding a plane hull in the level.
     */
    private static List<PmcUnitEntity> allOwned(ServerPlayer issuer, ServerLevel level) {
        List<PmcUnitEntity> out = new ArrayList<>();
        for (PmcUnitEntity pmc : level.m_143280_(EntityTypeTest.m_156916_(PmcUnitEntity.class),
                u -> u.m_6084_() && u.m_20202_() instanceof VehicleEntity h && HullFacts.isPlaneHull(h))) {
            if (PmcOwnerSupport.isOwner(issuer, pmc)) out.add(pmc);
        }
        return out;
    }

    /** Translation key of the role's label. */
    public static String roleKey(PlaneRole role) {
        // A role whose key() is "x" gives "gui.tacz_sewv.wheel.scale.plane_role.x".
        return "gui.tacz_sewv.wheel.scale.plane_role." + role.key();
    }
}
