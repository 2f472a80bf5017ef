package com.ralreza.tacz_sewv.client.xaero;

import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.map.MapProjection;
import com.ralreza.tacz_sewv.client.map.WaypointHandles;
import com.ralreza.tacz_sewv.map.MarkerOrder;
import com.ralreza.tacz_sewv.map.VehicleMarker;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketMoveWaypoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Drags an own waypoint on Xaero's World Map.
 *
 * A drag is grab → move → release: a press that stays within a few px is a click and changes
 * nothing; past that the grabbed markers follow the cursor as a local preview, with live updates
 * throttled to the server.
 */
public final class WaypointDrag {
    /** Grab radius in screen pixels. */
    public static final double PICK_PX = 8;
    /** Below this many px the press was a click, not a drag. */
    private static final double CLICK_PX = 4;

    /**
     * The grabbed handle. It is non-null exactly while a drag is in progress, and reset() clears
     * it.
     */
    @Nullable
    private static WaypointHandles.Handle handle;
    /**
     * Driver ids moved by this drag. They are fixed at grab time, and the same list goes into
     * every packet of the drag.
     */
    private static List<Integer> units = List.of();
    /** Each dragged unit's order at grab time. */
    private static final Map<Integer, MarkerOrder> BASE = new HashMap<>();
    /** Shift held at grab; sent with the final move. */
    private static boolean detach;

    /**
     * Drag target in block coordinates. It starts at the handle's own point.
     */
    private static BlockPos current = BlockPos.f_121853_;
    /**
     * The last position and time sent to the server, which feed the live-update throttle in
     * shouldSend.
     */
    private static BlockPos lastSent = BlockPos.f_121853_;
    private static long lastSentMs;
    /**
     * Set once the server has seen an intermediate point, so cancel() knows it must send the
     * origin back.
     */
    private static boolean liveSent;
    /**
     * Latches on the first sample past CLICK_PX and stays set until reset(), so moving back inside
     * the radius still counts as a drag.
     */
    private static boolean moved;
    private static double pressX;
    private static double pressY;

    private WaypointDrag() { }

    public static boolean active() {
        return handle != null;
    }

    /** Own markers in this dimension that carry an order. */
    public static List<WaypointHandles.Entry> entries(ResourceKey<Level> dim) {
        List<WaypointHandles.Entry> out = new ArrayList<>();
        for (VehicleMarker m : MapMarkers.markers()) {
            // Skips markers that are not own, that have driver id 0, or that are in another
            // dimension.
            if (m.allegiance() != VehicleMarker.Allegiance.OWN || m.driverId() == 0 || !dim.equals(m.dimension())) {
                continue;
            }
            MarkerOrder o = MapMarkers.effectiveOrder(m);
            // A marker whose order type is NONE has no waypoint to grab.
            if (o.type() == MarkerOrder.Type.NONE) {
                continue;
            }
            out.add(new WaypointHandles.Entry(m.driverId(), o, MapMarkers.isSelected(m)));
        }
        return out;
    }

    /** This frame's grip handles. */
    public static List<WaypointHandles.Handle> handles(ResourceKey<Level> dim) {
        return WaypointHandles.list(entries(dim));
    }

    /** The handle under the cursor, for drawing the hover ring. */
    @Nullable
    public static WaypointHandles.Handle hovered(List<WaypointHandles.Handle> handles, double mx, double my,
                                                 MapProjection project) {
        return WaypointHandles.pick(handles, mx, my, project, PICK_PX);
    }

    /** Grabs the handle under the cursor; {@code false} when there is none. */
    public static boolean begin(double mx, double my, MapProjection project, ResourceKey<Level> dim,
                                boolean shift) {
        List<WaypointHandles.Entry> entries = entries(dim);
        WaypointHandles.Handle h = WaypointHandles.pick(WaypointHandles.list(entries), mx, my, project, PICK_PX);
        if (h == null) {
            return false;
        }
        handle = h;
        detach = shift;
        // Units are taken from the same entries the pick ran over, so their ids match the BASE
        // snapshot below.
        units = WaypointHandles.dragUnits(entries, h, shift);
        // BASE keeps the orders from before any preview. preview() shifts these originals each
        // frame, so offsets never pile up.
        BASE.clear();
        for (WaypointHandles.Entry e : entries) {
            if (units.contains(e.unitId())) {
                BASE.put(e.unitId(), e.order());
            }
        }
        // Starting the throttle at the grab point and time makes the first live send wait for
        // shouldSend's thresholds.
        current = h.point();
        lastSent = h.point();
        lastSentMs = System.currentTimeMillis();
        liveSent = false;
        moved = false;
        pressX = mx;
        pressY = my;
        return true;
    }

    /** Cursor moved: past the slop threshold the preview follows it, the server fed at the live rate. */
    public static void sample(double mx, double my, BlockPos cursor) {
        WaypointHandles.Handle h = handle;
        if (h == null) {
            return;
        }
        // Press at (100,100) with the cursor at (102,103) gives a distance of about 3.6, which is
        // under 4, so it is still a click.
        if (!moved && Math.hypot(mx - pressX, my - pressY) < CLICK_PX) {
            return;
        }
        moved = true;
        // Builds a fresh immutable BlockPos, so a mutable cursor changed later by the caller
        // cannot move current.
        current = new BlockPos(cursor.m_123341_(), cursor.m_123342_(), cursor.m_123343_());
        preview(true);
        long now = System.currentTimeMillis();
        // Only live kinds are streamed during the drag. Other kinds reach the server only on
        // release.
        if (WaypointHandles.live(h.kind()) && WaypointHandles.shouldSend(now, lastSentMs, lastSent, current)) {
            send(current, false);
            lastSent = current;
            lastSentMs = now;
            liveSent = true;
        }
    }

    /** Drop: commits the move at the release position. A press that never left the click radius
     *  just ends the drag. */
    public static void release(double mx, double my, BlockPos cursor) {
        WaypointHandles.Handle h = handle;
        if (h == null) {
            return;
        }
        // This may set moved and may send one last live update before the final move.
        sample(mx, my, cursor); // take in the release position itself
        if (!moved) {
            reset();
            return;
        }
        // The final packet carries fin=true, and only it can carry detach.
        send(current, true);
        preview(false);
        hint("message.tacz_sewv.waypoint.moved", units.size());
        reset();
    }

    /** Aborts the drag: if live updates were already sent, moves the waypoint back to its original
     *  point; the local previews are dropped. */
    public static void cancel() {
        WaypointHandles.Handle h = handle;
        if (h == null) {
            return;
        }
        // The server saw a move only if a live update went out. Without one, dropping the local
        // overrides is enough.
        if (liveSent) {
            detach = false;
            send(h.point(), true);
        }
        for (int id : units) {
            MapMarkers.dropOverride(id);
        }
        // A press that never left the click radius cancels silently.
        if (moved) {
            hint("message.tacz_sewv.waypoint.cancelled");
        }
        reset();
    }

    /** Shows each dragged unit's order locally, shifted by the cursor's travel. */
    private static void preview(boolean pinned) {
        WaypointHandles.Handle h = handle;
        if (h == null) {
            return;
        }
        // Offsets are measured from the grab point, and height is ignored. Grab (10,64,20) with
        // cursor (15,70,18) gives dx 5 and dz -2.
        int dx = current.m_123341_() - h.point().m_123341_();
        int dz = current.m_123343_() - h.point().m_123343_();
        for (Map.Entry<Integer, MarkerOrder> e : BASE.entrySet()) {
            MapMarkers.override(e.getKey(), WaypointHandles.shift(e.getValue(), h.node(), dx, dz), pinned);
        }
    }

    private static void send(BlockPos to, boolean fin) {
        WaypointHandles.Handle h = handle;
        if (h == null) {
            return;
        }
        NetworkHandler.CHANNEL.sendToServer(new PacketMoveWaypoint(h.kind(), h.batch(), units, h.node(), to, fin,
                detach && fin));
    }

    /**
     * current, lastSent and the press position are left as they are; begin() overwrites them all.
     */
    private static void reset() {
        handle = null;
        units = List.of();
        BASE.clear();
        moved = false;
        liveSent = false;
    }

    private static void hint(String key, Object... args) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237110_(key, args).m_130940_(ChatFormatting.GREEN), true);
        }
    }
}
