/*
 * Holds an invasion team base's settings, its holder, and its capture progress. The static
 * serverTick runs once every 20 game ticks; it notes the base in InvasionLayout and runs
 * captureStep. captureStep feeds the holder and presentTeams to CaptureRules.step, and the outcome
 * resets, keeps, or advances a per-team seconds counter. When the counter reaches the capture
 * time, the advancing team becomes the holder and diplomacy is resynced. The settings and the
 * force are saved and loaded, and the load also converts saves that used the older vehicle-pool
 * layout; the capture progress is never saved.
 */
package com.ralreza.tacz_sewv.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.ralreza.tacz_sewv.init.ModBlockEntities;
import com.ralreza.tacz_sewv.invasion.CaptureRules;
import com.ralreza.tacz_sewv.invasion.InvasionDiplomacy;
import com.ralreza.tacz_sewv.invasion.InvasionLayout;
import com.ralreza.tacz_sewv.invasion.InvasionTags;
import com.ralreza.tacz_sewv.invasion.PmcOwnerKind;
import com.ralreza.tacz_sewv.invasion.force.BaseForce;
import com.ralreza.tacz_sewv.spawn.TankSpawner;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * An invasion team base: which scoreboard team holds it, its enemies, its force, capture settings
 * and the PMC owner of its units. Once a second the server runs {@link CaptureRules} over the teams
 * present within the radius; a lone team outside the holder that stays for the capture time takes
 * the base.
 */
public class TeamBaseBlockEntity extends BlockEntity {
    /**
     * Empty means the base has no holder; a completed capture overwrites it.
     */
    private String assignedTeam = "";
    private boolean playerOwned;
    private TankSpawner.TankFaction crewFaction = TankSpawner.TankFaction.US;
    /**
     * The load path clamps this to at least 1, but the setter stores the value as given.
     */
    private int timeToCaptureSeconds = 30;
    /**
     * The radius of the horizontal capture circle, also clamped to at least 1 on load.
     */
    private int radiusInBlocks = 16;
    private String ownedTeam = "";
    private boolean invisible;
    private boolean endInvasionOnCapture;
    private int spawnDelaySeconds;
    /**
     * Defaults to true, and saves without the key load as true as well.
     */
    private boolean pointsHaveToBeConquered = true;
    private PmcOwnerKind pmcOwnerKind = PmcOwnerKind.NONE;
    private String pmcOwnerValue = "";
    private final List<String> enemyTeams = new ArrayList<>();
    private BaseForce force = new BaseForce();

    /** Team advancing on the base and its seconds inside; not saved. */
    private String captureTeam = "";
    /**
     * Counts captureStep runs, one per 20 game ticks, so it measures seconds at the normal tick
     * rate.
     */
    private int captureSeconds;

    public TeamBaseBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TEAM_BASE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, TeamBaseBlockEntity be) {
        // Only ticks where the game time divides by 20 pass; for example, time 40 runs and time 41
        // returns.
        if (!(level instanceof ServerLevel sl) || level.m_46467_() % 20L != 0L) return;
        // The layout is told of this base on every run, not just once.
        InvasionLayout.get(sl).noteTeamBase(pos);
        be.captureStep(sl);
    }

    private void captureStep(ServerLevel level) {
        // CaptureRules compares the holder with the set of teams found within the radius, and its
        // outcome picks the branch below.
        CaptureRules.Step step = CaptureRules.step(assignedTeam, presentTeams(level));
        switch (step.outcome()) {
            // With no one advancing, or with the holder keeping the base, the progress is cleared.
            case RESET, HELD -> {
                captureTeam = "";
                captureSeconds = 0;
            }
            case CONTESTED -> { } // progress holds while contested
            case ADVANCE -> {
                // A different advancing team restarts from zero instead of inheriting the old
                // count.
                if (!step.team().equals(captureTeam)) {
                    captureTeam = step.team();
                    captureSeconds = 0;
                }
                // With a capture time of 30, a lone team needs 30 advancing runs; contested runs
                // in between pause the count without clearing it.
                if (++captureSeconds >= timeToCaptureSeconds) {
                    assignedTeam = captureTeam;
                    captureTeam = "";
                    captureSeconds = 0;
                    // The block entity is marked dirty so the new holder is saved, and diplomacy
                    // is resynced because the base changed hands.
                    m_6596_();
                    InvasionDiplomacy.sync(level);
                }
            }
        }
    }

    /** Scoreboard teams of live players, and capturing invasion units, within the radius. */
    private Set<String> presentTeams(ServerLevel level) {
        Set<String> teams = new HashSet<>();
        double r = radiusInBlocks;
        // Distances are measured from the block's centre in X and Z; height is ignored for
        // players.
        double cx = f_58858_.m_123341_() + 0.5, cz = f_58858_.m_123343_() + 0.5;
        for (ServerPlayer p : level.m_6907_()) {
            // Dead players, spectators, and players without a team are skipped.
            if (!p.m_6084_() || p.m_5833_() || p.m_5647_() == null) continue;
            double dx = p.m_20185_() - cx, dz = p.m_20189_() - cz;
            // With radius 16, a player 10 blocks off in X and 12 in Z gives 244, which is within
            // 256, so the player counts.
            if (dx * dx + dz * dz <= r * r) teams.add(p.m_5647_().m_5758_());
        }
        // The box grows by r on every axis, so units more than r blocks above or below are never
        // found, unlike players.
        AABB box = new AABB(f_58858_).m_82400_(r);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, e -> e.m_6084_()
                && e.getPersistentData().m_128471_(InvasionTags.CAPTURES))) {
            String team = e.getPersistentData().m_128461_(InvasionTags.TEAM);
            double dx = e.m_20185_() - cx, dz = e.m_20189_() - cz;
            // A unit with an empty team name is ignored even when it is inside the circle.
            if (!team.isEmpty() && dx * dx + dz * dz <= r * r) teams.add(team);
        }
        // A set, so a team counts once however many members are present.
        return teams;
    }

    public BaseForce getForce() { return force; }
    public int getRadiusInBlocks() { return radiusInBlocks; }
    public String getAssignedTeam() { return assignedTeam; }
    /**
     * A read-only view; callers change the list through setEnemyTeams.
     */
    public Collection<String> getEnemyTeams() { return Collections.unmodifiableList(enemyTeams); }
    public boolean isPlayerOwned() { return playerOwned; }
    public TankSpawner.TankFaction getCrewFaction() { return crewFaction; }
    public int getTimeToCaptureSeconds() { return timeToCaptureSeconds; }
    public String getOwnedTeam() { return ownedTeam; }
    public boolean isInvisible() { return invisible; }
    public boolean isEndInvasionOnCapture() { return endInvasionOnCapture; }
    public int getSpawnDelaySeconds() { return spawnDelaySeconds; }
    public boolean isPointsHaveToBeConquered() { return pointsHaveToBeConquered; }
    public PmcOwnerKind getPmcOwnerKind() { return pmcOwnerKind; }
    /** The team advancing on the base, empty when none; it holds while contested. */
    public String getCaptureTeam() { return captureTeam; }
    public int getCaptureSeconds() { return captureSeconds; }
    public String getPmcOwnerValue() { return pmcOwnerValue; }

    /**
     * A null team is stored as empty, meaning no holder.
     */
    public void setAssignedTeam(String team) { assignedTeam = team == null ? "" : team; m_6596_(); }
    public void setPlayerOwned(boolean on) { playerOwned = on; m_6596_(); }
    public void setCrewFaction(TankSpawner.TankFaction faction) { crewFaction = faction; m_6596_(); }
    /**
     * Not clamped here; a value of 0 or below captures on the first advancing run.
     */
    public void setTimeToCaptureSeconds(int seconds) { timeToCaptureSeconds = seconds; m_6596_(); }
    public void setRadiusInBlocks(int radius) { radiusInBlocks = radius; m_6596_(); }
    public void setOwnedTeam(String team) { ownedTeam = team == null ? "" : team; m_6596_(); }
    public void setEndInvasionOnCapture(boolean on) { endInvasionOnCapture = on; m_6596_(); }
    public void setSpawnDelaySeconds(int seconds) { spawnDelaySeconds = seconds; m_6596_(); }
    public void setPointsHaveToBeConquered(boolean on) { pointsHaveToBeConquered = on; m_6596_(); }
    public void setForce(BaseForce force) { this.force = force; m_6596_(); }

    public void setPmcOwner(PmcOwnerKind kind, String value) {
        pmcOwnerKind = kind;
        pmcOwnerValue = value == null ? "" : value;
        m_6596_();
    }

    /**
     * The given list is copied, so later changes to it do not reach this base.
     */
    public void setEnemyTeams(List<String> teams) {
        enemyTeams.clear();
        enemyTeams.addAll(teams);
        m_6596_();
    }

    /** Also switches the block state, which decides whether the model is drawn. */
    public void setInvisible(boolean on) {
        invisible = on;
        m_6596_();
        BlockState state = m_58900_();
        // The world is written only when the state has the property and its value differs; flag 3
        // updates neighbours and sends the change to clients.
        if (f_58857_ != null && state.m_61138_(InvasionBlockProps.INVISIBLE)
                && state.m_61143_(InvasionBlockProps.INVISIBLE) != on) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(InvasionBlockProps.INVISIBLE, on), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("AssignedTeam", assignedTeam);
        tag.m_128379_("PlayerOwned", playerOwned);
        tag.m_128359_("CrewFaction", crewFaction.name());
        // This key holds the configured capture time; the running progress is not saved.
        tag.m_128405_("CaptureSeconds", timeToCaptureSeconds);
        tag.m_128405_("Radius", radiusInBlocks);
        tag.m_128359_("OwnedTeam", ownedTeam);
        tag.m_128379_("Invisible", invisible);
        tag.m_128379_("EndOnCapture", endInvasionOnCapture);
        tag.m_128405_("SpawnDelay", spawnDelaySeconds);
        tag.m_128379_("PointsConquered", pointsHaveToBeConquered);
        tag.m_128359_("PmcOwnerKind", pmcOwnerKind.name());
        tag.m_128359_("PmcOwner", pmcOwnerValue);
        ListTag enemies = new ListTag();
        for (String t : enemyTeams) enemies.add(StringTag.m_129297_(t));
        tag.m_128365_("Enemies", enemies);
        // The force writes its own compound tag.
        tag.m_128365_("Force", force.save());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Missing string keys read as empty, which means no holder or owner.
        assignedTeam = tag.m_128461_("AssignedTeam");
        playerOwned = tag.m_128471_("PlayerOwned");
        // Unknown or missing enum names fall back to the default.
        crewFaction = parse(TankSpawner.TankFaction.class, tag.m_128461_("CrewFaction"), TankSpawner.TankFaction.US);
        // A missing key keeps the default of 30, and a stored 0 or negative value becomes 1.
        if (tag.m_128441_("CaptureSeconds")) timeToCaptureSeconds = Math.max(1, tag.m_128451_("CaptureSeconds"));
        if (tag.m_128441_("Radius")) radiusInBlocks = Math.max(1, tag.m_128451_("Radius"));
        ownedTeam = tag.m_128461_("OwnedTeam");
        invisible = tag.m_128471_("Invisible");
        endInvasionOnCapture = tag.m_128471_("EndOnCapture");
        spawnDelaySeconds = tag.m_128451_("SpawnDelay");
        // Only an explicit false turns this off.
        pointsHaveToBeConquered = !tag.m_128441_("PointsConquered") || tag.m_128471_("PointsConquered");
        pmcOwnerKind = parse(PmcOwnerKind.class, tag.m_128461_("PmcOwnerKind"), PmcOwnerKind.NONE);
        pmcOwnerValue = tag.m_128461_("PmcOwner");
        enemyTeams.clear();
        // Type 8 selects string tags; entries of any other type give an empty list.
        ListTag enemies = tag.m_128437_("Enemies", 8);
        for (int i = 0; i < enemies.size(); i++) enemyTeams.add(enemies.m_128778_(i));
        // Type 10 requires a compound; a Force key of any other type falls through to the legacy
        // check.
        if (tag.m_128425_("Force", 10)) {
            force = BaseForce.load(tag.m_128469_("Force"));
        } else if (tag.m_128441_("VehiclePool")) {
            // Saves from before forces: one vehicle pool and count.
            ListTag pool = tag.m_128437_("VehiclePool", 8);
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < pool.size(); i++) ids.add(pool.m_128778_(i));
            // Builds a force from the old pool, vehicle count, and crew flag.
            force = BaseForce.fromLegacy(ids, tag.m_128451_("AiVehicleCount"), tag.m_128471_("NpcCrew"));
        }
    }

    /**
     * Matches the exact, case-sensitive constant name by linear scan; no match gives the fallback.
     */
    private static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        for (E e : type.getEnumConstants()) if (e.name().equals(name)) return e;
        return fallback;
    }
}
