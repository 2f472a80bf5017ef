package com.ralreza.tacz_sewv.command.quick;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.sensor.ThreatBearing;
import com.ralreza.tacz_sewv.entity.ai.support.EquipmentDeploy;
import com.ralreza.tacz_sewv.entity.ai.support.OrderStandDown;
import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MinefieldPlanner;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.order.OrderReport;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Places one piece of deployable equipment per unit on foot and, when
 * {@code man} is set, has the unit man it. Units without a kit are reported
 * when at least one piece was placed.
 */
public final class QuickDeployEquipmentPipeline implements QuickCommandPipeline {

    private final boolean man;

    public QuickDeployEquipmentPipeline(boolean man) {
        this.man = man;
    }

    @Override
    public void execute(ServerPlayer issuer, QuickCommandContext context) {
        ServerLevel level = issuer.m_284548_();
        double radius = context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get());
        Vec3 look = issuer.m_20154_();
        // The yaw of the issuer's look is computed once and shared by every unit that has no
        // threat nearby.
        float lookYaw = MinefieldPlanner.yaw(look.f_82479_, look.f_82481_);

        int placed = 0;
        int noKit = 0;
        int noGround = 0;
        for (PmcUnitEntity pmc : QuickCommandUnits.onFootOwned(issuer, level, context.unitIds(), radius)) {
            IItemHandlerModifiable inv = RoleKit.inventory(pmc);
            // A unit whose inventory is null is treated the same as one with no kit.
            EquipmentDeploy.Kit kit = inv == null ? null : EquipmentDeploy.find(level, inv);
            if (kit == null) {
                noKit++;
                continue;
            }
            // Face the nearest threat, and fall back to the player's facing only
            // when nothing is out there.
            Vec3 threat = ThreatBearing.nearest(
                    level, pmc, pmc.m_20182_(), SewvConfig.MINEFIELD_THREAT_RADIUS.get());
            // The yaw points from the unit toward the threat, using only the x and z offsets.
            float yaw = threat == null ? lookYaw
                    : MinefieldPlanner.yaw(threat.f_82479_ - pmc.m_20185_(), threat.f_82481_ - pmc.m_20189_());

            Vec3 at = EquipmentDeploy.spot(level, pmc, kit.type(), yaw);
            if (at == null) {
                noGround++;
                continue;
            }
            // A missing spot and a failed placement both count as no ground, and in both cases the
            // kit keeps its item.
            Entity e = EquipmentDeploy.place(level, kit, at, yaw);
            if (e == null) {
                noGround++;
                continue;
            }
            // Removes exactly one item from the kit's slot as a real extraction, not a simulated
            // one.
            inv.extractItem(kit.slot(), 1, false);
            // Swing the arm to show the placement.
            pmc.m_21011_(InteractionHand.MAIN_HAND, true);
            placed++;
            // Only units whose placement succeeded reach this point, because every failure
            // continued earlier.
            if (man) {
                // Placing and manning are one order.
                OrderStandDown.clearForNewOrder(pmc, "DeployEquipment");
                EquipmentDeploy.man(pmc, e);
            }
        }

        // This is sent on every run, even when placed is zero. The count is passed both as the
        // order count and as the message argument.
        NetworkHandler.orderFeedback(issuer, "deploy_equipment",
                man ? "message.tacz_sewv.deploy_equipment.manned" : "message.tacz_sewv.deploy_equipment.placed",
                placed, ChatFormatting.GREEN, placed);
        if (noKit > 0 && placed > 0) {
            OrderReport.ok(issuer, NetworkHandler.orderLine("deploy_equipment", noKit,
                    Component.m_237115_("message.tacz_sewv.deploy_equipment.no_kit")
                            .m_130940_(ChatFormatting.GRAY)));
        }
        // Unlike the kit report, this one is sent whenever any unit lacked ground, even if nothing
        // was placed.
        if (noGround > 0) {
            OrderReport.ok(issuer, NetworkHandler.orderLine("deploy_equipment", noGround,
                    Component.m_237115_("message.tacz_sewv.deploy_equipment.no_ground")
                            .m_130940_(ChatFormatting.GRAY)));
        }
    }
}
