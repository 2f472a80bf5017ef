/*
 * Holds a detached snapshot of a team base block entity's settings so they can be edited and sent
 * over the network. of fills every field from the entity, and applyTo pushes the values back onto
 * an entity. write and read carry the same fields in one fixed order. read bounds the faction
 * ordinal, spawn delay and enemy list as it decodes, while applyTo floors capture time and radius
 * and sanitizes a copy of the force.
 */
package com.ralreza.tacz_sewv.invasion.force;

import com.ralreza.tacz_sewv.block.TeamBaseBlockEntity;
import com.ralreza.tacz_sewv.invasion.PmcOwnerKind;
import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Plain copy of a team base's configuration, with network serialization. */
public final class TeamBaseConfig {

    /** Largest enemy team count accepted by {@link #read}. */
    private static final int MAX_TEAMS = 512;

    /**
     * These defaults only survive on a bare new instance; of and read overwrite every field.
     */
    public String assignedTeam = "";
    public boolean playerOwned;
    public TankSpawner.TankFaction crewFaction = TankSpawner.TankFaction.US;
    public int timeToCaptureSeconds = 30;
    public int radiusInBlocks = 16;
    public String ownedTeam = "";
    public boolean invisible;
    public boolean endInvasionOnCapture;
    public int spawnDelaySeconds;
    public boolean pointsHaveToBeConquered = true;
    public PmcOwnerKind pmcOwnerKind = PmcOwnerKind.NONE;
    public String pmcOwnerValue = "";
    /**
     * Final, so of and read fill it in place; being its own ArrayList keeps edits here off the
     * entity's list.
     */
    public final List<String> enemyTeams = new ArrayList<>();
    public BaseForce force = new BaseForce();

    public static TeamBaseConfig of(TeamBaseBlockEntity be) {
        TeamBaseConfig c = new TeamBaseConfig();
        c.assignedTeam = be.getAssignedTeam();
        c.playerOwned = be.isPlayerOwned();
        c.crewFaction = be.getCrewFaction();
        c.timeToCaptureSeconds = be.getTimeToCaptureSeconds();
        c.radiusInBlocks = be.getRadiusInBlocks();
        c.ownedTeam = be.getOwnedTeam();
        c.invisible = be.isInvisible();
        c.endInvasionOnCapture = be.isEndInvasionOnCapture();
        c.spawnDelaySeconds = be.getSpawnDelaySeconds();
        c.pointsHaveToBeConquered = be.isPointsHaveToBeConquered();
        c.pmcOwnerKind = be.getPmcOwnerKind();
        c.pmcOwnerValue = be.getPmcOwnerValue();
        c.enemyTeams.addAll(be.getEnemyTeams());
        // Stores the result of copy() rather than the entity's own force reference.
        c.force = be.getForce().copy();
        return c;
    }

    /** Writes every field onto {@code be}; capture time and radius are floored at 1. */
    public void applyTo(TeamBaseBlockEntity be) {
        boolean pmc = crewFaction == TankSpawner.TankFaction.PMC;
        be.setAssignedTeam(assignedTeam);
        be.setPlayerOwned(playerOwned);
        be.setCrewFaction(crewFaction);
        // A zero or negative value, e.g. 0 or -5 from a config built by hand, is stored as 1; read
        // does not bound these two fields.
        be.setTimeToCaptureSeconds(Math.max(1, timeToCaptureSeconds));
        be.setRadiusInBlocks(Math.max(1, radiusInBlocks));
        be.setOwnedTeam(ownedTeam);
        be.setInvisible(invisible);
        be.setEndInvasionOnCapture(endInvasionOnCapture);
        // Spawn delay is not bounded here; only read clamps it to 0..3600.
        be.setSpawnDelaySeconds(spawnDelaySeconds);
        be.setPointsHaveToBeConquered(pointsHaveToBeConquered);
        // A non-PMC crew clears the PMC owner.
        be.setPmcOwner(pmc ? pmcOwnerKind : PmcOwnerKind.NONE, pmc ? pmcOwnerValue : "");
        be.setEnemyTeams(enemyTeams);
        // Sanitizes a copy, so this config's force stays as edited and can be applied again.
        BaseForce cleaned = force.copy();
        cleaned.sanitize();
        be.setForce(cleaned);
    }

    /**
     * Field order must match read exactly; enums travel as their ordinals and the enemy list as a
     * count followed by that many strings.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(assignedTeam);
        buf.writeBoolean(playerOwned);
        buf.m_130130_(crewFaction.ordinal());
        buf.m_130130_(timeToCaptureSeconds);
        buf.m_130130_(radiusInBlocks);
        buf.m_130070_(ownedTeam);
        buf.writeBoolean(invisible);
        buf.writeBoolean(endInvasionOnCapture);
        buf.m_130130_(spawnDelaySeconds);
        buf.writeBoolean(pointsHaveToBeConquered);
        buf.m_130130_(pmcOwnerKind.ordinal());
        buf.m_130070_(pmcOwnerValue);
        buf.m_130130_(enemyTeams.size());
        for (String team : enemyTeams) {
            buf.m_130070_(team);
        }
        force.write(buf);
    }

    public static TeamBaseConfig read(FriendlyByteBuf buf) {
        TeamBaseConfig c = new TeamBaseConfig();
        c.assignedTeam = buf.m_130277_();
        c.playerOwned = buf.readBoolean();
        TankSpawner.TankFaction[] cf = TankSpawner.TankFaction.values();
        // floorMod wraps any ordinal into range instead of throwing, e.g. a value of length plus
        // one selects index 1 and -1 selects the last faction.
        c.crewFaction = cf[Math.floorMod(buf.m_130242_(), cf.length)];
        c.timeToCaptureSeconds = buf.m_130242_();
        c.radiusInBlocks = buf.m_130242_();
        c.ownedTeam = buf.m_130277_();
        c.invisible = buf.readBoolean();
        c.endInvasionOnCapture = buf.readBoolean();
        // Bounded to 0..3600 seconds, e.g. 5000 becomes 3600 and -2 becomes 0.
        c.spawnDelaySeconds = Math.max(0, Math.min(3600, buf.m_130242_()));
        c.pointsHaveToBeConquered = buf.readBoolean();
        c.pmcOwnerKind = PmcOwnerKind.fromOrdinal(buf.m_130242_());
        c.pmcOwnerValue = buf.m_130277_();
        int n = buf.m_130242_();
        // A negative or oversized count aborts the whole read before the loop runs, so a bad
        // packet cannot drive thousands of string reads.
        if (n < 0 || n > MAX_TEAMS) {
            throw new IllegalArgumentException("enemy team count out of range: " + n);
        }
        // All n strings are consumed even when skipped, keeping the buffer aligned for the force
        // read that follows.
        for (int i = 0; i < n; i++) {
            String team = buf.m_130277_();
            // Empty names and repeats are dropped, so the list may end up shorter than n.
            if (!team.isEmpty() && !c.enemyTeams.contains(team)) {
                c.enemyTeams.add(team);
            }
        }
        c.force = BaseForce.read(buf);
        return c;
    }
}
