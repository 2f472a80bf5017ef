package com.ralreza.tacz_sewv.command.quick;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.airport.AirportRegistry;
import com.ralreza.tacz_sewv.client.radial.OrderScales;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.support.BoardOrders;
import com.ralreza.tacz_sewv.entity.ai.support.FlightOrders;
import com.ralreza.tacz_sewv.entity.ai.support.HeliFollowSlots;
import com.ralreza.tacz_sewv.entity.ai.support.OrderStandDown;
import com.ralreza.tacz_sewv.entity.ai.support.RappelSupport;
import com.ralreza.tacz_sewv.network.NetworkHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * The air orders of the wheel and the map menu, given to the pilots of the aircraft the units fly
 * or ride. Helicopters fly them as a standing {@link FlightOrders} order: take off and hover at the
 * ordered height, land at the aimed point (or where they are), land at once, or come down by the
 * issuer to pick up the units near him ({@code quick_evac}). Told to paratroop, helicopters and
 * planes fly to the aimed point and their riders jump there ({@link FlightOrders.Mode#PARATROOP}).
 * Planes take off and circle their field; told to land they head for the nearest cleared runway
 * and circle it, the wing model's landing procedures flying an orbit in this version.
 */
public final class QuickFlightPipeline implements QuickCommandPipeline {

    public enum Kind { TAKEOFF, LANDING, EMERGENCY_LAND, EVAC, PARATROOP }

    /** The wheel's starting hover height (the ALTITUDE scale's initial value). */
    public static final int DEFAULT_AGL = 35;
    /** Blocks kept between helicopters setting down around one point, beyond their width. */
    private static final double LANDING_CLEARANCE = 10.0;

    private final Kind kind;
    private final int agl;

    public QuickFlightPipeline(Kind kind) {
        this(kind, DEFAULT_AGL);
    }

    /** {@code agl}: hover height of a take-off, within the ALTITUDE scale. */
    public QuickFlightPipeline(Kind kind, int agl) {
        this.kind = kind;
        this.agl = Math.max(OrderScales.Scale.ALTITUDE.min, Math.min(OrderScales.Scale.ALTITUDE.max, agl));
    }

    @Override
    public void execute(ServerPlayer issuer, QuickCommandContext context) {
        ServerLevel level = issuer.m_284548_();
        Vec3 aim = context.aimBlock() == null ? null : Vec3.m_82539_(context.aimBlock().m_7494_());
        switch (kind) {
            case TAKEOFF -> takeoff(issuer, level, context);
            case LANDING -> landing(issuer, level, context, aim);
            case EMERGENCY_LAND -> emergencyLand(issuer, level, context);
            case EVAC -> evac(issuer, level, context, aim != null ? aim : issuer.m_20182_());
            case PARATROOP -> paratroop(issuer, level, context, aim);
        }
    }

    private void takeoff(ServerPlayer issuer, ServerLevel level, QuickCommandContext context) {
        int n = 0;
        for (Map.Entry<PmcUnitEntity, VehicleEntity> e : pilots(issuer, level, context, false).entrySet()) {
            Vec3 at = e.getValue().m_20182_();
            n += QuickSemOrders.apply(issuer, List.of(e.getKey().m_19879_()), Double.MAX_VALUE, OrderType.HOLD_POSITION,
                    (p, before) -> FlightOrders.write(p, FlightOrders.Mode.TAKEOFF, at.f_82479_, at.f_82481_, agl));
        }
        NetworkHandler.orderFeedback(issuer, "takeoff", "message.tacz_sewv.takeoff", n,
                n > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY, n);
    }

    /** Helicopters set down at the aimed point (spread around it) or where they are; airborne
     *  planes head for the nearest cleared runway. */
    private static void landing(ServerPlayer issuer, ServerLevel level, QuickCommandContext context,
                                @Nullable Vec3 aim) {
        Map<PmcUnitEntity, VehicleEntity> all = pilots(issuer, level, context, false);
        Map<PmcUnitEntity, VehicleEntity> helis = new LinkedHashMap<>();
        int n = 0, noRunway = 0;
        for (Map.Entry<PmcUnitEntity, VehicleEntity> e : all.entrySet()) {
            if (HullFacts.isHelicopterHull(e.getValue())) {
                helis.put(e.getKey(), e.getValue());
                continue;
            }
            if (e.getValue().m_20096_()) continue;
            Vec3 runway = nearestRunway(level, e.getValue().m_20182_());
            if (runway == null) {
                noRunway++;
                continue;
            }
            n += QuickSemOrders.apply(issuer, List.of(e.getKey().m_19879_()), Double.MAX_VALUE,
                    OrderType.MOVE_TO_POSITION, (p, before) -> p.setMoveToTarget(runway));
        }
        n += sendAround(issuer, helis, aim, FlightOrders.Mode.LAND);
        if (n == 0 && noRunway > 0) {
            NetworkHandler.orderFeedback(issuer, "landing", "message.tacz_sewv.landing.no_runway", 0,
                    ChatFormatting.GRAY);
        } else {
            NetworkHandler.orderFeedback(issuer, "landing", "message.tacz_sewv.landing", n,
                    n > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY, n);
        }
    }

    private static void emergencyLand(ServerPlayer issuer, ServerLevel level, QuickCommandContext context) {
        int n = 0;
        for (Map.Entry<PmcUnitEntity, VehicleEntity> e : pilots(issuer, level, context, true).entrySet()) {
            Vec3 at = e.getValue().m_20182_();
            n += QuickSemOrders.apply(issuer, List.of(e.getKey().m_19879_()), Double.MAX_VALUE, OrderType.HOLD_POSITION,
                    (p, before) -> FlightOrders.write(p, FlightOrders.Mode.EMERGENCY_LAND,
                            at.f_82479_, at.f_82481_, 0));
        }
        NetworkHandler.orderFeedback(issuer, "emergency_land", "message.tacz_sewv.emergency_land", n,
                n > 0 ? ChatFormatting.YELLOW : ChatFormatting.GRAY, n);
    }

    /** The helicopters land around {@code pickup}; the units on foot near the issuer board them,
     *  each the nearest helicopter with a seat left. */
    private static void evac(ServerPlayer issuer, ServerLevel level, QuickCommandContext context, Vec3 pickup) {
        Map<PmcUnitEntity, VehicleEntity> helis = pilots(issuer, level, context, true);
        if (helis.isEmpty()) {
            NetworkHandler.orderFeedback(issuer, "evac", "message.tacz_sewv.evac.no_aircraft", 0, ChatFormatting.GRAY);
            return;
        }
        int sent = sendAround(issuer, helis, pickup, FlightOrders.Mode.LAND);
        List<VehicleEntity> hulls = new ArrayList<>(helis.values());
        int[] free = new int[hulls.size()];
        for (int i = 0; i < free.length; i++) {
            free[i] = hulls.get(i).getMaxPassengers() - hulls.get(i).m_20197_().size();
        }
        int boarding = 0;
        for (PmcUnitEntity pmc : QuickCommandUnits.onFootOwned(issuer, level, context.unitIds(),
                context.unitRadius(SewvConfig.QUICK_EVAC_BOARD_RADIUS.get()), true)) {
            int best = -1;
            for (int i = 0; i < free.length; i++) {
                if (free[i] > 0 && (best < 0 || pmc.m_20280_(hulls.get(i)) < pmc.m_20280_(hulls.get(best)))) best = i;
            }
            if (best < 0) break;
            OrderStandDown.clearForNewOrder(pmc, "QuickEvac");
            BoardOrders.issueCleared(pmc, hulls.get(best).m_19879_(), true);
            free[best]--;
            boarding++;
        }
        NetworkHandler.orderFeedback(issuer, "evac", "message.tacz_sewv.evac", boarding,
                boarding > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY, boarding, sent);
    }

    /** The aircraft the units ride that carry riders fly to their own spots around the aimed
     *  point, where the riders jump; refused without a point or with nobody aboard an aircraft. */
    private static void paratroop(ServerPlayer issuer, ServerLevel level, QuickCommandContext context,
                                  @Nullable Vec3 point) {
        if (point == null) {
            NetworkHandler.orderFeedback(issuer, "paratroop", "message.tacz_sewv.sem_order.no_point", 0,
                    ChatFormatting.GRAY);
            return;
        }
        Map<PmcUnitEntity, VehicleEntity> carriers = new LinkedHashMap<>();
        int riders = 0;
        for (Map.Entry<PmcUnitEntity, VehicleEntity> e : pilots(issuer, level, context, false).entrySet()) {
            int aboard = 0;
            for (Entity p : e.getValue().m_20197_()) {
                if (RappelSupport.isRappelEligible(e.getValue(), p)) aboard++;
            }
            if (aboard == 0) continue;
            carriers.put(e.getKey(), e.getValue());
            riders += aboard;
        }
        if (carriers.isEmpty()) {
            NetworkHandler.orderFeedback(issuer, "paratroop", "message.tacz_sewv.paratroop.no_aircraft", 0,
                    ChatFormatting.GRAY);
            return;
        }
        int sent = sendAround(issuer, carriers, point, FlightOrders.Mode.PARATROOP);
        NetworkHandler.orderFeedback(issuer, "paratroop", "message.tacz_sewv.paratroop", riders,
                ChatFormatting.GREEN, riders, sent);
    }

    /** Each aircraft is sent to its own spot around {@code centre} under a {@code mode} flight
     *  order, or (to land) set down where it is without one; returns how many took the order. */
    private static int sendAround(ServerPlayer issuer, Map<PmcUnitEntity, VehicleEntity> helis,
                                  @Nullable Vec3 centre, FlightOrders.Mode mode) {
        int n = 0, i = 0;
        for (Map.Entry<PmcUnitEntity, VehicleEntity> e : helis.entrySet()) {
            VehicleEntity hull = e.getValue();
            Vec3 dest;
            if (centre == null) {
                dest = hull.m_20182_();
            } else {
                double[] o = HeliFollowSlots.offset(i++, helis.size(), hull.m_20205_() + LANDING_CLEARANCE);
                dest = centre.m_82520_(o[0], 0.0, o[1]);
            }
            n += QuickSemOrders.apply(issuer, List.of(e.getKey().m_19879_()), Double.MAX_VALUE,
                    OrderType.MOVE_TO_POSITION, (p, before) -> {
                        p.setMoveToTarget(dest);
                        FlightOrders.write(p, mode, dest.f_82479_, dest.f_82481_, 0);
                    });
        }
        return n;
    }

    /** The PMC pilots (each once, with their hull) of the helicopters, and unless
     *  {@code helicoptersOnly} the planes, that the ordered units fly or ride. */
    private static Map<PmcUnitEntity, VehicleEntity> pilots(ServerPlayer issuer, ServerLevel level,
                                                            QuickCommandContext context, boolean helicoptersOnly) {
        Map<PmcUnitEntity, VehicleEntity> out = new LinkedHashMap<>();
        for (PmcUnitEntity pmc : QuickCommandUnits.owned(issuer, level, context.unitIds(),
                context.unitRadius(SewvConfig.PLANE_COMMAND_RADIUS.get()))) {
            if (pmc.m_20202_() instanceof VehicleEntity hull && !hull.isWreck()
                    && (HullFacts.isHelicopterHull(hull) || !helicoptersOnly && HullFacts.isPlaneHull(hull))
                    && hull.m_146895_() instanceof PmcUnitEntity pilot) out.putIfAbsent(pilot, hull);
        }
        return out;
    }

    /** Middle of the nearest cleared runway strip, at its floor. */
    @Nullable
    private static Vec3 nearestRunway(ServerLevel level, Vec3 from) {
        Vec3 best = null;
        for (AirportRegistry.Airport airport : AirportRegistry.get(level).entries().values()) {
            AABB a = airport.slots().area();
            Vec3 c = new Vec3((a.f_82288_ + a.f_82291_) / 2.0, a.f_82289_, (a.f_82290_ + a.f_82293_) / 2.0);
            if (best == null || c.m_82557_(from) < best.m_82557_(from)) best = c;
        }
        return best;
    }
}
