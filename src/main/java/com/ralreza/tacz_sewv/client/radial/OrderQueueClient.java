package com.ralreza.tacz_sewv.client.radial;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;

/**
 * Client order queue around dispatched orders. An order that hands its units a destination or a
 * task is bracketed by {@link #begin} and {@link #endOrAwaitPick}: released normally it ends and
 * joins the history; with the queue modifier (Shift) held it stays open, so the next picked
 * order queues behind it for the same units.
 */
public final class OrderQueueClient {
    /** One bracketed order and the orders queued behind it. */
    public record Order(String id, String label, List<Integer> units, List<String> queued) {}

    private static final int HISTORY = 8;
    private static final Set<String> QUEUEABLE = Set.of("quick_move", "quick_attack", "quick_suppress",
            "quick_search", "quick_patrol", "quick_entrench", "quick_route_fob", "quick_cover_hold",
            "quick_minefield", "quick_deploy_equipment");

    private static final Deque<Order> DONE = new ArrayDeque<>();
    @Nullable
    private static Order open;

    private OrderQueueClient() {}

    /** Whether {@code id} (or its parameterised form {@code base:arg}) can be queued. */
    public static boolean queueable(String id) {
        int colon = id.indexOf(':');
        return QUEUEABLE.contains(colon < 0 ? id : id.substring(0, colon));
    }

    /** Opens the order's bracket, or queues it behind the open order of the same units. */
    public static void begin(String id, String label, List<Integer> units) {
        if (open != null && open.units().equals(units)) {
            open.queued().add(id);
            return;
        }
        close();
        open = new Order(id, label, List.copyOf(units), new java.util.ArrayList<>());
    }

    /** Ends the bracket, unless the queue modifier is held: then it waits for the next pick. */
    public static void endOrAwaitPick() {
        if (!Screen.m_96638_()) close();
    }

    /** The order still open for queueing, if any. */
    @Nullable
    public static Order open() {
        return open;
    }

    /** The last ended orders, newest last. */
    public static Iterable<Order> history() {
        return DONE;
    }

    private static void close() {
        if (open == null) return;
        DONE.addLast(open);
        if (DONE.size() > HISTORY) DONE.removeFirst();
        open = null;
    }
}
