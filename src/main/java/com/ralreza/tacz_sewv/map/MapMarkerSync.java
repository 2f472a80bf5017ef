package com.ralreza.tacz_sewv.map;

import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.MortarEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.ArtilleryEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.airport.HelipadRegistry;
import com.ralreza.tacz_sewv.bridge.IFormationMember;
import com.ralreza.tacz_sewv.bridge.IVehiclePatrol;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.crew.Veterancy;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.support.OrderStandDown;
import com.ralreza.tacz_sewv.entity.ai.support.SupportRole;
import com.ralreza.tacz_sewv.entity.unit.PmcCommanderEntity;
import com.ralreza.tacz_sewv.entity.unit.RuCombatEngineerEntity;
import com.ralreza.tacz_sewv.entity.unit.RuMedicEntity;
import com.ralreza.tacz_sewv.entity.unit.UsCombatEngineerEntity;
import com.ralreza.tacz_sewv.entity.unit.UsEngineerEntity;
import com.ralreza.tacz_sewv.fob.FobInstance;
import com.ralreza.tacz_sewv.fob.FobManager;
import com.ralreza.tacz_sewv.invasion.PmcOwnerSupport;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketMapMarkers;
import com.ralreza.tacz_sewv.order.OrderBatch;
import com.ralreza.tacz_sewv.order.WaypointEdits;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Sends every player the map markers they see: one marker per crewed hull and per unit on foot,
 * as that player stands toward it, plus the helipads and the player's own FOB. With fog-of-war on,
 * a hostile marker is sent only while {@link MapIdentity} holds an identity grant for it.
 */
public final class MapMarkerSync {

    /** Ticks between two syncs; markers of loaded entities move smoothly on the client between them. */
    private static final int PASS_TICKS = 10;

    private MapMarkerSync() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server.m_129921_() % PASS_TICKS != 0) return;
        // Every player sees the same helipads.
        List<HelipadMarker> pads = helipads(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new PacketMapMarkers(markersFor(player), pads, fobOf(player)));
        }
    }

    /** The unit and vehicle markers {@code viewer} sees, over every level. */
    private static List<VehicleMarker> markersFor(ServerPlayer viewer) {
        List<VehicleMarker> out = new ArrayList<>();
        int now = viewer.f_8924_.m_129921_();
        boolean fog = MapIdentity.enabled();
        for (ServerLevel level : viewer.f_8924_.m_129785_()) {
            Set<Integer> hulls = new HashSet<>();
            for (AbstractUnit unit : level.m_143280_(EntityTypeTest.m_156916_(AbstractUnit.class), u -> u.m_6084_())) {
                VehicleMarker m;
                if (unit.m_20202_() instanceof VehicleEntity hull) {
                    // One marker per hull, however many of its crew are listed.
                    if (!hulls.add(hull.m_19879_())) continue;
                    m = hullMarker(viewer, level, hull, unit);
                } else {
                    m = footMarker(viewer, level, unit);
                }
                // Fog-of-war hides enemies nobody on the viewer's side has identified; the grant is
                // keyed by the map target id, which is the marker's vehicle id.
                if (fog && m.allegiance() == VehicleMarker.Allegiance.HOSTILE
                        && !MapIdentity.identified(viewer.m_20148_(), m.vehicleId(), now)) continue;
                out.add(m);
            }
        }
        return out;
    }

    private static VehicleMarker hullMarker(ServerPlayer viewer, ServerLevel level, VehicleEntity hull, AbstractUnit aboard) {
        // The driver orders the hull; a hull driven by no unit is judged by the unit aboard.
        AbstractUnit driver = hull.m_146895_() instanceof AbstractUnit d ? d : null;
        AbstractUnit subject = driver != null ? driver : aboard;
        int maxEnergy = hull.getMaxEnergy();
        return new VehicleMarker(level.m_46472_(), hull.m_20185_(), hull.m_20186_(), hull.m_20189_(), hull.m_146908_(),
                hull.m_19879_(), driver == null ? 0 : driver.m_19879_(), hullKind(hull), CrewFacts.factionOf(hull), 0,
                allegiance(viewer, subject), VehicleMarker.CommandRole.NONE, -1, 0,
                subject instanceof PmcCommanderEntity, VehicleMarker.PlayRole.NONE,
                maxEnergy > 0 ? (float) hull.getEnergy() / maxEnergy : -1.0f,
                hull.getMaxHealth() > 0 ? hull.getHealth() / hull.getMaxHealth() : 0.0f,
                tags(subject, Veterancy.crewLevel(hull)), order(subject));
    }

    private static VehicleMarker footMarker(ServerPlayer viewer, ServerLevel level, AbstractUnit unit) {
        return new VehicleMarker(level.m_46472_(), unit.m_20185_(), unit.m_20186_(), unit.m_20189_(), unit.m_146908_(),
                unit.m_19879_(), unit.m_19879_(), infantryKind(unit), CrewFacts.factionOfCrew(unit), 0,
                allegiance(viewer, unit), VehicleMarker.CommandRole.NONE, -1, 0,
                unit instanceof PmcCommanderEntity, VehicleMarker.PlayRole.NONE, -1.0f,
                unit.m_21233_() > 0 ? unit.m_21223_() / unit.m_21233_() : 0.0f,
                tags(unit, Veterancy.level(unit)), order(unit));
    }

    /** How {@code viewer} stands toward the unit: its owner, a player it fights for, its enemy, or none. */
    static VehicleMarker.Allegiance allegiance(ServerPlayer viewer, AbstractUnit unit) {
        if (unit instanceof PmcUnitEntity pmc && PmcOwnerSupport.isOwner(viewer, pmc)) return VehicleMarker.Allegiance.OWN;
        if (VehicleTargeting.isFriendlyPlayer(unit, viewer)) return VehicleMarker.Allegiance.ALLIED;
        if (VehicleTargeting.isDiplomacyEnemy(unit, viewer)) return VehicleMarker.Allegiance.HOSTILE;
        return VehicleMarker.Allegiance.NEUTRAL;
    }

    /** The map symbol of a hull, from its class and its engine. */
    static VehicleMarker.Kind hullKind(VehicleEntity hull) {
        if (hull instanceof DroneEntity) return VehicleMarker.Kind.DRONE;
        if (hull instanceof ArtilleryEntity || hull instanceof MortarEntity) return VehicleMarker.Kind.ARTILLERY;
        EngineType engine = HullFacts.engineType(hull);
        switch (engine) {
            case HELICOPTER: return VehicleMarker.Kind.ROTARY_WING;
            case AIRCRAFT: case AIRSHIP: return VehicleMarker.Kind.FIXED_WING;
            case SHIP: return VehicleMarker.Kind.SURFACE_COMBATANT;
            default: break;
        }
        if (HullFacts.isAntiAirHull(hull)) return VehicleMarker.Kind.ANTI_AIR;
        if (engine == EngineType.FIXED) return VehicleMarker.Kind.EMPLACEMENT;
        if (HullFacts.isIfvHull(hull)) return VehicleMarker.Kind.MECHANIZED;
        return HullFacts.isGroundMobileHull(hull) ? VehicleMarker.Kind.ARMOR : VehicleMarker.Kind.UNKNOWN;
    }

    /** The map symbol of a unit on foot: its support role, or plain infantry. */
    static VehicleMarker.Kind infantryKind(AbstractUnit unit) {
        if (unit instanceof PmcCommanderEntity) return VehicleMarker.Kind.INFANTRY_COMMANDER;
        if (unit instanceof RuMedicEntity) return VehicleMarker.Kind.INFANTRY_MEDIC;
        if (unit instanceof UsEngineerEntity) return VehicleMarker.Kind.INFANTRY_ENGINEER;
        if (unit instanceof RuCombatEngineerEntity || unit instanceof UsCombatEngineerEntity) {
            return VehicleMarker.Kind.INFANTRY_COMBAT_ENGINEER;
        }
        if (unit instanceof PmcUnitEntity pmc) {
            return switch (SupportRole.of(pmc)) {
                case MEDIC -> VehicleMarker.Kind.INFANTRY_MEDIC;
                case ENGINEER -> VehicleMarker.Kind.INFANTRY_ENGINEER;
                case COMBAT_ENGINEER -> VehicleMarker.Kind.INFANTRY_COMBAT_ENGINEER;
                case INFANTRY -> VehicleMarker.Kind.INFANTRY;
            };
        }
        return VehicleMarker.Kind.INFANTRY;
    }

    /** The ordering unit's tags; only PMCs take orders and belong to formations. */
    private static MarkerTags tags(AbstractUnit unit, int veterancy) {
        if (!(unit instanceof PmcUnitEntity pmc)) {
            return new MarkerTags(0L, 0, MarkerTags.Stance.NONE, 0L, MarkerTags.Plan.NONE, veterancy);
        }
        IFormationMember member = (IFormationMember) pmc;
        // A leader belongs to the group it leads.
        long group = member.sewv$getFormationGroup() != 0L ? member.sewv$getFormationGroup() : member.sewv$getFormationLeads();
        return new MarkerTags(group, 0, stance(pmc), OrderBatch.of(pmc), MarkerTags.Plan.NONE, veterancy);
    }

    /** The commanded stance: a standing task first, else the SEM order. */
    static MarkerTags.Stance stance(PmcUnitEntity pmc) {
        if (OrderStandDown.hasStandingTask(pmc)) return MarkerTags.Stance.TASK;
        OrderType order = pmc.getOrder();
        if (order == null) return MarkerTags.Stance.NONE;
        return switch (order) {
            case FOLLOW_COMMANDER -> MarkerTags.Stance.FOLLOW;
            case HOLD_POSITION -> MarkerTags.Stance.HOLD;
            case MOVE_TO_POSITION -> MarkerTags.Stance.MOVE;
            case ATTACK_THAT_TARGET -> MarkerTags.Stance.ATTACK;
            case FREE_FIRE -> MarkerTags.Stance.FREE_FIRE;
            case CEASE_FIRE -> MarkerTags.Stance.CEASE_FIRE;
            case FORM_WEDGE, FORM_COLUMN -> MarkerTags.Stance.FORM;
        };
    }

    /** The unit's draggable order, as {@link WaypointEdits} reads and moves it. */
    private static MarkerOrder order(AbstractUnit unit) {
        if (!(unit instanceof PmcUnitEntity pmc)) return MarkerOrder.NONE;
        MarkerOrder.Type type = WaypointEdits.kindOf(pmc);
        IVehiclePatrol patrol = (IVehiclePatrol) pmc;
        BlockPos target;
        List<BlockPos> route = List.of();
        switch (type) {
            case MOVE -> target = BlockPos.m_274446_(pmc.getMoveToTarget());
            case PATROL, SEARCH -> target = patrol.sewv$getPatrolOrigin();
            case CRUISE -> {
                route = patrol.sewv$getCruiseRoute();
                target = patrol.sewv$getPatrolOrigin() != null ? patrol.sewv$getPatrolOrigin()
                        : route.isEmpty() ? null : route.get(0);
            }
            default -> target = null;
        }
        if (target == null) return MarkerOrder.NONE;
        return new MarkerOrder(type, OrderBatch.of(pmc), target,
                pmc.getPersistentData().m_128471_(OrderBatch.TAG_REACHED), route);
    }

    /** Every helipad of every level. */
    private static List<HelipadMarker> helipads(MinecraftServer server) {
        List<HelipadMarker> out = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            for (BlockPos pad : HelipadRegistry.get(level).pads()) {
                out.add(new HelipadMarker(level.m_46472_(), pad.m_123341_() + 0.5, pad.m_123342_(), pad.m_123343_() + 0.5));
            }
        }
        return out;
    }

    /** The player's own FOB, in whichever level it stands. */
    @Nullable
    private static FobMarker fobOf(ServerPlayer player) {
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            FobInstance fob = FobManager.get(level).getFobForOwner(player.m_20148_());
            if (fob != null) {
                Vec3 at = Vec3.m_82512_(fob.pos);
                return new FobMarker(level.m_46472_(), at.f_82479_, fob.pos.m_123342_(), at.f_82481_, fob.valid);
            }
        }
        return null;
    }
}
