/*
 * Turns a quick cover-hold command into hold orders around the block the issuer is aiming at.
 * execute gathers the issuer's owned units in range and splits them into dismounted soldiers and
 * drivers of ground-mobile hulls. It then derives a bearing and a threat point from the issuer's
 * position and yaw relative to that block. Every taker is stood down from its old order and set to
 * free fire before the batch opens. Foot units then get spread positions and drivers get cover
 * spots, and the issuer is told how many units took the order.
 */
package com.ralreza.tacz_sewv.command.quick;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.OrderAuth;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.cover.CoverQuery;
import com.ralreza.tacz_sewv.entity.ai.support.CoverHoldGeometry;
import com.ralreza.tacz_sewv.entity.ai.support.CoverHoldOrders;
import com.ralreza.tacz_sewv.entity.ai.support.OrderStandDown;
import com.ralreza.tacz_sewv.fob.FobSupport;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.order.OrderGuard;
import com.ralreza.tacz_sewv.order.OrderReport;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Hold-position cover orders: dismounted units spread around the aimed point, drivers of ground hulls
 * get the same CoverHold primitive with a suggested cover spot.
 */
public final class QuickCoverHoldPipeline implements QuickCommandPipeline {
    /**
     * Zero or negative values are reported to the issuer as an indefinite hold.
     */
    private final int holdSeconds;

    public QuickCoverHoldPipeline(int holdSeconds) {
        this.holdSeconds = holdSeconds;
    }

    @Override
    public void execute(ServerPlayer issuer, QuickCommandContext context) {
        BlockPos anchor = context.aimBlock();
        // With no aimed block nothing is gathered or changed; the issuer only gets a grey notice.
        if (anchor == null) {
            OrderReport.ok(issuer, NetworkHandler.orderLine("cover_hold", null,
                    Component.m_237115_("message.tacz_sewv.cover_hold.no_point").m_130940_(ChatFormatting.GRAY)));
            return;
        }
        ServerLevel level = issuer.m_284548_();
        double radius = context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get());
        // Insertion order fixes each foot unit's spread index, and the set collapses several
        // passengers of one hull into a single driver entry.
        Set<PmcUnitEntity> foot = new LinkedHashSet<>();
        Set<PmcUnitEntity> drivers = new LinkedHashSet<>();
        for (PmcUnitEntity pmc : QuickCommandUnits.owned(issuer, level, context.unitIds(), radius)) {
            if (OrderGuard.rejectIfDowned(issuer, pmc)) {
                continue;
            }
            // Any unit riding a vehicle ends here and never joins the foot group. A passenger only
            // adds the hull's driver, and needs authority over that driver unless it is the driver
            // itself.
            if (pmc.m_20202_() instanceof VehicleEntity hull) {
                if (hull.m_146895_() instanceof PmcUnitEntity driver
                        && (driver == pmc || OrderAuth.check(issuer, driver, "QuickCoverHold"))
                        && HullFacts.isGroundMobileHull(hull)
                        && !FobSupport.blocksOrders(driver)) {
                    drivers.add(driver);
                }
                continue;
            }
            if (pmc.m_20202_() == null && !FobSupport.blocksOrders(pmc)) {
                foot.add(pmc);
            }
        }

        // Adding 0.5 aims at the block centre, so an anchor at x = 10 gives ax = 10.5.
        double ax = anchor.m_123341_() + 0.5D;
        double az = anchor.m_123343_() + 0.5D;
        double[] bearing = CoverHoldGeometry.bearing(issuer.m_20185_(), issuer.m_20189_(), ax, az, issuer.m_146908_());
        double[] t = CoverHoldGeometry.threatPoint(ax, anchor.m_123342_() + 1D, az, bearing);
        Vec3 threat = new Vec3(t[0], t[1], t[2]);
        // At 20 ticks a second, 30 seconds becomes 600 ticks; the long literal keeps the product
        // out of int range.
        long holdTicks = holdSeconds * 20L;
        List<PmcUnitEntity> takers = new ArrayList<>(foot);
        takers.addAll(drivers);
        // Old orders are cleared and the new stance set before the batch is opened, so foot units
        // and drivers share one batch.
        for (PmcUnitEntity pmc : takers) {
            OrderStandDown.clearForNewOrder(pmc, "CoverHold");
            pmc.setOrder(OrderType.FREE_FIRE);
        }
        CoverHoldOrders.beginBatch(takers, issuer.m_20148_());

        int i = 0;
        for (PmcUnitEntity pmc : foot) {
            // Each foot unit gets index 0 to size minus 1, so three units take slots 0, 1 and 2
            // around the anchor.
            double[] o = CoverHoldGeometry.spreadOrigin(ax, az, bearing, i++, foot.size());
            CoverHoldOrders.write(pmc, null, o[0], o[1], threat, holdTicks, false, false);
        }
        // Spots already handed out are passed to each later query, so drivers do not share the
        // same cover.
        List<Vec3> claimed = new ArrayList<>();
        for (PmcUnitEntity driver : drivers) {
            VehicleEntity hull = (VehicleEntity) driver.m_20202_();
            Vec3 spot = CoverQuery.suggestHoldCover(level, hull, ax, az, threat.f_82479_, threat.f_82481_, claimed);
            // The hold is flagged open when no spot was found, or when the found spot is not
            // covered from the threat point.
            boolean open = spot == null
                    || !CoverQuery.isCovered(level, spot.f_82479_, spot.f_82481_, threat.f_82479_, threat.f_82481_);
            if (spot == null) {
                // With no suggestion, the driver holds one block above the anchor's centre.
                spot = new Vec3(ax, anchor.m_123342_() + 1D, az);
            }
            claimed.add(spot);
            CoverHoldOrders.write(driver, BlockPos.m_274446_(spot), ax, az, threat, holdTicks, true, open);
        }

        Component hold = holdSeconds <= 0
                ? Component.m_237115_("message.tacz_sewv.cover_hold.forever")
                : Component.m_237110_("message.tacz_sewv.cover_hold.seconds", holdSeconds);
        com.ralreza.tacz_sewv.network.NetworkHandler.orderFeedback(issuer, "cover_hold",
                "message.tacz_sewv.cover_hold.ordered", takers.size(), ChatFormatting.GREEN, hold);
    }

}
