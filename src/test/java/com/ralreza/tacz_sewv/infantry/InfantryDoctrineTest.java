/*
 * Tests the doctrine preview round trip and the effect of a doctrine on combat decisions. The
 * first test sends PacketDoctrinePreview on NetworkHandler.CHANNEL and reads the reply through
 * DoctrineClient, checking that there is one action per scenario and that a second probe sent too
 * soon is dropped. The second sets a doctrine by command, then runs CombatDecisionContext.evaluate
 * for an owned PMC and an unowned PMC against the same enemy and compares the results. It ends by
 * checking that every preset in DoctrinePresets is a valid row.
 */
package com.ralreza.tacz_sewv.infantry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.client.DoctrineClient;
import com.ralreza.tacz_sewv.entity.ai.utility.Action;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrinePresets;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineScenarios;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketDoctrinePreview;

import java.util.Arrays;
import java.util.List;

import host.Host;
import net.nekoyuni.SimpleEnemyMod.entity.ai.decision.CombatDecisionContext;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** The doctrine preview probe and the doctrine knobs. */
class InfantryDoctrineTest {

    /** A probe is answered with one verdict per scenario; a second inside 4 ticks is dropped. */
    @Test
    void previewAnswersPerScenarioWithRateLimit() {
        Host host = Host.boot();
        // Five ticks pass before the first probe, more than the 4-tick window the second probe is
        // held to.
        host.tick(5);
        int[] bold = {5, -5, 5, 0, 0, 0, 5, 0};
        NetworkHandler.CHANNEL.sendToServer(new PacketDoctrinePreview(bold));
        // The reply is checked straight after sending, with no tick in between.
        assertTrue(DoctrineClient.previewMatches(bold));
        byte[] actions = DoctrineClient.previewActions();
        assertEquals(DoctrineScenarios.Scenario.VALUES.length, actions.length);
        // Each reply byte is indexed by scenario ordinal and decoded with
        // PacketDoctrinePreview.action; the decoded action must be one of that scenario's
        // candidates.
        Action lost = PacketDoctrinePreview.action(actions[DoctrineScenarios.Scenario.LOST_CONTACT.ordinal()]);
        assertTrue(List.of(DoctrineScenarios.candidates(DoctrineScenarios.Scenario.LOST_CONTACT)).contains(lost));

        int[] careful = {-5, 5, -5, 0, 0, 0, -5, 0};
        NetworkHandler.CHANNEL.sendToServer(new PacketDoctrinePreview(careful));
        // This probe goes out in the same tick as the first one, so it is dropped and the client
        // still holds the reply to bold.
        assertFalse(DoctrineClient.previewMatches(careful));
        // After 4 ticks the same probe is accepted and its reply replaces the earlier one.
        host.tick(4);
        NetworkHandler.CHANNEL.sendToServer(new PacketDoctrinePreview(careful));
        assertTrue(DoctrineClient.previewMatches(careful));
    }

    /** A doctrine set for the owner reshapes an owned PMC's combat decision; presets are valid rows. */
    @Test
    void ownerDoctrineReshapesCombatDecision() {
        Host host = Host.boot();
        host.command("doctrine set Dev -5, 5 -5 0 0 0 0 0");
        // Host.OUTPUT collects feedback lines, so this confirms the command took effect before any
        // unit is spawned.
        assertTrue(Host.OUTPUT.contains("[feedback] Doctrine of Dev set"));

        RUunitEntity enemy = ModEntities.RUUNIT.get().m_20615_(host.level);
        enemy.m_6034_(40, 64, 40);
        host.level.m_7967_(enemy);
        PmcUnitEntity owned = ModEntities.PMCUNIT.get().m_20615_(host.level);
        owned.m_6034_(80, 64, 80);
        owned.setOwner(host.player.m_20148_());
        host.level.m_7967_(owned);
        PmcUnitEntity free = ModEntities.PMCUNIT.get().m_20615_(host.level);
        free.m_6034_(-80, 64, -80);
        host.level.m_7967_(free);

        // Both calls pass the same enemy, the same true flag and the same 30, so ownership is the
        // only input that differs.
        CombatDecisionContext stock = CombatDecisionContext.evaluate(free, enemy, true, 30);
        CombatDecisionContext led = CombatDecisionContext.evaluate(owned, enemy, true, 30);
        assertTrue(stock.shouldAdvance());
        assertFalse(led.shouldAdvance());           // aggression and initiative -5 forbid advancing
        assertTrue(led.reason().endsWith("+doctrine"));
        // The owner's doctrine lowers combat confidence by exactly 0.3, within 1e-4.
        assertEquals(stock.combatConfidence() - 0.3f, led.combatConfidence(), 1e-4);

        // Each preset needs one value per Doctrine axis, none of magnitude above MAX_RAW, and its
        // key is the failure message.
        for (DoctrinePresets.Preset p : DoctrinePresets.ALL) {
            assertEquals(Doctrine.Axis.VALUES.length, p.axes().length, p.key());
            assertTrue(Arrays.stream(p.axes()).allMatch(v -> Math.abs(v) <= Doctrine.MAX_RAW), p.key());
        }
    }
}
