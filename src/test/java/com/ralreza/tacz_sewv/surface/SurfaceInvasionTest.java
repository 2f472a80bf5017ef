/*
 * Exercises forward-base residency, team-base deployment and capture, match scoring and
 * side-relation syncing on a booted Host level. Each test that touches the world places its
 * blocks, teams or entities at its own coordinates and undoes them in a finally block, so later
 * tests start clean. stampedPmc is the shared helper: it gives a PMC an owner and a
 * FobSupport.STAMP tag before the PMC enters the level, and that is what the residency checks
 * react to. matchOutcomeRules uses no world at all.
 */
package com.ralreza.tacz_sewv.surface;

import static com.ralreza.tacz_sewv.surface.SurfaceBlocksTest.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.block.InvasionBlockProps;
import com.ralreza.tacz_sewv.block.TeamBaseBlockEntity;
import com.ralreza.tacz_sewv.client.SideRelationsClient;
import com.ralreza.tacz_sewv.client.invasion.DeployScreen;
import com.ralreza.tacz_sewv.diplomacy.DiplomacyData;
import com.ralreza.tacz_sewv.diplomacy.SideRelations;
import com.ralreza.tacz_sewv.fob.FobInstance;
import com.ralreza.tacz_sewv.fob.FobManager;
import com.ralreza.tacz_sewv.fob.FobSupport;
import com.ralreza.tacz_sewv.init.ModItems;
import com.ralreza.tacz_sewv.invasion.InvasionDeploy;
import com.ralreza.tacz_sewv.invasion.InvasionLayout;
import com.ralreza.tacz_sewv.invasion.MatchOutcome;
import com.ralreza.tacz_sewv.invasion.force.ForceKind;
import com.ralreza.tacz_sewv.invasion.force.TeamBaseConfig;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketTeamBaseConfig;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import host.Host;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** SURFACE FOB lifecycle, invasion and diplomacy jobs. */
class SurfaceInvasionTest {

    /**
     * Both the owner and the stamp (fob.m_121878_() under FobSupport.STAMP) are written before
     * m_7967_ adds the entity, so whatever runs on join already sees them. Only x varies, which
     * keeps several PMCs near the bench from sharing a spot.
     */
    static PmcUnitEntity stampedPmc(Host h, BlockPos fob, UUID owner, double x) {
        PmcUnitEntity pmc = ModEntities.PMCUNIT.get().m_20615_(h.level);
        pmc.m_6034_(x, 64, 70);
        pmc.setOwner(owner);
        pmc.getPersistentData().m_128356_(FobSupport.STAMP, fob.m_121878_());
        h.level.m_7967_(pmc);
        return pmc;
    }

    /** A stamped PMC of the owner is relisted on join and dropped when destroyed; a stranger's stamp is cleared. */
    @Test
    void fobResidentsFollowLifecycle() {
        Host h = Host.boot();
        BlockPos bench = new BlockPos(70, 64, 70);
        FobManager mgr = FobManager.get(h.level);
        // The FOB gets a random owner, so only a PMC carrying fob.owner counts as its own.
        FobInstance fob = mgr.addFob(bench, UUID.randomUUID(), h.level);
        try {
            PmcUnitEntity own = stampedPmc(h, bench, fob.owner, 72);
            assertTrue(fob.assignedLiving.contains(own.m_20148_()));
            // The stranger carries the same bench stamp but a different owner. The asserts require
            // that it is not listed and that its stamp is removed.
            PmcUnitEntity stranger = stampedPmc(h, bench, UUID.randomUUID(), 74);
            assertFalse(fob.assignedLiving.contains(stranger.m_20148_()));
            assertFalse(FobSupport.isStamped(stranger));
            // After m_146870_ on the owner's PMC, its UUID must leave assignedLiving.
            own.m_146870_();
            assertFalse(fob.assignedLiving.contains(own.m_20148_()));
            stranger.m_146870_();
        } finally {
            // This runs in finally, so a failed assert still frees the bench position for other
            // tests.
            mgr.removeFob(bench, h.level);
        }
    }

    /** A base with two deploy kinds prompts Dev; choosing ground puts Dev at the wheel of a hull. */
    @Test
    void deployPromptPutsDevInHull() {
        Host h = Host.boot();
        Scoreboard board = h.level.m_6188_();
        PlayerTeam red = board.m_83492_("deploy_red");
        board.m_6546_("Dev", red);
        BlockPos pos = new BlockPos(-16, 64, 16);
        try {
            place(h, ModItems.TEAM_BASE.get(), pos);
            TeamBaseBlockEntity base = (TeamBaseBlockEntity) h.level.m_7702_(pos);
            // The base position is registered with InvasionLayout before offer is called.
            InvasionLayout.get(h.level).noteTeamBase(pos);
            base.setAssignedTeam("deploy_red");
            base.setPlayerOwned(true);
            // Two player deploy kinds make offer open a choice screen rather than deploy at once.
            // The single ground pool entry gives the Ground choice a hull to use.
            base.getForce().playerDeploy().add(ForceKind.GROUND);
            base.getForce().playerDeploy().add(ForceKind.INFANTRY);
            base.getForce().pool(ForceKind.GROUND).add("superbwarfare:bmp_2");
            InvasionDeploy.offer(h.level, base, h.player);
            // The bound is 16 * 16 * 2 = 512, compared against the m_123331_ value from the
            // player's position to the base.
            assertTrue(h.player.m_20183_().m_123331_(pos) <= 16 * 16 * 2);
            assertInstanceOf(DeployScreen.class, h.client.f_91080_);
            assertTrue(h.click("Ground vehicle"));
            assertInstanceOf(VehicleEntity.class, h.player.m_20202_());
        } finally {
            // The hull is dismounted and removed only if one exists, then Dev is returned to 0.5,
            // 64, 0.5 so other tests start from there.
            if (h.player.m_20202_() != null) {
                var hull = h.player.m_20202_();
                h.player.m_8127_();
                hull.m_146870_();
            }
            h.player.m_6021_(0.5, 64, 0.5);
            h.level.m_46961_(pos, false);
            board.m_83475_(red);
        }
    }

    /**
     * The editor packet configures a base; Dev standing in it captures it for
     * his team, and the capture writes invasion enemies into diplomacy.
     */
    @Test
    void teamBaseCaptureSyncsDiplomacy() {
        Host h = Host.boot();
        Scoreboard board = h.level.m_6188_();
        PlayerTeam red = board.m_83492_("cap_red");
        PlayerTeam blue = board.m_83492_("cap_blue");
        board.m_6546_("Dev", red);
        board.m_6546_("Bob", blue);
        BlockPos pos = new BlockPos(6, 64, 6);
        try {
            place(h, ModItems.TEAM_BASE.get(), pos);
            TeamBaseBlockEntity base = (TeamBaseBlockEntity) h.level.m_7702_(pos);
            // The config starts from the base's current values, and the next lines override only
            // what this test needs.
            TeamBaseConfig cfg = TeamBaseConfig.of(base);
            cfg.timeToCaptureSeconds = 2;
            cfg.radiusInBlocks = 16;
            cfg.invisible = true;
            cfg.enemyTeams.add("cap_blue");
            // The assertions read the results right after the send with no ticking, so the handler
            // has applied the config by the time sendToServer returns.
            NetworkHandler.CHANNEL.sendToServer(new PacketTeamBaseConfig(pos, cfg));
            assertEquals(2, base.getTimeToCaptureSeconds());
            assertTrue(h.level.m_8055_(pos).m_61143_(InvasionBlockProps.INVISIBLE));
            assertEquals("", base.getAssignedTeam());
            // 80 ticks are 4 seconds at 20 ticks per second, twice the 2-second capture time set
            // above.
            h.tick(80);
            assertEquals("cap_red", base.getAssignedTeam());
            DiplomacyData data = DiplomacyData.get(h.level);
            // cap_blue was listed in enemyTeams. When red captures the base, Dev (red) must
            // resolve as ENEMY to Bob (blue).
            assertEquals(DiplomacyData.Relation.ENEMY, data.resolve(
                    List.of(DiplomacyData.Subject.player("Dev")), List.of(DiplomacyData.Subject.player("Bob"))));
        } finally {
            h.level.m_46961_(pos, false);
            board.m_83475_(red);
            board.m_83475_(blue);
            // The capture wrote invasion relations into the shared DiplomacyData, so they are
            // cleared here along with the teams.
            DiplomacyData.get(h.level).clearInvasion();
        }
    }

    /** Occupation outranks points; equal points tie. */
    @Test
    void matchOutcomeRules() {
        // In the first case TEAM_B wins even though points are 50 to 0, because only the second
        // flag is set. With both flags true, the reason falls back to POINTS. With neither flag
        // set and points 2 to 2, the result is TIE.
        assertEquals(MatchOutcome.Result.TEAM_B, MatchOutcome.decide(false, true, 50, 0).result());
        assertEquals(MatchOutcome.Reason.POINTS, MatchOutcome.decide(true, true, 3, 1).reason());
        assertEquals(MatchOutcome.Result.TIE, MatchOutcome.decide(false, false, 2, 2).result());
    }

    /** syncAll tells Dev's client his relation to each side, NEUTRAL where none is set. */
    @Test
    void sideRelationsReachClient() {
        Host h = Host.boot();
        DiplomacyData data = DiplomacyData.get(h.level);
        try {
            // The only entry links Dev to the RU side. US has no entry and must therefore read
            // NEUTRAL on the client.
            data.setInvasion(List.of(new DiplomacyData.Entry(DiplomacyData.Subject.player("Dev"),
                    DiplomacyData.Subject.side(SideRelations.RU), DiplomacyData.Relation.ENEMY, true)));
            SideRelations.syncAll(h.server);
            assertEquals(DiplomacyData.Relation.ENEMY, SideRelationsClient.ru());
            assertEquals(DiplomacyData.Relation.NEUTRAL, SideRelationsClient.us());
            // The same UUID passed for both vehicles must count as allied.
            assertTrue(SideRelations.vehicleAllied(h.server, h.player.m_20148_(), h.player.m_20148_()));
        } finally {
            data.clearInvasion();
            // Syncing again after clearing returns the client's side relations to their empty
            // state for later tests.
            SideRelations.syncAll(h.server);
        }
    }
}
