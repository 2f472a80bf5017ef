/*
 * Adds standing-order fields to each PMC unit and exposes them through five bridge interfaces:
 * pathway, territory post, vehicle patrol, infantry sweep and helicopter pilot. Most members only
 * store and return state. Two accessors derive a value: reaching the post counts only while a post
 * is held, and patrolling is judged differently for cruise mode. Setting the territory post always
 * clears the reached flag, so every new post has to be reached again.
 */
package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.bridge.IHelicopterPilot;
import com.ralreza.tacz_sewv.bridge.IPathwayInfantry;
import com.ralreza.tacz_sewv.bridge.ISweepInfantry;
import com.ralreza.tacz_sewv.bridge.ITerritoryPost;
import com.ralreza.tacz_sewv.bridge.IVehiclePatrol;
import com.ralreza.tacz_sewv.item.PlaneRole;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Standing-order state every PMC carries: pathway, territory post, patrol/search/cruise,
 * infantry sweep, and the plane role it flies under.
 */
@Mixin(PmcUnitEntity.class)
public abstract class MixinPmcOrderState
        implements IPathwayInfantry, ITerritoryPost, IVehiclePatrol, ISweepInfantry, IHelicopterPilot {

    @Unique private boolean tacz_sewv$pathway;
    @Unique private boolean tacz_sewv$territoryPost;
    /**
     * Meaningful only while territoryPost is true; sewv$hasReachedTerritoryPost hides it
     * otherwise.
     */
    @Unique private boolean tacz_sewv$territoryReached;
    @Unique private boolean tacz_sewv$territoryLost;
    /**
     * A patrol is assigned while its origin is set; the mode says how it runs (0 patrol, 1 search,
     * 2 cruise).
     */
    @Unique @Nullable private BlockPos tacz_sewv$patrolOrigin;
    @Unique private int tacz_sewv$patrolMode;
    /**
     * The field is final and never replaced; sewv$getCruiseRoute returns this same list, so
     * callers edit the route through it.
     */
    @Unique private final List<BlockPos> tacz_sewv$cruiseRoute = new ArrayList<>();
    @Unique private boolean tacz_sewv$infantrySweep;
    @Unique private PlaneRole tacz_sewv$planeRole = PlaneRole.AUTO;

    @Override public boolean sewv$hasPathway()   { return tacz_sewv$pathway; }
    @Override public void    sewv$clearPathway() { tacz_sewv$pathway = false; }
    @Override public void    sewv$setPathway(boolean p) { tacz_sewv$pathway = p; }

    @Override public boolean sewv$hasTerritoryPost()        { return tacz_sewv$territoryPost; }
    @Override public boolean sewv$hasReachedTerritoryPost() { return tacz_sewv$territoryPost && tacz_sewv$territoryReached; }
    @Override public boolean sewv$isTerritoryLost()         { return tacz_sewv$territoryLost; }
    @Override public void    sewv$setTerritoryReached(boolean r) { tacz_sewv$territoryReached = r; }
    /**
     * Both setting and clearing the post reset reached. For example, setTerritoryPost(true) on a
     * unit already at its post makes hasReachedTerritoryPost false until setTerritoryReached(true)
     * runs.
     */
    @Override public void    sewv$setTerritoryPost(boolean p)    { tacz_sewv$territoryPost = p; tacz_sewv$territoryReached = false; }

    /**
     * A cruise counts as patrolling only while it has nodes to run.
     */
    @Override public boolean sewv$isPatrolling() {
        // Mode 2 with an empty route returns false even if an origin is set. Mode 0 or 1 with an
        // origin returns true whatever the route holds.
        return tacz_sewv$patrolMode == 2 ? !tacz_sewv$cruiseRoute.isEmpty() : tacz_sewv$patrolOrigin != null;
    }
    @Override public int sewv$getPatrolMode()                 { return tacz_sewv$patrolMode; }
    /**
     * Stored as given with no range check, so any value other than 2 is judged by the origin
     * alone.
     */
    @Override public void sewv$setPatrolMode(int mode)        { tacz_sewv$patrolMode = mode; }
    @Override @Nullable public BlockPos sewv$getPatrolOrigin() { return tacz_sewv$patrolOrigin; }
    @Override public void sewv$setPatrolOrigin(@Nullable BlockPos o) { tacz_sewv$patrolOrigin = o; }
    @Override public List<BlockPos> sewv$getCruiseRoute()     { return tacz_sewv$cruiseRoute; }

    @Override public boolean sewv$hasInfantrySweep() { return tacz_sewv$infantrySweep; }

    /**
     * Never null: the field starts at AUTO and the setter turns null into AUTO.
     */
    @Override public PlaneRole sewv$getPlaneRole()           { return tacz_sewv$planeRole; }
    /**
     * A null role resets the pilot to AUTO.
     */
    @Override public void sewv$setPlaneRole(PlaneRole role) { tacz_sewv$planeRole = role == null ? PlaneRole.AUTO : role; }
}
