/*
 * Moves the points of an order that units are already carrying out when the sender drags the
 * order's marker, either live while dragging or once on release (fin). apply keeps only the ids
 * that resolve to living units the sender owns, in the given batch, whose current order kind from
 * kindOf matches. It reads the anchor's point through pointOf, then runs shift for each unit
 * inside OrderBatch.edit, and shift gets heights from moved and groundY. LAST_LIVE is the only
 * shared state and throttles live edits per player. Cruise nodes are edited only on release.
 */
package com.ralreza.tacz_sewv.order;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IFormationMember;
import com.ralreza.tacz_sewv.bridge.ISweepInfantry;
import com.ralreza.tacz_sewv.bridge.IVehiclePatrol;
import com.ralreza.tacz_sewv.crew.CrewRadio;
import com.ralreza.tacz_sewv.entity.ai.support.FormationAnchorMode;
import com.ralreza.tacz_sewv.entity.ai.support.PatrolSupport;
import com.ralreza.tacz_sewv.entity.ai.support.VehicleFormation;
import com.ralreza.tacz_sewv.invasion.PmcOwnerSupport;
import com.ralreza.tacz_sewv.map.MarkerOrder;
import com.ralreza.tacz_sewv.util.LoadedTerrain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Applies a dragged order marker as an offset to units already executing the order.
 * The first matching unit is the batch anchor; every unit's point is moved by the
 * anchor's horizontal delta. Ground height is recalculated where terrain is loaded;
 * the dragged Y is used as the fallback height only for the anchor.
 */
public final class WaypointEdits {

    /**
     * Minimum gap between accepted live edits from one player: a live edit accepted at time 100
     * blocks the next one until 104.
     */
    private static final int LIVE_GAP_TICKS = 4;

    /**
     * Time of each player's last accepted live edit; the weak keys let entries go once a player
     * object is no longer referenced elsewhere.
     */
    private static final Map<ServerPlayer, Long> LAST_LIVE = new WeakHashMap<>();

    private WaypointEdits() {}

    public static void apply(ServerPlayer sender, MarkerOrder.Type kind, long batch, List<Integer> ids,
                             int node, BlockPos to, boolean fin, boolean detach) {
        if (kind == MarkerOrder.Type.NONE || ids.isEmpty()) return;
        if (kind == MarkerOrder.Type.CRUISE && !fin) return;
        Level level = sender.m_9236_();
        long now = level.m_46467_();
        // Only live edits are throttled and recorded, so a final edit still goes through right
        // after a live one.
        if (!fin) {
            Long last = LAST_LIVE.get(sender);
            if (last != null && now - last < LIVE_GAP_TICKS) return;
            LAST_LIVE.put(sender, now);
        }

        List<PmcUnitEntity> units = new ArrayList<>();
        for (int id : ids) {
            // Ids that no longer match are dropped silently, and the order of ids decides which
            // unit becomes the anchor.
            if (level.m_6815_(id) instanceof PmcUnitEntity pmc && pmc.m_6084_()
                    && OrderBatch.of(pmc) == batch && kindOf(pmc) == kind
                    && PmcOwnerSupport.isOwner(sender, pmc)) units.add(pmc);
        }
        if (units.isEmpty()) return;
        PmcUnitEntity anchor = units.get(0);
        BlockPos at = pointOf(anchor, kind, node);
        // Nothing moves when the anchor has no point, such as a cruise node index outside its
        // route.
        if (at == null) return;
        // Example: anchor point at x=100, z=40 dragged to x=110, z=35 gives dx=10, dz=-5, and
        // every unit moves by that, so their spacing is kept.
        int dx = to.m_123341_() - at.m_123341_(), dz = to.m_123343_() - at.m_123343_();
        // A zero delta skips only live edits; a final edit still runs so that fin reaches
        // moveOrigin and the radio line plays.
        if (dx == 0 && dz == 0 && !fin) return;
        OrderBatch.edit(() -> {
            for (PmcUnitEntity unit : units) {
                // Integer.MIN_VALUE marks a non-anchor unit, which then falls back to its own
                // current height.
                shift(unit, kind, node, dx, dz, fin, unit == anchor ? to.m_123342_() : Integer.MIN_VALUE);
            }
        });
        // Example detach key: now=1000 and anchor id 7 give 31007.
        if (detach) OrderBatch.detach(units, now * 31L + anchor.m_19879_());
        if (fin) {
            for (PmcUnitEntity pmc : units) {
                // The dispatch line plays at most once, for the first unit in a VehicleEntity
                // whose m_146895_() is that unit.
                if (pmc.m_20202_() instanceof VehicleEntity hull && hull.m_146895_() == pmc) {
                    CrewRadio.play(hull, CrewRadio.Line.ORDER_DISPATCH);
                    break;
                }
            }
        }
    }

    public static MarkerOrder.Type kindOf(PmcUnitEntity pmc) {
        // An infantry sweep takes precedence, so such a unit never matches any marker kind.
        if (((ISweepInfantry) pmc).sewv$hasInfantrySweep()) return MarkerOrder.Type.NONE;
        IVehiclePatrol patrol = (IVehiclePatrol) pmc;
        if (patrol.sewv$isPatrolling()) return switch (patrol.sewv$getPatrolMode()) {
            case 0 -> MarkerOrder.Type.PATROL;
            case 1 -> MarkerOrder.Type.SEARCH;
            case 2 -> MarkerOrder.Type.CRUISE;
            default -> MarkerOrder.Type.NONE;
        };
        if (pmc.getOrder() == OrderType.MOVE_TO_POSITION) {
            Vec3 target = pmc.getMoveToTarget();
            // A missing target, or one equal to Vec3.f_82478_, counts as no move order.
            if (target != null && !target.equals(net.minecraft.world.phys.Vec3.f_82478_))
                return MarkerOrder.Type.MOVE;
        }
        return MarkerOrder.Type.NONE;
    }

    @Nullable
    private static BlockPos pointOf(PmcUnitEntity pmc, MarkerOrder.Type kind, int node) {
        IVehiclePatrol patrol = (IVehiclePatrol) pmc;
        return switch (kind) {
            case MOVE -> BlockPos.m_274446_(pmc.getMoveToTarget());
            case PATROL, SEARCH -> patrol.sewv$getPatrolOrigin();
            case CRUISE -> {
                List<BlockPos> route = patrol.sewv$getCruiseRoute();
                // An out-of-range node yields null, which stops apply before any edit.
                yield node >= 0 && node < route.size() ? route.get(node) : null;
            }
            case NONE -> null;
        };
    }

    private static void shift(PmcUnitEntity pmc, MarkerOrder.Type kind, int node, int dx, int dz, boolean fin, int anchorY) {
        Level level = pmc.m_9236_();
        switch (kind) {
            case MOVE -> {
                net.minecraft.world.phys.Vec3 target = pmc.getMoveToTarget();
                double x = target.f_82479_ + dx, z = target.f_82481_ + dz;
                double fallback = anchorY != Integer.MIN_VALUE ? anchorY : target.f_82480_;
                pmc.setMoveToTarget(new net.minecraft.world.phys.Vec3(x, groundY(level, x, z, fallback), z));
                // Clearing the reached state and the commander cooldown lets the unit act on the
                // new target.
                OrderBatch.clearReached(pmc);
                IFormationMember member = (IFormationMember) pmc;
                FormationAnchorMode mode = FormationAnchorMode.byId(member.sewv$getFormationAnchorMode());
                // A formation anchored to a position moves by the same horizontal delta, and its Y
                // is unchanged.
                if (mode == FormationAnchorMode.POSITION) {
                    net.minecraft.world.phys.Vec3 anchor = member.sewv$getFormationAnchorPos();
                    if (anchor != null) VehicleFormation.freezeAnchor(pmc, anchor.m_82520_(dx, 0, dz));
                }
                pmc.resetCommanderGoalCooldown();
            }
            case PATROL, SEARCH -> {
                BlockPos origin = ((IVehiclePatrol) pmc).sewv$getPatrolOrigin();
                if (origin != null) PatrolSupport.moveOrigin(pmc, moved(level, origin, dx, dz, anchorY), fin);
            }
            case CRUISE -> {
                List<BlockPos> route = ((IVehiclePatrol) pmc).sewv$getCruiseRoute();
                // The node is checked again for each unit, because routes can differ in length
                // from the anchor's.
                if (node >= 0 && node < route.size())
                    PatrolSupport.moveCruiseNode(pmc, node, moved(level, route.get(node), dx, dz, anchorY));
            }
            case NONE -> {}
        }
    }

    private static BlockPos moved(Level level, BlockPos p, int dx, int dz, int anchorY) {
        int x = p.m_123341_() + dx, z = p.m_123343_() + dz;
        double fallback = anchorY != Integer.MIN_VALUE ? anchorY : p.m_123342_();
        // Floor keeps fractional heights on the block below, for example 64.5 gives 64.
        return new BlockPos(x, (int) Math.floor(groundY(level, x, z, fallback)), z);
    }

    /** Live edits never load terrain; where the column is not loaded the fallback
     * height is kept. */
    private static double groundY(Level level, double x, double z, double fallback) {
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        // Shifting by 4 floors to the chunk, so x=-1 lands in chunk -1 rather than 0; an unloaded
        // chunk keeps the fallback.
        if (!LoadedTerrain.loaded(level, bx >> 4, bz >> 4)) return fallback;
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
    }
}
