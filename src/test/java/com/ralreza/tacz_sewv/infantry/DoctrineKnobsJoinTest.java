/*
 * Checks that a doctrine set by command for the player changes only the units that player owns.
 * Two PMC units each ride a hull left at 18% health, one with the player as owner and one without.
 * The bail-out goal and the target ranking are read before and after the command, and the unowned
 * unit serves as the stock baseline. The finally block removes every spawned entity even when an
 * assertion fails.
 */
package com.ralreza.tacz_sewv.infantry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.goal.BailOutVehicleGoal;
import com.ralreza.tacz_sewv.entity.ai.targeting.TargetStack;

import java.util.List;

import host.Host;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** The owner's doctrine moves what its crews decide; other crews keep the stock values. */
class DoctrineKnobsJoinTest {

    /** Preservation bails out of a hull at 18% health, and armour preference scores a crewed hull nearer. */
    @Test
    void ownerDoctrineMovesBailAndTargetRank() {
        Host h = Host.boot();
        PmcUnitEntity owned = pmc(h, 300, true);
        PmcUnitEntity free = pmc(h, 310, false);
        VehicleEntity a = hull(h, 300), b = hull(h, 310), enemyHull = hull(h, 340);
        RUunitEntity foot = ru(h, 325), crew = ru(h, 340);
        try {
            owned.m_7998_(a, true);
            free.m_7998_(b, true);
            crew.m_7998_(enemyHull, true);
            // Both hulls get the same 18% of max health, so ownership is the only difference
            // between the two PMCs.
            for (VehicleEntity v : List.of(a, b)) v.setHealth(v.getMaxHealth() * 0.18f);
            List<LivingEntity> both = List.of(foot, crew);
            // Under the stock doctrine, 18% health is not enough to bail out.
            assertFalse(new BailOutVehicleGoal(owned).m_8036_());
            // Before the command the owned and the free unit give the crewed hull the same
            // effective distance.
            assertEquals(eff(free, both, crew), eff(owned, both, crew), 1e-9);

            // After this command the owned unit must differ from the free one, and the free one
            // must keep its stock behaviour.
            h.command("doctrine set Dev 0 5 0 0 0 0 0 5");
            assertTrue(new BailOutVehicleGoal(owned).m_8036_());
            assertFalse(new BailOutVehicleGoal(free).m_8036_());
            // The factors are exact, within 1e-9: if the stock effective distance were 20, the
            // crewed hull would rank at 14 and the foot soldier at 26.
            assertEquals(0.7 * eff(free, both, crew), eff(owned, both, crew), 1e-9);  // hulls score nearer
            assertEquals(1.3 * eff(free, both, foot), eff(owned, both, foot), 1e-9);
        } finally {
            for (Entity e : List.of(owned, free, a, b, enemyHull, foot, crew)) e.m_146870_();
        }
    }

    /** The effective distance the unit's ranking gives {@code e}, every target counted 20 blocks away. */
    private static double eff(PmcUnitEntity unit, List<LivingEntity> targets, LivingEntity e) {
        // Every target is given the same distance of 20, so any gap between units comes from the
        // ranking weights alone; c.ref is compared by identity, and orElseThrow fails the test if
        // e was left out of the ranking.
        return TargetStack.rank(unit, targets, t -> 20.0).stream().filter(c -> c.ref == e).findFirst().orElseThrow().eff();
    }

    private static PmcUnitEntity pmc(Host h, double x, boolean own) {
        PmcUnitEntity u = ModEntities.PMCUNIT.get().m_20615_(h.level);
        u.m_6034_(x, 64, 300);
        // Only owned units get setOwner with the player's m_20148_; free units are added with no
        // owner at all.
        if (own) u.setOwner(h.player.m_20148_());
        h.level.m_7967_(u);
        return u;
    }

    private static RUunitEntity ru(Host h, double z) {
        RUunitEntity u = ModEntities.RUUNIT.get().m_20615_(h.level);
        // All RU units stand at x 305: the foot soldier at z 325 and the crewman at z 340, beside
        // the enemy hull.
        u.m_6034_(305, 64, z);
        h.level.m_7967_(u);
        return u;
    }

    private static VehicleEntity hull(Host h, double xz) {
        VehicleEntity v = com.atsuishio.superbwarfare.init.ModEntities.BMP_2.get().m_20615_(h.level);
        // The value 340 is special-cased: hull(h, 340) goes to (305, 64, 340) next to the RU
        // crewman, while hull(h, 300) goes to (300, 64, 300) beside its PMC.
        v.m_6034_(xz == 340 ? 305 : xz, 64, xz == 340 ? 340 : 300);
        h.level.m_7967_(v);
        return v;
    }
}
