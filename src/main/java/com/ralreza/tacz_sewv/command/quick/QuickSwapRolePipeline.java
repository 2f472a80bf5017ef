/*
 * Runs RoleKit.swapTo on each selected on-foot unit and tallies the results. It then sends one
 * feedback line with the swapped count, plus a gray line when some units could not swap.
 */
package com.ralreza.tacz_sewv.command.quick;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.order.OrderReport;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Swaps the selected on-foot units to the requested role kit. */
public final class QuickSwapRolePipeline implements QuickCommandPipeline {
    private final RoleKit.Kit kit;

    public QuickSwapRolePipeline(final RoleKit.Kit kit) {
        this.kit = kit;
    }

    @Override
    public void execute(final ServerPlayer issuer, final QuickCommandContext context) {
        if (!(issuer.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        List<PmcUnitEntity> units = QuickCommandUnits.onFootOwned(issuer, level, context.unitIds(),
            context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()), true);
        // Built once and reused in both the success and the missing message.
        Component role = Component.m_237115_(kit.labelKey());
        int swapped = 0;
        int missing = 0;
        for (PmcUnitEntity pmc : units) {
            // DONE and ALREADY count as swapped, NO_ITEM and BUSY as missing. Any other result is
            // counted in neither, so swapped plus missing can be below the unit count.
            switch (RoleKit.swapTo(pmc, kit)) {
                case DONE, ALREADY -> swapped++;
                case NO_ITEM, BUSY -> missing++;
                default -> { }
            }
        }
        // Sent even when nothing swapped, with a count of zero.
        NetworkHandler.orderFeedback(issuer, "swap_role", "message.tacz_sewv.swap_role", swapped,
            ChatFormatting.GREEN, role);
        // The missing line goes out only when at least one unit reported NO_ITEM or BUSY.
        if (missing > 0) {
            OrderReport.ok(issuer, NetworkHandler.orderLine("swap_role", missing,
                Component.m_237110_("message.tacz_sewv.swap_role.missing", role)
                    .m_130940_(ChatFormatting.GRAY)));
        }
    }
}
