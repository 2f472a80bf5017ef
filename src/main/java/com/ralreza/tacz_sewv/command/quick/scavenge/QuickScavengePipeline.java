/*
 * Builds one ScavengeTracker run for the issuer's selected on-foot units. Units whose wants are
 * null or whose pockets are full, and units with no first source, are tallied on the run. Every
 * other unit gets a leg from its first pick. A run with no legs is reported as refused; otherwise
 * it starts at the tick captured before the loop.
 */
package com.ralreza.tacz_sewv.command.quick.scavenge;

import com.ralreza.tacz_sewv.command.quick.QuickCommandPipeline;
import com.ralreza.tacz_sewv.command.quick.QuickCommandUnits;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.support.OrderStandDown;
import com.ralreza.tacz_sewv.fob.FobInstance;
import com.ralreza.tacz_sewv.fob.FobManager;
import com.ralreza.tacz_sewv.network.NetworkHandler;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Sends the selected on-foot units to scavenge nearby sources, each planned from its own wants;
 * units with full pockets or no source in reach are counted and reported.
 */
public final class QuickScavengePipeline implements QuickCommandPipeline {

    @Override
    public void execute(final ServerPlayer issuer, final QuickCommandContext context) {
        if (!(issuer.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        List<PmcUnitEntity> units = QuickCommandUnits.onFootOwned(issuer, level, context.unitIds(),
            context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()), true);
        // This return comes before cancelPlayer, so an empty selection leaves the issuer's earlier
        // runs untouched.
        if (units.isEmpty()) {
            NetworkHandler.orderFeedback(issuer, "scavenge", "message.tacz_sewv.scavenge.no_units",
                0, ChatFormatting.RED);
            return;
        }
        ScavengeTracker.cancelPlayer(issuer.m_20148_(), level);
        FobInstance fob = FobManager.get(level).getFobForOwner(issuer.m_20148_());
        // The stockpile stays null when the issuer owns no FOB.
        BlockPos stockpile = fob == null ? null : fob.stockpilePos;
        ScavengeTracker.Run run = ScavengeTracker.newRun(level, issuer, stockpile);
        // Captured once, so every leg and the run start share the same tick.
        long now = level.m_46467_();
        // A one-element array carries the stage back from firstSource, and stage[0] is read right
        // after that call for each unit. The same array is reused across all units.
        var stage = new ScavengeStage[1];
        for (PmcUnitEntity pmc : units) {
            ScavengeWants wants = ScavengeWants.of(level, pmc);
            // A null wants is counted with the full-pocket units, not treated as an error.
            if (wants == null || wants.pocketsFull()) {
                run.full++;
                continue;
            }
            ScavengeSources.Pick first = ScavengeTracker.firstSource(run, wants, stage);
            if (first == null) {
                run.empty++;
                continue;
            }
            // Standing orders are cleared only for units that actually get a leg.
            OrderStandDown.clearForNewOrder(pmc, "Scavenge");
            ScavengeTracker.addLeg(run, pmc, stage[0], first, now);
        }
        if (run.legs.isEmpty()) {
            NetworkHandler.orderFeedback(issuer, "scavenge", "message.tacz_sewv.scavenge.none",
                0, ChatFormatting.RED);
            // Both the red none line and reportRefused go out before returning.
            ScavengeTracker.reportRefused(issuer, run);
            return;
        }
        ScavengeTracker.start(run, now);
        NetworkHandler.orderFeedback(issuer, "scavenge", "message.tacz_sewv.scavenge.started",
            run.legs.size(), ChatFormatting.GREEN, run.legs.size());
    }
}
