package com.ralreza.tacz_sewv.fob;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.ITerritoryPost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * FOB resident bookkeeping on the entity lifecycle. {@link EntityLeaveLevelEvent} prunes
 * destroyed stamped entities from the FOB lists of every dimension. {@link EntityJoinLevelEvent}
 * re-lists stamped residents when their FOB's lists no longer know them, or clears the stamp
 * when they no longer belong.
 */
public final class FobLifecycleEvents {
    private FobLifecycleEvents() {}

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Entity e = event.getEntity();
        // Unstamped entities were never listed, so there is nothing to prune.
        if (!FobSupport.isStamped(e)) return;
        Entity.RemovalReason reason = e.m_146911_();
        if (reason == null || !reason.m_146965_()) return; // chunk transit / cross-dim teardown
        boolean listed = false;
        for (ServerLevel dim : level.m_7654_().m_129785_()) {
            // This uses |= rather than || so forget still runs in every remaining dimension after
            // a hit; the FOB holding the entity may live in another dimension's manager.
            listed |= FobManager.get(dim).forget(e.m_20148_());
        }
        if (listed) FobDebug.logEntity(e, "unassigned from FOB: {}", reason);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Entity e = event.getEntity();
        boolean vehicle = e instanceof VehicleEntity;
        if (!vehicle && !(e instanceof PmcUnitEntity)) return;
        BlockPos cmd = FobSupport.stampPos(e);
        if (cmd == null) return;
        FobManager mgr = FobManager.get(level);
        FobInstance fob = mgr.getFob(cmd);
        // A stamp whose FOB is gone from this level's manager is left in place, not cleared.
        if (fob == null) return;
        // Vehicles and living units are kept in separate lists; an entity already listed needs no
        // restoring.
        if ((vehicle ? fob.assignedVehicles : fob.assignedLiving).contains(e.m_20148_())) return;
        if (belongs(fob, e)) {
            mgr.relist(fob, e, vehicle);
            FobDebug.logEntity(e, "relisted on FOB at {}", cmd);
        } else {
            // Orphaned stamp — clear it.
            FobSupport.clearStamp(e);
            // The route-pending flag goes along with the stamp, so the orphan keeps no leftover
            // FOB routing state.
            FobSupport.clearRoutePending(e);
            FobDebug.logEntity(e, "cleared orphan stamp for FOB at {}", cmd);
        }
    }

    /**
     * PMCs must be alive, owned by the FOB owner and without a territory post. Anything else must
     * be a live hull that is not wrecked.
     */
    private static boolean belongs(FobInstance fob, Entity e) {
        if (e instanceof PmcUnitEntity pmc) {
            // A PMC tethered to a territory post is never re-listed here.
            if (((ITerritoryPost) pmc).sewv$hasTerritoryPost()) return false;
            return pmc.m_6084_() && fob.owner.equals(pmc.getOwnerUUID());
        }
        // Any living, intact hull may rejoin.
        return e instanceof VehicleEntity hull
                && (hull.m_6084_() && !hull.isWreck());
    }
}
