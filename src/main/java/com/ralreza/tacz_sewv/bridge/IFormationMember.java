package com.ralreza.tacz_sewv.bridge;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/** Formation membership of a PMC unit: the group it follows, the group it leads and its anchor. */
public interface IFormationMember {
    /** The group this unit follows; 0 means none. */
    long sewv$getFormationGroup();

    /** The group this unit leads; 0 means it leads none. */
    long sewv$getFormationLeads();
    void sewv$setFormationLeads(long group);

    /** The leader of the followed group; null when there is none. */
    @Nullable UUID sewv$getFormationLeader();

    /** Whether the leader told this follower to hold fire. */
    boolean sewv$getFormationHoldFire();
    void sewv$setFormationHoldFire(boolean holdFire);

    /** Arms the carry, so the formation moves along with the next order. */
    void sewv$armFormationCarry();

    /** Id of the formation's {@code FormationAnchorMode}. */
    int sewv$getFormationAnchorMode();

    /** The frozen anchor of a position-anchored formation; null when none. */
    @Nullable Vec3 sewv$getFormationAnchorPos();

    /** The formation's heading; null when the unit is in no formation. */
    @Nullable Object sewv$getFormationDirection();

    /** Writes the membership: group (0 = none), leader, anchor mode id, frozen anchor, heading. */
    void sewv$setFormation(long group, @Nullable UUID leader, int anchorMode, @Nullable Vec3 anchorPos,
            @Nullable Object direction);
}
