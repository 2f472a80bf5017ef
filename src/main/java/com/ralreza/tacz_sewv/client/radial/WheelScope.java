package com.ralreza.tacz_sewv.client.radial;

import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.TdtSelection;
import com.ralreza.tacz_sewv.client.territory.TerritoryClient;
import com.ralreza.tacz_sewv.command.quick.QuickCommandRegistry;
import com.ralreza.tacz_sewv.invasion.PmcOwnerSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Decides which subordinates a command targets and exposes the configured scan
 * radii. Two regimes (see {@link TdtSelection}):
 *
 * <ul>
 *   <li>Selection empty → commands apply to <b>every nearby</b> subordinate,
 *       scanned live at click time.</li>
 *   <li>Selection non-empty → the selection is <b>explicit</b>, so commands
 *       target just those. A selected unit that is not loaded on this client is
 *       kept only for unscoped commands. Units held in a territory are skipped
 *       in both regimes.</li>
 * </ul>
 */
public final class WheelScope {
    private WheelScope() {}

    /** True when commands should target the explicit selection (non-empty). */
    public static boolean explicit() {
        // The regime depends only on whether the selection is empty. Clearing the selection
        // switches every command back to the nearby scan.
        return !TdtSelection.selected().isEmpty();
    }

    /**
     * Subordinate entity ids the pipeline click applies to, using the
     * pipeline's on-foot requirement and nearby radius.
     */
    public static List<Integer> units(String pipelineId, @Nullable Predicate<PmcUnitEntity> selectionFilter) {
        return units(QuickCommandRegistry.requiresOnFoot(pipelineId),
            nearbyRadius(pipelineId), selectionFilter);
    }

    /**
     * The core scope query. With an explicit selection, returns the selected
     * units that pass {@link #accepts}; otherwise scans {@code nearbyRadius}
     * around the player for accepted units and, unless on-foot units are
     * required, adds own aircraft drivers within {@link #aircraftRadius()}.
     */
    public static List<Integer> units(boolean requiresOnFoot,
                                      double nearbyRadius,
                                      @Nullable Predicate<PmcUnitEntity> selectionFilter) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return List.of();
        }
        List<Integer> out = new ArrayList<>();
        if (explicit()) {
            // Unloaded selected units can only be kept when nothing about them
            // needs checking: no filter and no on-foot requirement.
            boolean keepUnloaded = selectionFilter == null && !requiresOnFoot;
            for (int id : TdtSelection.selected()) {
                // Territory units are skipped even when explicitly selected.
                if (TerritoryClient.inTerritory(id)) {
                    continue;
                }
                Entity e = mc.f_91073_.m_6815_(id);
                // A null entity is a selected unit this client cannot see.
                if (e == null) {
                    if (keepUnloaded) {
                        out.add(id);
                    }
                } else if (e instanceof PmcUnitEntity pmc
                    && accepts(player, pmc, requiresOnFoot, selectionFilter)) {
                    out.add(id);
                }
            }
            // The explicit regime never adds aircraft drivers beyond the selection.
            return out;
        }
        // The nearby regime rescans at each call, so units that moved in or out since the last
        // click are counted correctly.
        AABB box = player.m_20191_().m_82400_(nearbyRadius);
        for (PmcUnitEntity pmc : mc.f_91073_.m_6443_(PmcUnitEntity.class,
                box, u -> !TerritoryClient.inTerritory(u.m_19879_())
                        && accepts(player, u, requiresOnFoot, selectionFilter))) {
            out.add(pmc.m_19879_());
        }
        // Aircraft drivers are ridden units, so they are only added when the command does not
        // require units on foot.
        if (!requiresOnFoot) {
            // Also reach own aircraft drivers within the aircraft radius.
            for (int id : MapMarkers.ownAircraftDrivers(mc.f_91073_.m_46472_(),
                    player.m_20185_(), player.m_20189_(), aircraftRadius(), null)) {
                // Drivers already found by the box scan are skipped so no id appears twice.
                if (out.contains(id) || TerritoryClient.inTerritory(id)) continue;
                Entity e = mc.f_91073_.m_6815_(id);
                // A loaded driver still must be alive, owned and pass the filter. The on-foot
                // check is off because the driver is mounted.
                if (e instanceof PmcUnitEntity pmc && !accepts(player, pmc, false, selectionFilter)) {
                    continue;
                }
                // An unloaded driver is kept only when there is no filter to apply.
                if (e == null && selectionFilter != null) {
                    // An unloaded driver cannot be checked against the filter.
                    continue;
                }
                out.add(id);
            }
        }
        return out;
    }

    private static boolean accepts(Player player,
                                   PmcUnitEntity pmc,
                                   boolean requiresOnFoot,
                                   @Nullable Predicate<PmcUnitEntity> selectionFilter) {
        // A unit counts only if it is alive and owned by this player. When on-foot is required it
        // must also have no vehicle, and it must pass the filter if one is given.
        return pmc.m_6084_()
                && PmcOwnerSupport.isOwner(player, pmc)
                && (!requiresOnFoot || pmc.m_20202_() == null)
                && (selectionFilter == null || selectionFilter.test(pmc));
    }

    /** The configured nearby radius for a pipeline: {@code quick_evac} uses
     * the evac board radius, the rest the ground-command radius. */
    public static double nearbyRadius(String pipelineId) {
        // The constant is compared first, so a null id gets the ground radius.
        return "quick_evac".equals(pipelineId)
            ? com.ralreza.tacz_sewv.config.SewvConfig.QUICK_EVAC_BOARD_RADIUS.get()
            : com.ralreza.tacz_sewv.config.SewvConfig.QUICK_LAND_RADIUS.get();
    }

    public static double aircraftRadius() {
        return com.ralreza.tacz_sewv.config.SewvConfig.PLANE_COMMAND_RADIUS.get();
    }

    /** The ground-command nearby radius. */
    public static double nearbyRadius() {
        return com.ralreza.tacz_sewv.config.SewvConfig.QUICK_LAND_RADIUS.get();
    }

    /**
     * Status key for an empty scope: the given key when an explicit selection
     * matched no unit, otherwise the standard {@code need_units}.
     */
    public static String emptyKey(String matchedNobodyKey) {
        // Without a selection, an empty scope always means no units were nearby.
        return explicit() ? matchedNobodyKey
                : "message.tacz_sewv.quick_command.need_units";
    }
}
