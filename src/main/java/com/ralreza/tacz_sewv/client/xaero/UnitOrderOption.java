package com.ralreza.tacz_sewv.client.xaero;

import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.radial.OrderScales;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketQuickCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.network.ModNetworking;
import net.nekoyuni.SimpleEnemyMod.network.packets.PacketIssueOrder;

/**
 * A unit order given from the world map's right-click menu to the map selection, at the clicked
 * point: attack goes out as SEM attack orders on the clicked entity, cruise and pathways start
 * plotting their route there, every other action goes out as the quick command of the same name
 * (radius and altitude orders carry their scale as {@code <id>:<value>}).
 */
public final class UnitOrderOption {
    /** Where the map was clicked; {@code targetId} is the entity under the click, -1 for none. */
    public record MapClick(double x, double y, double z, int targetId) {}

    public enum Action {
        FOLLOW("quick_follow"), HOLD("quick_hold"), MOVE("quick_move"), ATTACK_THAT("quick_attack"),
        SUPPRESS_HERE("quick_suppress"), CEASE_FIRE("quick_cease_fire"), FREE_FIRE("quick_free_fire"),
        SET_GUARD("set_guard"), REACH_GUARD("reach_guard"), BAIL_OUT("bail_out"),
        ENTRENCH_HERE("quick_entrench"), ROUTE_TO_FOB("quick_route_fob"), TAKEOFF("quick_takeoff"),
        LAND_AIRPORT("quick_landing"), EMERGENCY_LAND("quick_emergency_land"), PARATROOP("paratroop"),
        SAD_HERE("quick_search"), PATROL_HERE("quick_patrol"), DISMISS("dismiss"), CRUISE("map_cruise"),
        PREFERRED_PATHWAYS("map_preferred_pathways");

        final String id;

        Action(String id) {
            this.id = id;
        }
    }

    private UnitOrderOption() {}

    /** The menu label key; its text takes the selection count. */
    public static String labelKey(Action action) {
        return "gui.tacz_sewv.map.order." + action.name().toLowerCase(Locale.ROOT);
    }

    /** Orders need a selection; attack also needs an entity under the click. */
    public static boolean active(Action action, int selectedCount, int attackTargetId) {
        return selectedCount > 0 && (action != Action.ATTACK_THAT || attackTargetId >= 0);
    }

    public static void perform(Action action, MapClick click) {
        Player player = Minecraft.m_91087_().f_91074_;
        List<Integer> units = new ArrayList<>(MapMarkers.selected());
        if (player == null || units.isEmpty()) return;
        if (action == Action.ATTACK_THAT) {
            if (click.targetId() < 0) return;
            for (int unit : units) {
                ModNetworking.CHANNEL.sendToServer(new PacketIssueOrder(unit, OrderType.ATTACK_THAT_TARGET, Vec3.f_82478_, 0, click.targetId()));
            }
            return;
        }
        // Cruise and pathway routes are plotted on the map from the clicked point (MapControls).
        if (action == Action.CRUISE || action == Action.PREFERRED_PATHWAYS) {
            MapControls.startPlot(action, mapPos(player, click.x(), click.y(), click.z()));
            return;
        }
        String id = switch (action) {
            case TAKEOFF -> action.id + ":" + OrderScales.heliAltitude();
            case SAD_HERE -> action.id + ":" + OrderScales.searchRadius();
            case PATROL_HERE -> action.id + ":" + OrderScales.patrolRadius();
            default -> action.id;
        };
        NetworkHandler.CHANNEL.sendToServer(new PacketQuickCommand(id, units, true, mapPos(player, click.x(), click.y(), click.z())));
    }

    /** The block of a map point; a point without a height (NaN) takes the player's height. */
    public static BlockPos mapPos(Player player, double x, double y, double z) {
        int by = Double.isNaN(y) ? Mth.m_14107_(player.m_20186_()) : Mth.m_14107_(y);
        return new BlockPos(Mth.m_14107_(x), by, Mth.m_14107_(z));
    }
}
