package com.ralreza.tacz_sewv.client.xaero;

import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.map.MapProjection;
import com.ralreza.tacz_sewv.map.VehicleMarker;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketQuickCommand;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The world map's blank-ground controls the legend names: an LMB click selects the own units under
 * the cursor, an LMB drag line-moves a selection of two or more, an MMB drag selects the own units in
 * the box (Shift adds to the selection). And the route the menu's cruise and pathway orders plot:
 * LMB adds a node, a click on the last node (a double click) issues the order with the plotted
 * nodes, RMB removes the node under the cursor or else the last, Esc drops the plot.
 */
public final class MapControls {
    /** Below this many px a press was a click, not a drag. */
    private static final double CLICK_PX = 4;

    /** The button held down on blank ground (0 left, 2 middle), -1 for none. */
    private static int button = -1;
    /** Where it went down (GUI px and block) and where the drag is now. */
    private static double pressX, pressY, atX, atY;
    private static BlockPos pressAt = BlockPos.f_121853_;
    /** The order being plotted, null when not plotting. */
    @Nullable
    private static UnitOrderOption.Action plot;
    private static final List<BlockPos> NODES = new ArrayList<>();

    private MapControls() {}

    /** Starts plotting {@code action}'s route at the point the menu was opened on. */
    public static void startPlot(UnitOrderOption.Action action, BlockPos first) {
        plot = action;
        NODES.clear();
        NODES.add(first);
    }

    public static boolean plotting() {
        return plot != null;
    }

    public static boolean cruisePlot() {
        return plot == UnitOrderOption.Action.CRUISE;
    }

    public static List<BlockPos> nodes() {
        return NODES;
    }

    public static void endPlot() {
        plot = null;
        NODES.clear();
    }

    /** A click while plotting (0 left, 1 right) at block {@code at}. */
    public static void plotClick(double mx, double my, int b, BlockPos at, MapProjection mp) {
        UnitOrderOption.Action action = plot;
        if (action == null) return;
        if (b == 0 && !NODES.isEmpty() && near(mp.toScreen(NODES.get(NODES.size() - 1)), mx, my)) {
            NetworkHandler.CHANNEL.sendToServer(new PacketQuickCommand(action.id, new ArrayList<>(MapMarkers.selected()), true,
                    NODES.get(0), List.copyOf(NODES)));
            endPlot();
        } else if (b == 0) {
            NODES.add(at);
        } else if (!NODES.isEmpty()) {
            int hit = NODES.size() - 1;
            for (int i = 0; i < NODES.size(); i++) if (near(mp.toScreen(NODES.get(i)), mx, my)) hit = i;
            NODES.remove(hit);
        }
    }

    /** LMB or MMB went down on blank ground at block {@code at}. */
    public static void press(double mx, double my, int b, BlockPos at) {
        button = b;
        pressX = atX = mx;
        pressY = atY = my;
        pressAt = at;
    }

    /** Whether a drag is a box, or a line of two or more selected, rather than the map's pan. */
    public static boolean drag(double mx, double my, int b) {
        if (b != button || b == 0 && MapMarkers.selected().size() < 2) return false;
        atX = mx;
        atY = my;
        return true;
    }

    /** The box being dragged {x0, y0, x1, y1}, or null. */
    @Nullable
    public static int[] box() {
        return button == 2 ? new int[] {(int) Math.min(pressX, atX), (int) Math.min(pressY, atY),
                (int) Math.max(pressX, atX), (int) Math.max(pressY, atY)} : null;
    }

    /**
     * The press ends at block {@code at}: an LMB click or an MMB box selects, an LMB drag of two or
     * more selected spreads their moves along the line (each unit to the slot nearest its place
     * in the line's direction). Answers whether the release was ours.
     */
    public static boolean release(double mx, double my, int b, BlockPos at, MapProjection mp, ResourceKey<Level> dim,
                                  boolean shift) {
        if (b != button) return false;
        button = -1;
        boolean click = Math.hypot(mx - pressX, my - pressY) < CLICK_PX;
        if (b == 0 && !click) {
            if (MapMarkers.selected().size() < 2) return false;
            List<VehicleMarker> units = new ArrayList<>();
            for (VehicleMarker m : MapMarkers.markers()) if (MapMarkers.isSelected(m) && dim.equals(m.dimension())) units.add(m);
            int dx = at.m_123341_() - pressAt.m_123341_(), dz = at.m_123343_() - pressAt.m_123343_();
            units.sort(Comparator.comparingDouble(m -> m.x() * dx + m.z() * dz));
            for (int i = 0; i < units.size(); i++) {
                double t = (double) i / Math.max(1, units.size() - 1);
                NetworkHandler.CHANNEL.sendToServer(new PacketQuickCommand("quick_move", List.of(units.get(i).driverId()), true,
                        pressAt.m_7918_((int) Math.round(dx * t), 0, (int) Math.round(dz * t))));
            }
            return true;
        }
        double pad = b == 0 ? WaypointDrag.PICK_PX : 0;
        if (!shift) MapMarkers.clearSelection();
        for (VehicleMarker m : MapMarkers.markers()) {
            if (m.allegiance() != VehicleMarker.Allegiance.OWN || !dim.equals(m.dimension())) continue;
            int[] p = mp.toScreen(m.x(), m.z());
            if (p[0] >= Math.min(pressX, mx) - pad && p[0] <= Math.max(pressX, mx) + pad
                    && p[1] >= Math.min(pressY, my) - pad && p[1] <= Math.max(pressY, my) + pad) MapMarkers.addSelected(m);
        }
        return true;
    }

    private static boolean near(int[] p, double mx, double my) {
        return Math.hypot(p[0] - mx, p[1] - my) <= WaypointDrag.PICK_PX;
    }
}
