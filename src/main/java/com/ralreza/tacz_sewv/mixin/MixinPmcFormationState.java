/*
 * Adds formation membership fields to each PMC unit and exposes them through the IFormationMember
 * bridge as plain getters and setters; no logic runs here. The followed group, leader, anchor
 * mode, anchor point and direction change together through the single setFormation call. The led
 * group and hold-fire have their own setters, so moving a unit into a formation keeps what it
 * leads and its hold-fire as they were.
 */
package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.bridge.IFormationMember;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Formation membership every PMC carries: followed group, led group, leader, hold-fire, anchor. */
@Mixin(PmcUnitEntity.class)
public abstract class MixinPmcFormationState implements IFormationMember {

    /**
     * Group ids are non-zero; 0 means no group, for both the followed and the led group.
     */
    @Unique private long tacz_sewv$formationGroup;
    /**
     * The group this unit leads, separate from the one it follows; 0 when it leads none.
     */
    @Unique private long tacz_sewv$formationLeads;
    /**
     * Null while no leader is recorded.
     */
    @Unique @Nullable private UUID tacz_sewv$formationLeader;
    @Unique private boolean tacz_sewv$formationHoldFire;
    @Unique private boolean tacz_sewv$formationCarry;
    @Unique private int tacz_sewv$formationAnchorMode;
    @Unique @Nullable private Vec3 tacz_sewv$formationAnchorPos;
    /**
     * Held as an untyped Object; this class only stores it and hands it back.
     */
    @Unique @Nullable private Object tacz_sewv$formationDirection;

    @Override public long sewv$getFormationGroup()          { return tacz_sewv$formationGroup; }
    @Override public long sewv$getFormationLeads()          { return tacz_sewv$formationLeads; }
    @Override public void sewv$setFormationLeads(long g)    { tacz_sewv$formationLeads = g; }
    @Override @Nullable public UUID sewv$getFormationLeader() { return tacz_sewv$formationLeader; }
    @Override public boolean sewv$getFormationHoldFire()    { return tacz_sewv$formationHoldFire; }
    @Override public void sewv$setFormationHoldFire(boolean b) { tacz_sewv$formationHoldFire = b; }
    @Override public void sewv$armFormationCarry()          { tacz_sewv$formationCarry = true; }
    @Override public int  sewv$getFormationAnchorMode()     { return tacz_sewv$formationAnchorMode; }
    @Override @Nullable public Vec3 sewv$getFormationAnchorPos()   { return tacz_sewv$formationAnchorPos; }
    @Override @Nullable public Object sewv$getFormationDirection() { return tacz_sewv$formationDirection; }
    /**
     * Overwrites all five fields at once, so a null leader, anchor point or direction clears the
     * old value, and group 0 leaves the unit in no followed group.
     */
    @Override public void sewv$setFormation(long group, @Nullable UUID leader, int anchorMode, @Nullable Vec3 anchorPos,
            @Nullable Object direction) {
        tacz_sewv$formationGroup = group;
        tacz_sewv$formationLeader = leader;
        tacz_sewv$formationAnchorMode = anchorMode;
        tacz_sewv$formationAnchorPos = anchorPos;
        tacz_sewv$formationDirection = direction;
    }
}
