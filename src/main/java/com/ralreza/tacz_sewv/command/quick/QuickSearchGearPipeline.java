/*
 * Sorts each selected on-foot unit into one of three outcomes for the kit. A unit that holds the
 * kit, or swaps to it from what it carries, counts as equipped. Any other unit gets a fetch target
 * and becomes a leg of a shared GearSearchTracker run, or counts as missing when no target is
 * found. Counters and legs build up on the run. A run with no legs is reported at once; otherwise
 * it is started at the current tick and announced with its leg count.
 */
package com.ralreza.tacz_sewv.command.quick;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.support.OrderStandDown;
import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;
import com.ralreza.tacz_sewv.network.NetworkHandler;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Equips the selected on-foot units with the requested kit: units carrying it swap in place, the
 * rest are sent to fetch it.
 */
public final class QuickSearchGearPipeline implements QuickCommandPipeline {
    private final RoleKit.Kit kit;

    public QuickSearchGearPipeline(final RoleKit.Kit kit) {
        this.kit = kit;
    }

    @Override
    public void execute(final ServerPlayer issuer, final QuickCommandContext context) {
        if (!(issuer.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Runs before units are collected and before the new run exists, so whatever it cancels
        // for this issuer cannot include the run built below.
        GearSearchTracker.cancelPlayer(issuer.m_20148_(), level);
        List<PmcUnitEntity> units = QuickCommandUnits.onFootOwned(issuer, level, context.unitIds(),
            context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()), true);
        GearSearchTracker.Run run = GearSearchTracker.newRun(issuer, kit);
        for (PmcUnitEntity pmc : units) {
            // The order of checks matters: holding the kit needs no swap, carrying it needs only
            // an in-place swap, and only units with neither reach the target search.
            if (RoleKit.holds(pmc, kit)) {
                run.equipped++;
                continue;
            }
            if (RoleKit.carries(pmc, kit)) {
                RoleKit.Result swap = RoleKit.swapTo(pmc, kit);
                // Any other swap result, such as BUSY or NO_ITEM, counts the unit as missing
                // rather than sending it to search.
                if (swap == RoleKit.Result.DONE || swap == RoleKit.Result.ALREADY) {
                    run.equipped++;
                } else {
                    run.missing++;
                }
                continue;
            }
            // A null target counts the unit as missing and leaves its standing order untouched;
            // only units that get a leg have their order cleared.
            GearSearchTracker.Target target = GearSearchTracker.findTarget(level, issuer.m_20148_(), pmc, kit, run);
            if (target == null) {
                run.missing++;
            } else {
                OrderStandDown.clearForNewOrder(pmc, "SearchGear");
                GearSearchTracker.addLeg(run, pmc, target);
            }
        }
        // With no unit needing to travel, the run is reported straight away with its equipped and
        // missing counts and is never started.
        if (run.legs.isEmpty()) {
            GearSearchTracker.report(issuer, run);
            return;
        }
        GearSearchTracker.start(run, level.m_46467_());
        NetworkHandler.orderFeedback(issuer, "search_gear", "message.tacz_sewv.search_gear.started",
            run.legs.size(), ChatFormatting.GREEN, Component.m_237115_(kit.labelKey()));
    }
}
