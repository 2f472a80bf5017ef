package com.ralreza.tacz_sewv.command.quick;

import com.ralreza.tacz_sewv.crew.OrderAuth;
import com.ralreza.tacz_sewv.entity.ai.support.PmcDownedSupport;
import com.ralreza.tacz_sewv.fob.FobSupport;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Resolves a quick order's unit ids to the units it may command. */
public final class QuickCommandUnits {
    private QuickCommandUnits() {}

    /**
     * The living PMC units among {@code ids} that the issuer may order and that stand within
     * {@code radius} of him, in id order, each once.
     */
    public static List<PmcUnitEntity> owned(ServerPlayer issuer, ServerLevel level, List<Integer> ids, double radius) {
        // Double.MAX_VALUE squared is infinite, so an explicit selection is never out of range.
        double r2 = radius * radius;
        Set<PmcUnitEntity> out = new LinkedHashSet<>();
        for (int id : ids) {
            if (level.m_6815_(id) instanceof PmcUnitEntity pmc && pmc.m_6084_()
                    && pmc.m_20280_(issuer) <= r2 && OrderAuth.check(issuer, pmc, "QuickCommand")) {
                out.add(pmc);
            }
        }
        return new ArrayList<>(out);
    }

    /** {@link #owned} units on foot (no vehicle) and not downed. */
    public static List<PmcUnitEntity> onFootOwned(ServerPlayer issuer, ServerLevel level, List<Integer> ids, double radius) {
        return onFootOwned(issuer, level, ids, radius, false);
    }

    /** As {@link #onFootOwned(ServerPlayer, ServerLevel, List, double)}; {@code refuseFob} also drops
     *  units on FOB duty or routing back to their FOB (see {@link #refuseFobOrRoute}). */
    public static List<PmcUnitEntity> onFootOwned(ServerPlayer issuer, ServerLevel level, List<Integer> ids,
                                                  double radius, boolean refuseFob) {
        List<PmcUnitEntity> out = new ArrayList<>();
        for (PmcUnitEntity pmc : owned(issuer, level, ids, radius)) {
            if (pmc.m_20202_() != null || PmcDownedSupport.isDowned(pmc)) continue;
            if (refuseFob && refuseFobOrRoute(issuer, pmc)) continue;
            out.add(pmc);
        }
        return out;
    }

    /** True (and the issuer told on the action bar) when the unit is on FOB duty or still routing
     *  back to its FOB, and so takes no other order. */
    public static boolean refuseFobOrRoute(ServerPlayer issuer, PmcUnitEntity pmc) {
        boolean routing = pmc.getPersistentData().m_128441_(FobSupport.ROUTE_PENDING);
        if (!routing && !FobSupport.blocksOrders(pmc)) return false;
        issuer.m_5661_(Component.m_237110_(routing ? "message.tacz_sewv.order.fob_route" : "message.tacz_sewv.order.fob_duty",
                pmc.m_5446_()).m_130940_(ChatFormatting.GRAY), true);
        return true;
    }
}
