package com.ralreza.tacz_sewv.client.map;

import com.ralreza.tacz_sewv.map.MarkerOrder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * Pure logic for the map's draggable waypoint handles: which points can be
 * grabbed, which units a drag moves, and when a live drag is sent.
 */
public final class WaypointHandles {
    private WaypointHandles() {}

    /** Minimum time between live-drag sends. */
    public static final long SEND_GAP_MS = 250L;

    /** Minimum horizontal move (blocks) before a live drag is sent. */
    public static final double SEND_MIN_BLOCKS = 2.0;

    /** One unit's current order; {@code selected} marks units selected on the map. */
    public record Entry(int unitId, MarkerOrder order, boolean selected) {}

    /** A draggable point: a MOVE/PATROL/SEARCH target ({@code node} -1) or a
     *  CRUISE route node, with the units whose order sits on it. */
    public record Handle(MarkerOrder.Type kind, long batch, int node,
                         BlockPos point, List<Integer> onPoint) {}

    /** Grouping key: order kind, batch, node and packed block position. */
    private record Key(MarkerOrder.Type kind, long batch, int node, long posHash) {}

    /**
     * First pass: CRUISE batches with at least one selected unit. All units of such a batch,
     * selected or not, then add to its route-node handles.
     */
    public static List<Handle> list(List<Entry> entries) {
        // Insertion order keeps the handle order stable between calls; pick breaks ties toward
        // later handles.
        Map<Key, List<Integer>> buckets = new LinkedHashMap<>();
        Set<Key> parked = new HashSet<>();
        Set<Long> cruiseBatches = new HashSet<>();
        for (Entry entry : entries) {
            MarkerOrder order = entry.order();
            if (entry.selected() && order.type() == MarkerOrder.Type.CRUISE) {
                cruiseBatches.add(order.batch());
            }
        }
        for (Entry entry : entries) {
            MarkerOrder order = entry.order();
            switch (order.type()) {
                case MOVE -> {
                    // Keys compare on the packed position, and the position is unpacked from it
                    // again when the handle is built.
                    Key key = new Key(order.type(), order.batch(), -1,
                            order.target().m_121878_());
                    // One reached unit parks the whole target: units on the same key that have not
                    // arrived lose the handle too.
                    if (order.reached()) parked.add(key); // a reached MOVE target gets no handle
                    buckets.computeIfAbsent(key, k -> new ArrayList<>()).add(entry.unitId());
                }
                case CRUISE -> {
                    // Route nodes only for batches with a selected unit.
                    if (!cruiseBatches.contains(order.batch())) continue;
                    for (int i = 0; i < order.route().size(); i++) {
                        Key point = new Key(order.type(), order.batch(), i,
                                order.route().get(i).m_121878_());
                        buckets.computeIfAbsent(point, k -> new ArrayList<>()).add(entry.unitId());
                    }
                }
                case PATROL, SEARCH ->
                        buckets.computeIfAbsent(new Key(order.type(), order.batch(), -1,
                                order.target().m_121878_()), k -> new ArrayList<>()).add(entry.unitId());
            }
        }
        List<Handle> out = new ArrayList<>();
        for (var bucket : buckets.entrySet()) {
            Key key = bucket.getKey();
            if (parked.contains(key)) continue;
            out.add(new Handle(key.kind(), key.batch(), key.node(),
                    BlockPos.m_122022_(key.posHash()), List.copyOf(bucket.getValue())));
        }
        return out;
    }

    /** Units moved by a drag of {@code handle}: the units on it, plus (unless
     *  {@code detachSelected}) every unit whose order has the handle's kind
     *  and batch. */
    public static List<Integer> dragUnits(List<Entry> entries, Handle handle, boolean detachSelected) {
        // Returns the handle's own unmodifiable list, so callers must not change it.
        if (detachSelected) return handle.onPoint();
        List<Integer> units = new ArrayList<>(handle.onPoint());
        for (Entry entry : entries) {
            MarkerOrder order = entry.order();
            if (order.type() == handle.kind() && order.batch() == handle.batch()
                    && !units.contains(entry.unitId())) {
                units.add(entry.unitId());
            }
        }
        return units;
    }

    /** Nearest handle within {@code pickPx} (inclusive) of the cursor, or
     *  null. {@code project} gives a point's on-screen position. */
    @Nullable
    public static Handle pick(List<Handle> handles, double mouseX, double mouseY,
                              MapProjection project, double pickPx) {
        Handle best = null;
        // Starting at pickPx² makes the radius inclusive; <= lets a later handle at equal distance
        // replace an earlier one.
        double bestDist = pickPx * pickPx;
        for (Handle handle : handles) {
            int[] screen = project.toScreen(handle.point());
            double dx = mouseX - screen[0];
            double dy = mouseY - screen[1];
            double d = dx * dx + dy * dy;
            if (d <= bestDist) { bestDist = d; best = handle; }
        }
        return best;
    }

    /** Live-drag gate: wait out the send gap, and skip moves shorter than
     *  {@link #SEND_MIN_BLOCKS} horizontally. */
    public static boolean shouldSend(long nowMs, long lastSentMs, BlockPos lastSent, BlockPos current) {
        // Example: last sent at 1000 ms, so 1249 ms is still too early and 1250 ms may send.
        if (nowMs - lastSentMs < SEND_GAP_MS) return false;
        double dx = current.m_123341_() - lastSent.m_123341_();
        double dz = current.m_123343_() - lastSent.m_123343_();
        // Y is ignored. (1, 1) is 2 < 4 and is held back; (2, 0) is 4 >= 4 and is sent.
        return dx * dx + dz * dz >= SEND_MIN_BLOCKS * SEND_MIN_BLOCKS;
    }

    /** Whether orders of this kind are sent live while dragging. */
    public static boolean live(MarkerOrder.Type type) {
        // CRUISE is the only kind here never sent live.
        return type == MarkerOrder.Type.MOVE || type == MarkerOrder.Type.PATROL
                || type == MarkerOrder.Type.SEARCH;
    }

    /** Copy of {@code order} with point {@code node} moved by
     *  ({@code dx}, {@code dz}) blocks, keeping its Y. */
    public static MarkerOrder shift(MarkerOrder order, int node, int dx, int dz) {
        BlockPos p = order.point(node);
        return order.shifted(node, new BlockPos(p.m_123341_() + dx, p.m_123342_(), p.m_123343_() + dz));
    }

    /** Whether two handles denote the same draggable point; a null
     *  {@code candidate} never matches. */
    public static boolean same(Handle pending, @Nullable Handle candidate) {
        // The point is compared too, so a handle whose point has moved no longer matches its
        // earlier self.
        return candidate != null
                && pending.kind() == candidate.kind()
                && pending.batch() == candidate.batch()
                && pending.node() == candidate.node()
                && Objects.equals(pending.point(), candidate.point());
    }
}
